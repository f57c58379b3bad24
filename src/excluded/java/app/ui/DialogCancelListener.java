package app.ui;

import android.content.DialogInterface;

import o0.i_2;

/**
 * The library case of app.ui.DialogCancelListener (types 0-2, the VPN dialogs, stay in
 * src/main/java): types above 2 forward to a DialogFragment's own cancel handler.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final Object owner;
    public final int type;

    public DialogCancelListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    /**
     * type is never checked. Every instance treats owner as i_2, ignores dialogInterface and
     * forwards the fragment's own c0.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
            i_2 dialog = (i_2) owner;
            // Nothing happens when c0 is null.
            if (dialog.c0 != null)
                dialog.onCancel(dialog.c0);
    }
}
