/*
 * Routes clicks on the custom DNS screen to one action picked by the kind code given at
 * construction: opening the options popup, hiding the donate tip, opening the billing screen,
 * starting the add dialog, going back, or opening the search bar. Every action reads or changes
 * state held on the shared CustomDnsActivity, so its views, settings and search fields must be set
 * up before any click arrives.
 */
package dns.ui;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import app.ui.MenuItemListener;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.billing.BillingActivity;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;

import logging.Logger;

public final class CustomDnsClickListener implements View.OnClickListener
{
    /**
     * Chooses the branch in onClick; 0 to 5 map to fixed actions and any other value opens search.
     */
    public final int kind;
    public final CustomDnsActivity activity;

    public CustomDnsClickListener(final CustomDnsActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0:
                final PopupMenu popupMenu = new PopupMenu(activity.context, activity.menuOptionLayout);
                popupMenu.getMenuInflater().inflate(R.menu.dns_menu, popupMenu.getMenu());
                // Menu item clicks go to a MenuItemListener built with this listener and code 1.
                popupMenu.setOnMenuItemClickListener(new MenuItemListener(this, 1));
                popupMenu.show();
                break;
            case 1:
                // Saving the flag keeps the tip hidden on later visits, while hiding the card
                // updates the screen now.
                activity.appSettings.setShowDonateTip(false);
                activity.donateTipCardLayout.setVisibility(View.GONE);
                break;
            case 2:
                activity.startActivity(new Intent(activity.context, BillingActivity.class));
                break;
            case 3:
                activity.startActivity(new Intent(activity.context, BillingActivity.class));
                // Unlike case 2, opening billing from here also turns the donate tip off for
                // later.
                activity.appSettings.setShowDonateTip(false);
                break;
            case 4:
                // Passes no entry, so the dialog opens with nothing to edit.
                activity.showDnsDialog(null);
                break;
            case 5:
                activity.onBackPressed();
                break;
            default:
                final String query = activity.searchView.getQuery().toString();
                // Read before searchViewVisible is set true below, so it records whether search
                // was hidden when the click came.
                final boolean invisible = !activity.searchViewVisible;
                Logger.debug("CustomDnsActivity:onClick: search menu:" + query + ",invisible=" + invisible);
                activity.searchViewVisible = true;
                activity.customDnsActionBar.setVisibility(View.GONE);
                activity.searchViewLayout.setVisibility(View.VISIBLE);
                activity.searchView.setIconified(false);
                activity.searchView.setEnabled(true);
                // Runs the search with the text already in the field, so reopening search keeps
                // the previous query.
                activity.searchDnsList(query, invisible);
                break;
        }
    }
}
