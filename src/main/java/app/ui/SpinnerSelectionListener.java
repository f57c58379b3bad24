/*
 * Passes spinner selections to DnsActivity.updateSelectedDns, with the selected position and a
 * fixed second argument of -1. Kinds other than 0 do nothing, and onNothingSelected is empty.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import dev.soldavo.android.dnschanger.DnsActivity;

import logging.Logger;

/**
 * kind 0 forwards selections to DnsActivity; the other kinds (AppCompat ListPopupWindow) are kept
 * in src/excluded/java.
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
      }
   }

   @Override
   public final void onNothingSelected(AdapterView adapterView) {
   }
}
