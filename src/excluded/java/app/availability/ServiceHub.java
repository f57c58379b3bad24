/*
 * Gathers unrelated callbacks behind one class, where the final kind chosen at construction picks
 * what each interface method does. The static getInstance builds one shared kind 0 instance after
 * initializing CertificateRegistry. The static signature helpers check a package's single signing
 * certificate against TrustedCertificates. The other methods build view models, database open
 * helpers, binder proxies and scheduler settings, choose a module version and ping a URL with a
 * coded result, while the idle and event callbacks do nothing.
 */
package app.availability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import androidx.lifecycle.n0_2;
import androidx.lifecycle.r0_2;
import androidx.lifecycle.s0_2;


import common.BillingErrorHandler;
import common.ObjectsUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fragments.AppListAdapter;

import ads.binder.AdInterface;
import binder.RewardedAdCreatorProxy;
import ads.binder.ServiceProxy;

import ads.SettingsHost;

import adsutil.AdLog;
import adsutil.BinderConverter;
import adsutil.ClientUtil;
import adsutil.ProviderUris;

import app.time.Clock;

import db.KeyType;

import dbframework.FrameworkOpenHelper;
import dbhelper.OpenHelper;
import dbhelper.OpenHelperConfig;
import dbhelper.OpenHelperFactory;

import events.EventCallback;
import idle.IdleCallback;
import injection.InstanceProvider;
import loader.LoaderStateModel;

import logging.Logger;
import modules.ModuleSelector;
import modules.SelectionResult;
import modules.VersionSource;

import reflect.ClassToken;

import scheduling.JobFlag;
import scheduling.PriorityDelay;
import scheduling.SchedulerSettings;

import transport.EventPriority;

import viewmodel.ModelExtras;

public class ServiceHub implements s0_2, OpenHelperFactory, InstanceProvider, Clock, ModuleSelector, BinderConverter, IdleCallback, EventCallback {

    public final int kind;

    public static ServiceHub altInstance;
    public static ServiceHub instance;

    public ServiceHub(int kind) {
        this.kind = kind;
    }

    /**
     * Despite its name it returns nothing, so callers read the static instance afterwards. The
     * class lock makes concurrent first calls create one instance and run CertificateRegistry.init
     * once; a null context fails in requireNonNull before the lock is taken.
     */
    public static void getInstance(Context context) {
        ObjectsUtil.requireNonNull(context);
        synchronized (ServiceHub.class) {
            if (instance == null) {
                CertificateRegistry.init(context);
                instance = new ServiceHub(0);
            }
        }
    }

    /**
     * Returns the first given certificate equal to the package's signing certificate, or null.
     * Null signatures, or any count other than exactly one, give null; the one signature's bytes
     * are wrapped in a RawCertificate and each candidate's equals decides the match.
     */
    public static final Certificate findMatchingSignature(PackageInfo packageInfo, Certificate... certificates) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures != null) {
            if (signatures.length != 1) {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
                return null;
            }
            RawCertificate candidate = new RawCertificate(packageInfo.signatures[0].toByteArray());
            for (int i = 0; i < certificates.length; i++) {
                if (certificates[i].equals(candidate)) {
                    return certificates[i];
                }
            }
        }
        return null;
    }

    /**
     * For the two package names below, a copy with neither system flag, or with no
     * applicationInfo, is compared only with TrustedCertificates.certificates[0]; any other
     * package is compared with the whole array. Example: a non-system install of one of those
     * packages signed with certificates[1] gives false, while another package signed with it gives
     * true. A null packageInfo or null signatures give false.
     */
    public static final boolean isGooglePackageValid(PackageInfo packageInfo) {
        boolean checkAll = true;
        if (packageInfo != null) {
            // Play Store and Play services are matched against every trusted certificate only when installed as system apps
            if ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName)) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Either bit counts as a system install.
                if (applicationInfo == null || (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                    checkAll = false;
                }
            }
        } else {
            checkAll = false;
        }
        Certificate match = (packageInfo == null || packageInfo.signatures == null) ? null
                : checkAll ? findMatchingSignature(packageInfo, TrustedCertificates.certificates) : findMatchingSignature(packageInfo, TrustedCertificates.certificates[0]);
        return match != null;
    }

    /**
     * Creates the model by kind and ignores cls: kind 1 refuses, kind 16 builds an AppListAdapter
     * with true, and every other kind a new LoaderStateModel.
     */
    @Override
    public r0_2 a(Class cls) {
        switch (kind) {
            case 1:
                throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
            case 16:
                return new AppListAdapter(true);
            default:
                return new LoaderStateModel();
        }
    }

    /**
     * Both branches delegate to a(cls) and drop the extras, so kind 1 still throws here.
     */
    @Override
    public r0_2 b(Class cls, ModelExtras extras) {
        switch (kind) {
            case 1:
                return a(cls);
            default:
                return a(cls);
        }
    }

    /**
     * Kind 1 answers with a new n0_2 without reaching a, so only this entry point works for it;
     * other kinds turn the token into a Class and go through b to a.
     */
    @Override
    public r0_2 c(ClassToken modelClass, ModelExtras extras) {
        switch (kind) {
            case 1:
                return new n0_2();
            default:
                return b(Logger.toJavaClass(modelClass), extras);
        }
    }

    /**
     * Each config field is cast to the type FrameworkOpenHelper takes, so a config holding other
     * types fails here with ClassCastException.
     */
    @Override
    public OpenHelper createSession(OpenHelperConfig config) {
        return new FrameworkOpenHelper((Context) config.context, (String) config.name, (KeyType) config.callback, config.noBackup);
    }

    /**
     * Kind 20 yields the measurement-manager interface and every other kind the rewarded-ad
     * creator. When the binder lives in this process, queryLocalInterface returns the local object
     * and it is used directly; otherwise a proxy wraps the binder under the same descriptor. A
     * null binder gives null.
     */
    @Override
    public Object asInterface(IBinder binder) {
        switch (kind) {
            case 20:
                if (binder != null) {
                    IInterface measurementInterface = binder.queryLocalInterface("com.google.android.gms.ads.measurement.IMeasurementManager");
                    return measurementInterface instanceof AdInterface ? (AdInterface) measurementInterface
                            : new ServiceProxy(binder,
                            "com.google.android.gms.ads.measurement.IMeasurementManager", 1);
                }
                return null;
            default:
                if (binder != null) {
                    IInterface creatorInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCreator");
                    return creatorInterface instanceof RewardedAdCreatorProxy ? (RewardedAdCreatorProxy) creatorInterface
                            : new RewardedAdCreatorProxy(binder,
                            "com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCreator", 1);
                }
                return null;
        }
    }

    @Override
    public Object get() {
        // The settings get a fresh kind 15 instance as their clock, whose now() reads
        // System.currentTimeMillis.
        ServiceHub clock = new ServiceHub(15);
        HashMap hashMap = new HashMap();
        Set set = Collections.EMPTY_SET;
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        PriorityDelay defaultDelay = new PriorityDelay(30000L, 86400000L, set);
        hashMap.put(EventPriority.DEFAULT, defaultDelay);
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        PriorityDelay highestDelay = new PriorityDelay(1000L, 86400000L, set);
        hashMap.put(EventPriority.HIGHEST, highestDelay);

        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        // VERY_LOW uses the same value twice and carries the DEVICE_IDLE flag, while DEFAULT and
        // HIGHEST differ only in their first value and have no flags.
        HashSet hashSet = new HashSet(Arrays.asList(JobFlag.DEVICE_IDLE));
        Set unmodifiableSet = Collections.unmodifiableSet(hashSet);
        if (unmodifiableSet == null) {
            throw new NullPointerException("Null flags");
        }
        PriorityDelay veryLowDelay = new PriorityDelay(86400000L, 86400000L, unmodifiableSet);
        hashMap.put(EventPriority.VERY_LOW, veryLowDelay);
        // The map needs an entry for as many priorities as EventPriority declares, so adding a
        // priority needs its own delay above or this throws.
        if (hashMap.keySet().size() < EventPriority.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        return new SchedulerSettings(clock, hashMap);
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onEvent(int code, Object value) {
    }

    /**
     * The remote version is asked first and wins when nonzero, giving selection 1 and leaving
     * localVersion unqueried. Only a zero remote version leads to the local lookup, where a
     * nonzero value gives -1. Example: remote 0 and local 5 give selection -1 with localVersion 5;
     * when both are zero, selection keeps whatever SelectionResult sets.
     */
    @Override
    public SelectionResult checkVersion(Context context, String moduleId, VersionSource source) {
        SelectionResult result = new SelectionResult();
        if ((result.remoteVersion = source.getRemoteVersion(context, moduleId, true)) != 0) {
            result.selection = 1;
        } else if ((result.localVersion = source.getLocalVersion(context, moduleId)) != 0) {
            result.selection = -1;
        }
        return result;
    }

    public boolean isEmpty(CharSequence charSequence) {
        return false;
    }

    // Returns 1 on a 2xx response, 3 on HTTP 502 or an I/O failure, 2 otherwise
    public int pingUrl(String url) {
        HttpURLConnection httpURLConnection;
        int result;
        try {
            AdLog.debug("Pinging URL: " + url);
            // A malformed string throws URISyntaxException and returns 2; a URI that toURL or
            // openConnection rejects ends in the IOException or RuntimeException catch and returns
            // 3.
            httpURLConnection = (HttpURLConnection) new URI(url).toURL().openConnection();

            try {
                ClientUtil clientUtil = SettingsHost.instance.util;
                // Connect and read each wait at most 60 seconds, and redirects are followed, so
                // the code examined is that of the final response.
                httpURLConnection.setConnectTimeout(60000);
                httpURLConnection.setInstanceFollowRedirects(true);
                httpURLConnection.setReadTimeout(60000);
                httpURLConnection.setUseCaches(false);
                synchronized (new ProviderUris().lock) {
                }
                int responseCode = httpURLConnection.getResponseCode();
                ProviderUris.release();
                // Example: 204 gives 1, 404 gives 2 and 502 gives 3.
                if (responseCode < 200 || responseCode >= 300) {
                    AdLog.warn("Received non-success response code " + responseCode + " from pinging URL: " + url);
                    if (responseCode != HttpURLConnection.HTTP_BAD_GATEWAY)
                        result = 2;
                    else
                        result = 3;
                    return result;
                } else {
                    return 1;
                }

            } finally {
                // This runs on every path out of the inner try, including the early returns and
                // exceptions from getResponseCode.
                httpURLConnection.disconnect();
            }
        } catch (IOException e) {
            AdLog.warn("Error while pinging URL: " + url + ". " + e.getMessage());
            return 3;
        } catch (IndexOutOfBoundsException e) {
            AdLog.warn("Error while parsing ping URL: " + url + ". " + e.getMessage());
            return 2;
        } catch (RuntimeException e) {
            AdLog.warn("Error while pinging URL: " + url + ". " + e.getMessage());
            return 3;
        } catch (URISyntaxException e) {
            AdLog.warn("Error while parsing ping URL: " + url + ". " + e.getMessage());
            return 2;
        }
    }

    /**
     * The handler is ignored. Kind 23 matches no case, so this instance takes every default
     * branch, for example a rewarded-ad creator from asInterface.
     */
    public ServiceHub(BillingErrorHandler handler) {
        this.kind = 23;
    }


}
