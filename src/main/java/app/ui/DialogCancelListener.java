package app.ui;

import android.content.DialogInterface;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;

/**
 * Cancelling the VPN dialog reports request 100 with result -2 to the matching activity, the same
 * as a negative button. Types above 2 (a DialogFragment's own cancel) are kept in src/excluded/java.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final Object owner;
    public final int type;

    public DialogCancelListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (type == 0) {
            ((DnsActivity) owner).onActivityResult(100, -2, null);
        } else if (type == 1 ) {
            ((MainActivity) owner).onActivityResult(100, -2, null);
        } else if (type == 2 ) {
            ((SettingsActivity) owner).onActivityResult(100, -2, null);
        }
    }
}
