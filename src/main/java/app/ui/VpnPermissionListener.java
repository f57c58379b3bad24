/*
 * Handles the positive button of several dialogs, with the type choosing the owner class and what
 * data holds. Types 0 and 1 start the Intent in data for request 100 from DnsActivity or
 * MainActivity. Any type above 2 does the same from SettingsActivity. If the start fails, these
 * branches report result -2 themselves. Type 2 deletes the custom DNS described by the DnsEntry in
 * data. It closes the screen when that DNS was selected and otherwise refreshes the list.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import billing.BaseActivity;

import app.data.ProviderUris;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;

import logging.Logger;

import model.DnsEntry;

public final class VpnPermissionListener implements DialogInterface.OnClickListener {
    public final int type;
    public final BaseActivity owner;
    /**
     * This holds an Intent for types 0, 1 and 3 and above, and a DnsEntry for type 2.
     */
    public final Parcelable data;

    public VpnPermissionListener(BaseActivity owner, Parcelable data, int type) {
        this.type = type;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (type == 0) {
            DnsActivity dnsActivity = (DnsActivity) owner;
            Intent intent = (Intent) data;
            try {
                dnsActivity.startActivityForResult(intent, 100);
            } catch (Exception e) {
                PopupToast.ofText(Toast.LENGTH_SHORT,
                        dnsActivity.context,
                        dnsActivity.getResources().getString(R.string.error_occurred_please_try_again))
                        .show();
                // This branch shows its own toast, and the result it reports carries show_toast
                // set to false in the intent instead of a null intent.
                Intent intent1 = new Intent();
                intent1.putExtra("show_toast", false);
                dnsActivity.onActivityResult(100, -2, intent1);
                Logger.warn("DnsActivity:showVpnPermissionDialog: failed to start VPN confirm dialog: " + e);
            }
            dialog.dismiss();
        } else if (type == 1) {
            MainActivity mainActivity = (MainActivity) owner;
            Intent intent = (Intent) data;
            try {
                mainActivity.startActivityForResult(intent, 100);
            } catch (Exception e) {
                Logger.warn("MainActivity: Failed to start Vpn activity: " + e);
                mainActivity.onActivityResult(100, -2, null);
            }
            dialog.dismiss();
        } else if (type == 2) {
            // Every row matching all three of name, preferred IP and alternate IP is deleted, so
            // exact duplicates go together.
            int affectedRows = ((CustomDnsActivity) this.owner).dnsRepository.context.getContentResolver().
                    delete(ProviderUris.CUSTOM_DNS_URI,
                            "name=? and preferred_ip=? and alternate_ip=?",
                            new String[]{((DnsEntry) data).name, ((DnsEntry) data).preferredIp, ((DnsEntry) data).alternateIp});
            // When nothing was deleted, no selection change, result or refresh happens.
            if (affectedRows > 0) {
                String dnsId = ((CustomDnsActivity) this.owner).appSettings.getSelectedDnsId();
                // A null selected id never matches, so the screen only closes when the deleted
                // entry was the selected DNS.
                if (dnsId != null && dnsId.equals(((DnsEntry) data).getId())) {
                    ((CustomDnsActivity) this.owner).appSettings.setSelectedDnsId(null);
                    dialog.dismiss();
                    Activity activity = this.owner;
                    Intent intent1 = new Intent();
                    // The caller gets RESULT_OK with selected_dns_change_type 2, and the cleared
                    // selection is already in settings.
                    intent1.putExtra("selected_dns_change_type", 2);
                    activity.setResult(Activity.RESULT_OK, intent1);
                    activity.finish();
                }
                // With the search view open, the list is refreshed using the current query text;
                // otherwise it is refreshed with a null query.
                if (((CustomDnsActivity) this.owner).searchViewVisible)
                    ((CustomDnsActivity) this.owner).searchDnsList(((CustomDnsActivity) this.owner).searchView.getQuery().toString(), false);
                else
                    ((CustomDnsActivity) this.owner).searchDnsList(null, false);
            }
        } else {
            SettingsActivity settingsActivity = (SettingsActivity) owner;
            Intent intent = (Intent) data;
            try {
                settingsActivity.startActivityForResult(intent, 100);
            } catch (Exception e) {
                Logger.warn("SettingsActivity: Failed to start Vpn activity: " + e);
                settingsActivity.onActivityResult(100, -2, null);
            }
            dialog.dismiss();
        }

    }
}
