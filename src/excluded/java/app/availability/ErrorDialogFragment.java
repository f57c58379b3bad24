/*
 * Supplies the dialog for a dialog fragment: a preset dialog if one was assigned, otherwise an
 * empty AlertDialog built once on the host activity and reused on later calls. Cancel events go to
 * an optional listener.
 */
package app.availability;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import base.AppContext;
import common.ObjectsUtil;
import fragments.BaseDialogFragment;

public class ErrorDialogFragment extends BaseDialogFragment {
    public Dialog dialog = null;
    public DialogInterface.OnCancelListener cancelListener = null;
    public AlertDialog alertDialog;

    @Override
    public final Dialog onCreateDialog() {
        Dialog dialog = this.dialog;
        if (dialog == null) {
            // The inherited showsDialog flag is cleared only in this fallback path; a preset
            // dialog leaves it unchanged.
            showsDialog = false;
            if (alertDialog == null) {
                AppContext baseContext;
                if (this.host == null) {
                    baseContext = null;
                } else {
                    baseContext = this.host.activity;
                }
                // A fragment with no host gives a null context here, which is checked before the
                // builder uses it.
                ObjectsUtil.requireNonNull(baseContext);
                alertDialog = new AlertDialog.Builder(baseContext).create();
            }
            dialog = alertDialog;
        }
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no listener set, a cancel is ignored.
        if (cancelListener != null) {
                cancelListener.onCancel(dialogInterface);
        }
    }
}
