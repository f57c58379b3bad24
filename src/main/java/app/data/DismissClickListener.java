package app.data;

import android.content.DialogInterface;

/**
 * A dialog button listener that only dismisses the dialog; kind tells the callers apart
 * (0 the always-on dialog of UiUtils, 1 the custom DNS dialog's cancel) and changes nothing.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismisses for any button (which is ignored), so kind never changes what a click does.
        dialog.dismiss();
    }
}
