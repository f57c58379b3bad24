/*
 * Wraps an InputConnection so that rich content committed by a keyboard is first offered to an
 * InputCommitCallback, and is passed to the wrapped connection only when that callback returns
 * false.
 */
package branovel;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import content.BillingCallback;
import editor.InputCommitCallback;

public final class CommitContentConnection extends InputConnectionWrapper {
    public final InputCommitCallback callback;

    public CommitContentConnection(final InputConnection target, final InputCommitCallback callback) {
        // Passing false makes the wrapper immutable, so setTarget cannot swap the target later.
        super(target, false);
        this.callback = callback;
    }

    @Override
    public final boolean commitContent(final InputContentInfo inputContentInfo, final int flags, final Bundle opts) {
        BillingCallback c = null;
        // With null info, or on API levels below N_MR1, the callback receives null instead of a
        // wrapper.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            c = new BillingCallback(6, new InputContentInfoWrapper(inputContentInfo));
        }
        return callback.onCommitContent(c, flags, opts) ||
                super.commitContent(inputContentInfo, flags, opts);
    }
}
