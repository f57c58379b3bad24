package app.ui;

import android.view.View;
import android.widget.AdapterView;

import widget.DropDownList;
import widget.PopupListWindow;

/**
 * The library case of app.ui.SpinnerSelectionListener (kind 0, the DNS spinner, stays in
 * src/main/java): any other kind treats target as AppCompat's ListPopupWindow.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
   public final int kind;
   public final Object target;

   public SpinnerSelectionListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Only the position is used; parent, view and id are ignored. A null dropDownList leaves
    * nothing to update.
    */
   @Override
   public final void onItemSelected(AdapterView parent, View view, int selectedPosition, long id) {
            // INVALID_POSITION (-1) is skipped, so the list selection stays hidden when nothing
            // valid is chosen.
            if (selectedPosition != AdapterView.INVALID_POSITION) {
               DropDownList list = ((PopupListWindow) target).dropDownList;
               if (list != null) {
                  list.setListSelectionHidden(false);
               }
            }
   }

   /**
    * Losing the selection changes nothing here.
    */
   @Override
   public final void onNothingSelected(AdapterView adapterView) {
   }
}
