/*
 * Holds the fields of one ad request and writes them to a Parcel. The constructor stores values as
 * given, except extras, mediationExtras and categoryExclusions, which become empty instead of
 * null. equals compares every field but adSizes and compares bundles by content. writeToParcel
 * emits all 26 fields, adSizes included, each under its own id from 1 to 26 in constructor order.
 */
package ads.ipc;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.play_billing.w1_2;

import parcelable.AbstractParcelable;
import util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdRequestParcel extends AbstractParcelable {
    /**
     * The same ParcelCreator class also serves ResponseInfoParcel and SignalParcel, which
     * construct it with 2 and 9 instead of 7.
     */
    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new ParcelCreator(7);
    public final AdSizeParcel adSize;
    /**
     * Left out of equals and hashCode but still written at id 19, so two requests that differ only
     * here compare equal.
     */
    public final AdSizeInfo adSizes;
    public final String appId;
    public final List categoryExclusions;
    /**
     * buildRequest stores the config's tagForChild here, clamped to at least -1.
     */
    public final int childDirected;
    public final String contentId;
    public final String contentUrl;
    public final Bundle customTargeting;
    /**
     * buildRequest fills this with the AdMob adapter's bundle rather than the whole config extras.
     */
    public final Bundle extras;
    public final boolean forceTest;
    public final boolean manualImpressions;
    /**
     * buildRequest passes the complete RequestConfig extras here.
     */
    public final Bundle mediationExtras;
    /**
     * buildRequest passes -1 here, as it does for requestType and requestTime.
     */
    public final int maxAdsPerRequest;
    /**
     * buildRequest stores here the class that called loadAd, or null when none was found or it
     * lies inside the app's package.
     */
    public final String neighboringContent;
    public final List keywords;
    public final Location location;
    public final String pageUrl;
    public final String publisherId;
    public final int requestAgentVersion;
    public final int requestType;
    public final long requestTime;
    public final int sessionStart;
    public final long sessionTimeout;
    /**
     * Null, not empty, when buildRequest had no device ids.
     */
    public final List testDeviceIds;
    public final boolean testMode;
    /**
     * buildRequest sets 8.
     */
    public final int version;

    /**
     * All arguments are positional, and several share a type, such as the three Bundles and many
     * ints, so swapping two of them still compiles.
     */
    public AdRequestParcel(int version, long requestTime, Bundle extras, int requestType, List testDeviceIds, boolean testMode, int childDirected, boolean forceTest, String contentUrl, AdSizeParcel adSize, Location location, String publisherId, Bundle mediationExtras, Bundle customTargeting, List keywords, String contentId, String neighboringContent, boolean manualImpressions, AdSizeInfo adSizes, int maxAdsPerRequest, String pageUrl, ArrayList categoryExclusions, int requestAgentVersion, String appId, int sessionStart, long sessionTimeout) {
        this.version = version;
        this.requestTime = requestTime;
        // After construction extras, mediationExtras and categoryExclusions are never null,
        // because each null argument is replaced by an empty Bundle or list.
        this.extras = extras == null ? new Bundle() : extras;
        this.requestType = requestType;
        this.testDeviceIds = testDeviceIds;
        this.testMode = testMode;
        this.childDirected = childDirected;
        this.forceTest = forceTest;
        this.contentUrl = contentUrl;
        this.adSize = adSize;
        this.location = location;
        this.publisherId = publisherId;
        this.mediationExtras = mediationExtras == null ? new Bundle() : mediationExtras;
        this.customTargeting = customTargeting;
        this.keywords = keywords;
        this.contentId = contentId;
        this.neighboringContent = neighboringContent;
        this.manualImpressions = manualImpressions;
        this.adSizes = adSizes;
        this.maxAdsPerRequest = maxAdsPerRequest;
        this.pageUrl = pageUrl;
        this.categoryExclusions = categoryExclusions == null ? new ArrayList() : categoryExclusions;
        this.requestAgentVersion = requestAgentVersion;
        this.appId = appId;
        this.sessionStart = sessionStart;
        this.sessionTimeout = sessionTimeout;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AdRequestParcel)) {
            return false;
        }
        AdRequestParcel adRequestParcel = (AdRequestParcel) obj;
        // Bundle does not override equals, so bundles go through Logger.bundlesEqual. A null
        // argument or one of another type fails the instanceof check and gives false.
        return this.version == adRequestParcel.version && this.requestTime == adRequestParcel.requestTime && Logger.bundlesEqual(this.extras, adRequestParcel.extras) && this.requestType == adRequestParcel.requestType && common.ObjectsUtil.equal(this.testDeviceIds, adRequestParcel.testDeviceIds) && this.testMode == adRequestParcel.testMode && this.childDirected == adRequestParcel.childDirected && this.forceTest == adRequestParcel.forceTest && common.ObjectsUtil.equal(this.contentUrl, adRequestParcel.contentUrl) && common.ObjectsUtil.equal(this.adSize, adRequestParcel.adSize) && common.ObjectsUtil.equal(this.location, adRequestParcel.location) && common.ObjectsUtil.equal(this.publisherId, adRequestParcel.publisherId) && Logger.bundlesEqual(this.mediationExtras, adRequestParcel.mediationExtras) && Logger.bundlesEqual(this.customTargeting, adRequestParcel.customTargeting) && common.ObjectsUtil.equal(this.keywords, adRequestParcel.keywords) && common.ObjectsUtil.equal(this.contentId, adRequestParcel.contentId) && common.ObjectsUtil.equal(this.neighboringContent, adRequestParcel.neighboringContent) && this.manualImpressions == adRequestParcel.manualImpressions && this.maxAdsPerRequest == adRequestParcel.maxAdsPerRequest && common.ObjectsUtil.equal(this.pageUrl, adRequestParcel.pageUrl) && common.ObjectsUtil.equal(this.categoryExclusions, adRequestParcel.categoryExclusions) && this.requestAgentVersion == adRequestParcel.requestAgentVersion && common.ObjectsUtil.equal(this.appId, adRequestParcel.appId) && this.sessionStart == adRequestParcel.sessionStart && this.sessionTimeout == adRequestParcel.sessionTimeout;
    }

    @Override
    public final int hashCode() {
        // Covers the same fields as equals except adSizes, which neither method compares, and the
        // bundles, which hash by identity but compare by content, so equal requests keep equal
        // hashes.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.version), Long.valueOf(this.requestTime), Integer.valueOf(this.requestType), this.testDeviceIds, Boolean.valueOf(this.testMode), Integer.valueOf(this.childDirected), Boolean.valueOf(this.forceTest), this.contentUrl, this.adSize, this.location, this.publisherId, this.keywords, this.contentId, this.neighboringContent, Boolean.valueOf(this.manualImpressions), Integer.valueOf(this.maxAdsPerRequest), this.pageUrl, this.categoryExclusions, Integer.valueOf(this.requestAgentVersion), this.appId, Integer.valueOf(this.sessionStart), Long.valueOf(this.sessionTimeout)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The 4 or 8 passed before each int, boolean or long matches the byte width of the
        // writeInt or writeLong that follows it.
        int headerPosition = w1_2.M(parcel, 20293);
        w1_2.T(parcel, 1, 4);
        parcel.writeInt(this.version);
        w1_2.T(parcel, 2, 8);
        parcel.writeLong(this.requestTime);
        w1_2.F(parcel, 3, this.extras);
        w1_2.T(parcel, 4, 4);
        parcel.writeInt(this.requestType);
        w1_2.J(parcel, 5, this.testDeviceIds);
        w1_2.T(parcel, 6, 4);
        // Booleans go out as the ints 1 or 0.
        parcel.writeInt(this.testMode ? 1 : 0);
        w1_2.T(parcel, 7, 4);
        parcel.writeInt(this.childDirected);
        w1_2.T(parcel, 8, 4);
        parcel.writeInt(this.forceTest ? 1 : 0);
        w1_2.I(parcel, 9, this.contentUrl);
        // Nested parcelables receive the same flags i that this call received.
        w1_2.H(parcel, 10, this.adSize, i);
        w1_2.H(parcel, 11, this.location, i);
        w1_2.I(parcel, 12, this.publisherId);
        w1_2.F(parcel, 13, this.mediationExtras);
        w1_2.F(parcel, 14, this.customTargeting);
        w1_2.J(parcel, 15, this.keywords);
        w1_2.I(parcel, 16, this.contentId);
        w1_2.I(parcel, 17, this.neighboringContent);
        w1_2.T(parcel, 18, 4);
        parcel.writeInt(this.manualImpressions ? 1 : 0);
        w1_2.H(parcel, 19, this.adSizes, i);
        w1_2.T(parcel, 20, 4);
        parcel.writeInt(this.maxAdsPerRequest);
        w1_2.I(parcel, 21, this.pageUrl);
        w1_2.J(parcel, 22, this.categoryExclusions);
        w1_2.T(parcel, 23, 4);
        parcel.writeInt(this.requestAgentVersion);
        w1_2.I(parcel, 24, this.appId);
        w1_2.T(parcel, 25, 4);
        parcel.writeInt(this.sessionStart);
        w1_2.T(parcel, 26, 8);
        parcel.writeLong(this.sessionTimeout);
        w1_2.S(parcel, headerPosition);
    }
}
