/*
 * Handles a click in the VPN dialogs by type. Type 0 reports request 100 with result -2 to
 * DnsActivity, and type 1 does the same for MainActivity. Any other type opens the VPN settings
 * screen and shows a toast if that fails. Every branch dismisses the dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import app.data.VpnUtils;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Activity activity;

    public DialogClickListener(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (type == 0) {
            ((DnsActivity) activity).onActivityResult(100, -2, null);
            dialog.dismiss();
        } else if (type == 1) {
            ((MainActivity) activity).onActivityResult(100, -2, null);
            dialog.dismiss();
        } else {
            // startVpnSettings returning false is the only failure signal used here; the toast
            // tells the user the settings screen could not be opened.
            if (!VpnUtils.startVpnSettings(activity, false)) {
                PopupToast.ofResource(activity, R.string.always_on_mode_dialog_failed_description, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }
    }
}
