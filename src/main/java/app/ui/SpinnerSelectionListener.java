package app.ui;

import android.view.View;
import android.widget.AdapterView;

import dev.soldavo.android.dnschanger.DnsActivity;

import widget.DropDownList;
import widget.PopupListWindow;

import logging.Logger;

/**
 * kind 0 forwards selections to DnsActivity; any other kind treats target as a PopupListWindow.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
   public final int kind;
   public final Object target;

   public SpinnerSelectionListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   private final void ignoreFirstSpinnerEvent(AdapterView parent) {
   }

   private final void ignoreSpinnerReset(AdapterView parent) {
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int selectedPosition, long id) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0:
            Logger.debug("DnsActivity:DnsSpinner.onItemSelected: " + selectedPosition);
            ((DnsActivity) target).updateSelectedDns(selectedPosition, -1);
         break;
         default:
            // INVALID_POSITION (-1) is skipped, so the list selection stays hidden when nothing
            // valid is chosen.
            if (selectedPosition != AdapterView.INVALID_POSITION) {
               DropDownList list = ((PopupListWindow) target).dropDownList;
               if (list != null) {
                  list.setListSelectionHidden(false);
               }
            }
      }
   }

   @Override
   public final void onNothingSelected(AdapterView adapterView) {
   }
}
