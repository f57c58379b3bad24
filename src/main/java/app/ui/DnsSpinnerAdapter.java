/*
 * Spinner adapter for DnsActivity whose drop-down rows copy the spinner's current height.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import billing.BaseActivity;

import dev.soldavo.android.dnschanger.DnsActivity;

import java.util.ArrayList;

import logging.Logger;

public final class DnsSpinnerAdapter extends ArrayAdapter<String> {
    public final DnsActivity activity;

    public DnsSpinnerAdapter(DnsActivity activity, BaseActivity context, ArrayList<String> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        this.activity = activity;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Passing null instead of convertView builds a new row on every call, so the height set
        // below is applied to a fresh view each time.
        View view = super.getDropDownView(position, null, parent);

        try {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // This uses the spinner's height at the moment the drop-down row is made.
            params.height = activity.spinner.getHeight();
            view.setLayoutParams(params);
        } catch (Exception e) {
            // If the height cannot be applied, the warning is logged and the row keeps its default
            // size.
            Logger.warn("DnsActivity:getDropDownView: " + e);
        }
        return view;
    }
}
