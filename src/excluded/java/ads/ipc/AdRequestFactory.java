/*
 * Builds the AdRequestParcel for an ad load and creates binder-backed creator objects.
 * buildRequest merges a RequestConfig with the shared ListConfig. It copies device ids, keywords
 * and exclusions, decides test mode from two device lists, and walks the current stack to record
 * the class that called loadAd on one of six known ad classes. create picks one of six interface
 * descriptors by the type fixed at construction. It reuses a same-process object when the binder
 * has one and otherwise wraps the binder in a proxy.
 */
package ads.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import ads.binder.AdOverlayCreator;
import ads.binder.AdOverlayCreatorProxy;
import ads.binder.AdOverlayStub;
import ads.binder.OfflineUtils;
import ads.binder.OfflineUtilsCreatorProxy;

import api.ListConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import core.SessionIds;
import remote.ObjectCreator;
import util.AdIdentity;
import util.BinderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public final class AdRequestFactory implements BinderFactory, ObjectCreator {
    public static final AdRequestFactory DEFAULT = new AdRequestFactory(0);
    /**
     * Selects the branch in create; any value other than 1 to 5, including the 0 used by DEFAULT,
     * takes the default branch.
     */
    public final int type;

    public AdRequestFactory(int type) {
        this.type = type;
    }

    public static AdRequestParcel buildRequest(Context context, RequestConfig requestConfig) {
        Set set = requestConfig.deviceIds;
        List list = null;
        // An empty device-id set becomes null rather than an empty list, so the parcel's
        // testDeviceIds is null in that case.
        if (!set.isEmpty()) {
            list = Collections.unmodifiableList(new ArrayList(set));
        }
        boolean isTestDevice = false;
        ListConfig listConfig = MobileAdsCore.getInstance().listConfig;
        AdIdentity identity = SettingsHost.settings.identity;
        String deviceId = AdIdentity.getDeviceId(context);
        Set testDeviceSet = requestConfig.testDeviceSet;
        // The request's own test set is checked first; the global ListConfig list is read only
        // when the device id is missing from it.
        if (testDeviceSet.contains(deviceId)) {
            isTestDevice = true;
        } else {
            // getClass() throws NullPointerException here if listConfig is null, before its test
            // devices are read.
            listConfig.getClass();
            if (new ArrayList(listConfig.testDevices).contains(deviceId)) {
                isTestDevice = true;
            }
        }
        // Bundle.getBundle returns null when the AdMob adapter has no entry; the AdRequestParcel
        // constructor then substitutes an empty Bundle for extras.
        Bundle bundle = requestConfig.extras.getBundle(AdMobAdapter.class.getName());
        Context applicationContext = context.getApplicationContext();
        String className = null;
        // Without an application context the stack is not walked and no caller class is recorded.
        if (applicationContext != null) {
            String packageName = applicationContext.getPackageName();
            // Find the class that called loadAd on one of the known ad classes
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int i = 0;
            while (true) {
                int next = i + 1;
                // The loop stops before the last frame because a match needs a following frame to
                // name its caller. For example, if frame 5 is loadAd on a listed class, the class
                // of frame 6 is kept.
                if (next >= stackTrace.length) {
                    break;
                }
                StackTraceElement stackTraceElement = stackTrace[i];
                String elementClassName = stackTraceElement.getClassName();
                if ("loadAd".equalsIgnoreCase(stackTraceElement.getMethodName()) && (AdIdentity.adClassName1.equalsIgnoreCase(elementClassName) || AdIdentity.adClassName2.equalsIgnoreCase(elementClassName) || AdIdentity.adClassName3.equalsIgnoreCase(elementClassName) || AdIdentity.adClassName4.equalsIgnoreCase(elementClassName) || AdIdentity.adClassName5.equalsIgnoreCase(elementClassName) || AdIdentity.adClassName6.equalsIgnoreCase(elementClassName))) {
                    className = stackTrace[next].getClassName();
                    break;
                }
                i = next;
            }
            // A null package name discards any caller already found.
            if (packageName != null) {
                // Shorten the package name to its first three parts
                StringTokenizer stringTokenizer = new StringTokenizer(packageName, ".");
                StringBuilder sb = new StringBuilder();
                if (stringTokenizer.hasMoreElements()) {
                    sb.append(stringTokenizer.nextToken());
                    // Keeps the first token plus at most two more. For example,
                    // com.example.app.feature becomes com.example.app, and com.example stays
                    // com.example once the tokenizer runs out.
                    int remaining = 2;
                    while (true) {
                        int nextRemaining = remaining - 1;
                        if (remaining <= 0 || !stringTokenizer.hasMoreElements()) {
                            break;
                        }
                        sb.append(".");
                        sb.append(stringTokenizer.nextToken());
                        remaining = nextRemaining;
                    }
                    packageName = sb.toString();
                }
                // The caller is kept only when its name does not contain the shortened package
                // anywhere, so com.example.app.ui.Home is dropped for com.example.app.
                if (className == null || className.contains(packageName)) {
                    className = null;
                }
            } else {
                className = null;
            }
        }
        boolean manualImpressions = requestConfig.manualImpressions;
        ListConfig listConfig2 = MobileAdsCore.getInstance().listConfig;
        int tagForChild = requestConfig.tagForChild;
        listConfig2.getClass();
        // Arguments are positional: the AdMob bundle goes to extras, the config's extras to
        // mediationExtras and the caller class to neighboringContent. tagForChild below -1 clamps
        // to -1, so -5 gives -1. pageUrl is whichever of null and the empty string
        // ListOrderComparator ranks higher, and on a tie Collections.max keeps null, the first
        // element.
        return new AdRequestParcel(8, -1L, bundle, -1, list, isTestDevice, Math.max(tagForChild, -1), false, null, null, null, null, requestConfig.extras, requestConfig.customTargeting, Collections.unmodifiableList(new ArrayList(requestConfig.keywords)), null, className, manualImpressions, null, -1, Collections.max(Arrays.asList(null, ""), new ListOrderComparator()), new ArrayList(requestConfig.categoryExclusions), requestConfig.requestAgentVersion, null, SessionIds.next(1), requestConfig.sessionTimeout);
    }

    @Override // remote.ObjectCreator
    public Object create(IBinder iBinder) {
        switch(type) {
            case 1:
                int i = AdOverlayStub.TRANSACTION_BASE;
                if (iBinder == null) {
                    return null;
                }
                IInterface overlayCreatorInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
                return overlayCreatorInterface instanceof AdOverlayCreator ? (AdOverlayCreator) overlayCreatorInterface : new AdOverlayCreatorProxy(iBinder);
            // Types 2 and 3 also pass their descriptor and 1 to the proxy constructor, while the
            // other branches pass only the binder.
            case 2:
                if (iBinder == null) {
                    return null;
                }
                IInterface testerCreatorInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOutOfContextTesterCreator");
                return testerCreatorInterface instanceof OutOfContextTesterProxy ? (OutOfContextTesterProxy) testerCreatorInterface : new OutOfContextTesterProxy(iBinder, "com.google.android.gms.ads.internal.client.IOutOfContextTesterCreator", 1);
            case 3:
                if (iBinder == null) {
                    return null;
                }
                IInterface offlineUtilsInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator");
                return offlineUtilsInterface instanceof OfflineUtils ? (OfflineUtils) offlineUtilsInterface : new OfflineUtilsCreatorProxy(iBinder, "com.google.android.gms.ads.internal.offline.IOfflineUtilsCreator", 1);
            case 4:
                if (iBinder == null) {
                    return null;
                }
                IInterface loaderBuilderInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
                return loaderBuilderInterface instanceof AdLoaderBuilderCreatorProxy ? (AdLoaderBuilderCreatorProxy) loaderBuilderInterface : new AdLoaderBuilderCreatorProxy(iBinder);
            case 5:
                if (iBinder == null) {
                    return null;
                }
                IInterface settingsInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
                return settingsInterface instanceof MobileAdsSettingsCreatorProxy ? (MobileAdsSettingsCreatorProxy) settingsInterface : new MobileAdsSettingsCreatorProxy(iBinder);
            default:
                if (iBinder == null) {
                    return null;
                }
                IInterface managerInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManagerCreator");
                return managerInterface instanceof AdManagerCreatorProxy ? (AdManagerCreatorProxy) managerInterface : new AdManagerCreatorProxy(iBinder);
            }
    }
}
