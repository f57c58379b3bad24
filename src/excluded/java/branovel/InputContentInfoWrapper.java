/*
 * Implements InputContentInfoInterface by delegating each call to a held platform
 * InputContentInfo. That object is either passed in or built from a content URI, a description and
 * a link URI.
 */
package branovel;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContentInfoInterface {

    public final InputContentInfo contentInfo;

    public InputContentInfoWrapper(Object contentInfo) {
        // The cast throws ClassCastException for any other type, while a null argument passes and
        // makes later calls fail.
        this.contentInfo = (InputContentInfo) contentInfo;
    }

    public InputContentInfoWrapper(Uri contentUri, ClipDescription description,
                            Uri linkUri) {
        this.contentInfo = new InputContentInfo(contentUri, description, linkUri);
    }

    @Override
    public final ClipDescription getDescription() {
        return contentInfo.getDescription();
    }

    @Override
    public final Object getContentInfo() {
        // Returns the held platform object itself.
        return contentInfo;
    }

    @Override
    public final Uri getContentUri() {
        return contentInfo.getContentUri();
    }

    @Override
    public final void requestPermission() {
        // Grants temporary read access to the content URI through the platform call.
        contentInfo.requestPermission();
    }

    @Override
    public final Uri getLinkUri() {
        return contentInfo.getLinkUri();
    }
}
