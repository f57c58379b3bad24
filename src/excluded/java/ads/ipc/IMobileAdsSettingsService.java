/*
 * Declares the settings calls of a binder interface: passing a wrapped context, callbacks and an
 * app id, starting initialization, and listing adapters.
 */
package ads.ipc;

import ads.binder.AdsListener;
import ads.dynamic.ObjectWrapper;
import android.os.IInterface;

import java.util.List;

public interface IMobileAdsSettingsService extends IInterface {
    void setContext(ObjectWrapper context);
    void setSettingsCallback(SettingsCallback settingsCallback);
    void initialize();
    List getAdapters();
    void setAppId(String appId);
    void setAdsListener(AdsListener listener);
}
