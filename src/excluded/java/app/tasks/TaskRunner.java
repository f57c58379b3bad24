/*
 * Runnable that picks one small job by kind and casts owner and payload to the types that job
 * expects. The jobs cover finishing a client connection, scheduling work, loading ads and setting
 * up measurement, activity lifecycle and recreation steps, pushing a value into entries, running a
 * job and then releasing a resource, and unregistering a callback. Further jobs settle a
 * constraint-tracking worker, call font or consumer callbacks, and report billing timeouts or
 * cancel slow billing tasks. The constructors only set the three fields, so a kind paired with the
 * wrong argument types fails with ClassCastException only when run.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import c0.WindowInsetsHelper;

import com.google.android.gms.internal.play_billing.v1_2;
import app.ui.PopupToast;
import com.google.android.gms.internal.play_billing.x_2;

import dev.soldavo.android.dnschanger.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import l.FontCallback;

import ads.binder.AdErrorReporter;
import ads.binder.AdInterface;
import ads.binder.RewardAdapter;
import ads.binder.ServiceProxy;

import ads.ipc.AdRequestData;
import ads.ipc.AdRequestFactory;

import z1.BillingConstants;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run; any value without its own case, including 1, takes the default
     * product-details timeout branch.
     */
    public final int kind;
    /**
     * The type of owner and payload depends on kind, and each branch of run casts them as it
     * needs.
     */
    public final Object owner;
    public final Object payload;

    /**
     * Arguments here come in the order owner, kind, payload.
     */
    public TaskRunner(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Holds the request's lock while removing the request's key from the map reachable through its
     * entry.
     */
    private final void unregisterCallback() {
        synchronized (((x3.Request) owner).lock) {
            b1.KeyType entry = ((x3.Request) owner).entry;
            ((Map) ((b1.KeyType) entry.holder).holder).remove((x3.Key) entry.key);
            return;
        }
    }

    /**
     * Under the worker's lock, if j is set the worker's future gets a Stopped result; otherwise
     * the payload future is handed to setFuture.
     */
    private final void handleConstraintChange() {
        synchronized (((ConstraintTrackingWorker) owner).i) {
            if (((ConstraintTrackingWorker) owner).j) {
                ((ConstraintTrackingWorker) owner).k.set(new app.result.Stopped());
            } else {
                ((ConstraintTrackingWorker) owner).k.setFuture((y3.FutureResult) payload);
            }
            return;
        }
    }

    @Override
    public final void run() {
        // Loop index used only by kind 10.
        int i = 0;
        switch (kind) {
            case 0:
                {
                    // Kind 0: owner is a ConnectionHolder and payload the connection error;
                    // nothing happens if the manager has no validator for the holder's key.
                    app.availability.ErrorPayload error = (app.availability.ErrorPayload) this.payload;
                    ConnectionHolder connectionHolder = (ConnectionHolder) owner;
                    f3.GmsClient client = (f3.GmsClient) connectionHolder.client;
                    AddressValidator validator = (AddressValidator) ((ClientManager) connectionHolder.manager).clients
                            .get((CacheKey) connectionHolder.key);
                    if (validator != null) {
                        // Code 0 means success; any other code is passed to the validator
                        // unchanged.
                        if (error.code == 0) {
                            // Marks the holder connected before choosing how to connect.
                            connectionHolder.connected = true;
                            // A client that is already connected reconnects with the stored
                            // account callbacks and scopes, but only if callbacks exist; otherwise
                            // it connects with its own required scopes.
                            if (client.isConnected()) {
                                if (connectionHolder.connected) {
                                    h3.AccountCallbacks accountCallbacks = (h3.AccountCallbacks) connectionHolder.callbacks;
                                    if (accountCallbacks != null) {
                                        client.connect(accountCallbacks, (Set) connectionHolder.scopes);
                                    }
                                }
                            } else {
                                try {
                                    client.connect(null, client.requiredScopes());
                                } catch (SecurityException ex) {
                                    Log.e("GoogleApiManager", "Failed to get service from broker. ", ex);
                                    client.disconnect("Failed to get service from broker.");
                                    validator.onResult(new app.availability.ErrorPayload(10), null);
                                }
                            }
                        } else {
                            validator.onResult(error, null);
                        }
                    }
                    return;
                }
            case 2:
                {
                    // Kind 2: logs the work item's id, then hands the item to the dispatcher's
                    // scheduler.
                    app.result.LogManager logManager = app.result.LogManager.get();
                    String tag = n1.WorkDispatcher.TAG;
                    u1.WorkItem workItem = (u1.WorkItem) this.payload;
                    logManager.debug(tag, v1_2.p("Scheduling work ", workItem.id));
                    ((n1.WorkDispatcher) owner).scheduler.schedule(workItem);
                    return;
                }
            case 3:
                {
                    // Kind 3: owner is the ad request data and payload the loader, whose context
                    // is used to build the request.
                    o2.AdRequestLoader adLoader = (o2.AdRequestLoader) this.payload;
                    AdRequestData adRequest = (AdRequestData) owner;
                    try {
                        // Lets the compiler accept the RemoteException handler below.
                        if (false) {
                            throw (RemoteException) null;
                        }
                        adLoader.service.loadAd(AdRequestFactory.buildRequest(adLoader.context, adRequest));
                    } catch (RemoteException ex) {
                        // A remote failure is logged and swallowed, so no callback is signalled.
                        w2.Logger.error("Failed to load ad.", ex);
                    }
                    return;
                }
            case 4:
                {
                    // Kind 4: an IllegalStateException from loading is reported under
                    // "BaseAdView.loadAd" instead of being thrown.
                    o2.BannerView adView = (o2.BannerView) this.payload;
                    o2.AdRequestHolder adRequestHolder = (o2.AdRequestHolder) owner;
                    try {
                        adView.adLoader.loadAd(adRequestHolder.request);
                    } catch (IllegalStateException ex) {
                        AdErrorReporter.getInstance(adView.getContext()).report(ex, "BaseAdView.loadAd");
                    }
                    return;
                }
            case 5:
                {
                    // Kind 5: payload is the Context and owner the app id string; the whole setup
                    // is skipped when the ad storage flag is true.
                    Context context = (Context) this.payload;
                    ads.binder.AdFlags.init(context);
                    ads.binder.Flag adStorageFlag = ads.binder.AdFlags.adStorageFlag;
                    ads.ipc.AdComponents components = ads.ipc.AdComponents.instance;
                    if (!(Boolean) components.config.get(adStorageFlag)) {
                        Bundle bundle = new Bundle();
                        ads.binder.Flag measurementFlag = ads.binder.AdFlags.measurementFlag;
                        // The bundle carries measurementEnabled from its flag, and when the
                        // analytics flag is true both storage keys are also set to "denied".
                        bundle.putBoolean("measurementEnabled", (Boolean) components.config.get(measurementFlag));
                        ads.binder.Flag analyticsFlag = ads.binder.AdFlags.analyticsFlag;
                        if ((Boolean) components.config.get(analyticsFlag)) {
                            bundle.putString("ad_storage", "denied");
                            bundle.putString("analytics_storage", "denied");
                        }
                        String appId = (String) owner;
                        h3.ObjectsUtil.checkContext(context);
                        // Double-checked creation means the first caller's context, id and bundle
                        // are kept, and later runs reuse that instance.
                        if (s3.MeasurementManager.instance == null) {
                            synchronized (s3.MeasurementManager.class) {
                                if (s3.MeasurementManager.instance == null) {
                                    s3.MeasurementManager.instance = new s3.MeasurementManager(context, appId, bundle);
                                }
                            }
                        }
                        RewardAdapter listener = s3.MeasurementManager.instance.listener;
                        Exception loadError;
                        try {
                            // Lets the compiler accept the RemoteException handler below.
                            if (false) {
                                throw (RemoteException) null;
                            }
                            // Loads the named module; a successful send of the parcel returns
                            // here, skipping the error log.
                            AdInterface adInterface = (AdInterface) w2.Logger.createInstance(context,
                                    "com.google.android.gms.ads.measurement.DynamiteMeasurementManager", new app.availability.ServiceHub(20));
                            n3.ObjectWrapper objectWrapper = new n3.ObjectWrapper(context);
                            ads.binder.ListenerStub listenerStub = new ads.binder.ListenerStub(listener);
                            com.google.android.gms.internal.play_billing.d_2 serviceProxy = (ServiceProxy) adInterface;
                            Parcel parcel = serviceProxy.x();
                            ads.binder.ParcelHelper.writeBinder(parcel, objectWrapper);
                            ads.binder.ParcelHelper.writeBinder(parcel, listenerStub);
                            // Sends transaction code 2 with the parcel holding the wrapped context
                            // and the listener stub written above.
                            serviceProxy.Z(parcel, 2);
                            return;
                        } catch (w2.LoaderException ex) {
                            loadError = ex;
                        } catch (NullPointerException ex) {
                            loadError = ex;
                        } catch (RemoteException ex) {
                            loadError = ex;
                        }
                        w2.Logger.log(loadError);
                    }
                    return;
                }
            case 6:
                {
                    ((app.availability.ServiceHub) this.payload).handle((String) owner);
                    return;
                }
            case 7:
                ((s.LifecycleCallback) this.payload).activity = owner;
                return;
            case 8:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((s.LifecycleCallback) owner);
                return;
            case 9:
                {
                    // Kind 9: calls the reflected performStopActivity on payload for the owner
                    // activity, using the three-parameter form when it was found and the
                    // two-parameter form otherwise.
                    Object activity = owner;
                    Object targetInstance = this.payload;
                    try {
                        Method stopMethod = s.ActivityRecreator.performStopActivity3ParamsMethod;
                        if (stopMethod != null) {
                            stopMethod.invoke(targetInstance, activity, Boolean.FALSE, "AppCompat recreation");
                        } else {
                            s.ActivityRecreator.performStopActivity2ParamsMethod.invoke(targetInstance, activity, Boolean.FALSE);
                        }
                    } catch (RuntimeException ex) {
                        // Only a plain RuntimeException whose message starts with "Unable to stop"
                        // is rethrown; its subclasses and other messages are dropped silently,
                        // while other throwables are logged.
                        if (ex.getClass() == RuntimeException.class && ex.getMessage() != null
                                && ex.getMessage().startsWith("Unable to stop")) {
                            throw ex;
                        }
                    } catch (Throwable ex) {
                        Log.e("ActivityRecreator", "Exception while invoking performStopActivity", ex);
                    }
                    return;
                }
            case 10:
                {
                    // Kind 10: each entry in the payload list takes the source's value and applies
                    // it with its own key; the size is read once, so entries appended during the
                    // loop are skipped.
                    ArrayList list = (ArrayList) this.payload;
                    int size = list.size();
                    while (i < size) {
                        Object item = list.get(i);
                        i++;
                        r1.Entry entry = (r1.Entry) item;
                        // The source value is read on every pass, so each entry gets the value
                        // current at that moment.
                        Object value = entry.value = ((s1.Source) owner).value;
                        entry.apply(entry.key, value);
                    }
                    return;
                }
            case 11:
                {
                    // Kind 11: unwraps owner into a View and adds it to the payload's container.
                    ads.ipc.AdContainer adContainer = (ads.ipc.AdContainer) this.payload;
                    View view = (View) n3.ObjectWrapper.unwrap((n3.IObjectWrapper) owner);
                    adContainer.container.addView(view);
                    return;
                }
            case 12:
                {
                    // Kind 12: runs owner, and the finally block releases payload even when run
                    // throws.
                    v1.Releasable releasable = (v1.Releasable) this.payload;
                    try {
                        ((Runnable) owner).run();
                    } finally {
                        releasable.release();
                    }
                    return;
                }
            case 13:
                // Kind 13: owner must be an x3.Request.
                unregisterCallback();
                return;
            case 14:
                // Kind 14: owner is a ConstraintTrackingWorker and payload the future it may
                // adopt.
                handleConstraintChange();
                return;
            case 15:
                {
                    // Kind 15: passes the Typeface owner to the adapter's target font callback
                    // when one is set.
                    RewardAdapter adapter = (RewardAdapter) this.payload;
                    Typeface typeface = (Typeface) owner;
                    FontCallback fontCallback = (FontCallback) adapter.target;
                    if (fontCallback != null) {
                        fontCallback.onFontLoaded(typeface);
                    }
                    return;
                }
            case 16:
                ((z.Consumer) this.payload).accept(owner);
                return;
            case 17:
                {
                    // Kind 17 follows the same pattern as kinds 20, 21 and the default: log the
                    // service-timeout outcome with code 24 and a per-kind second code (3, 4, 7 and
                    // 9), then give that outcome to owner's callback.
                    z1.BillingConnection billingConnection = (z1.BillingConnection) this.payload;
                    billing.BillingManager billingManager = (billing.BillingManager) owner;
                    z1.BillingOutcome result = BillingConstants.SERVICE_TIMEOUT;
                    billingConnection.logResult(24, 3, result);
                    billingManager.onAcknowledgeResponse(result);
                    return;
                }
            case 18:
                {
                    z1.BillingConnection billingConnection = (z1.BillingConnection) this.payload;
                    z1.BillingOutcome result = (z1.BillingOutcome) owner;
                    // Kind 18: reports the owner outcome with no purchases to the listener, or
                    // logs a message when no listener is set.
                    if ((z1.PurchasesListener) billingConnection.broadcastManager.listener != null) {
                        ((z1.PurchasesListener) billingConnection.broadcastManager.listener).onPurchaseResponse(result, null);
                    } else {
                        x_2.h("BillingClient", "No valid listener is set in BroadcastManager");
                    }
                    return;
                }
            case 19:
                {
                    // Kind 19: a future still running is cancelled with interruption and a message
                    // is logged, then the owner runnable runs if present; finished or cancelled
                    // futures are left alone.
                    Future future = (Future) this.payload;
                    if (!future.isDone() && !future.isCancelled()) {
                        Runnable runnable = (Runnable) owner;
                        future.cancel(true);
                        x_2.h("BillingClient", "Async task is taking too long, cancel it!");
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                    return;
                }
            case 20:
                {
                    z1.BillingConnection billingConnection = (z1.BillingConnection) this.payload;
                    z1.BillingListener billingListener = (z1.BillingListener) owner;
                    z1.BillingOutcome result = BillingConstants.SERVICE_TIMEOUT;
                    billingConnection.logResult(24, 4, result);
                    billingListener.onBillingResult(result);
                    return;
                }
            case 21:
                {
                    z1.BillingConnection billingConnection = (z1.BillingConnection) this.payload;
                    billing.QueryCallback queryCallback = (billing.QueryCallback) owner;
                    z1.BillingOutcome result = BillingConstants.SERVICE_TIMEOUT;
                    billingConnection.logResult(24, 7, result);
                    com.google.android.gms.internal.play_billing.r_2 defaults = com.google.android.gms.internal.play_billing.t_2.d;
                    com.google.android.gms.internal.play_billing.y_2 emptyItems = com.google.android.gms.internal.play_billing.y_2.g;
                    // The query result wraps the empty item list in an adapter built with kind 8.
                    queryCallback.onQueryResult(result, new RewardAdapter(8, emptyItems));
                    return;
                }
            default:
                {
                    z1.BillingConnection billingConnection = (z1.BillingConnection) this.payload;
                    z1.ProductListener productListener = (z1.ProductListener) owner;
                    z1.BillingOutcome result = BillingConstants.SERVICE_TIMEOUT;
                    billingConnection.logResult(24, 9, result);
                    com.google.android.gms.internal.play_billing.r_2 defaults = com.google.android.gms.internal.play_billing.t_2.d;
                    // Product details arrive as the empty list together with the timeout outcome.
                    productListener.onProductDetails(result, com.google.android.gms.internal.play_billing.y_2.g);
                    return;
                }
        }
    }

    /**
     * Arguments here come in the order payload, owner, kind, unlike the first constructor; marker
     * is not stored.
     */
    public TaskRunner(Object payload, Object owner, int kind, boolean marker) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    /**
     * Builds a kind 20 runner; the tag is not stored.
     */
    public TaskRunner(z1.BillingConnection billingConnection, z1.BillingListener billingListener, d1.Tag tag) {
        kind = 20;
        this.payload = billingConnection;
        owner = billingListener;
    }
}
