/*
 * Accessors and a permission request for committed rich content, without exposing the platform
 * type.
 */
package branovel;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentInfoInterface {
    ClipDescription getDescription();
    Object getContentInfo();
    Uri getContentUri();
    void requestPermission();
    Uri getLinkUri();
}
