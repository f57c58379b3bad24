package model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of table apps. summary holds "UID=<uid>" for packages that share a uid with others
 * (or a system uid), else it is empty. isSystem is true for uids below 10000. useVpn is true when
 * the app's traffic goes through the VPN's DNS. icon is only a cache for the list and is not
 * parcelled.
 */
public class AppEntry implements Parcelable {
    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods.
     */
    public static final Parcelable.Creator<AppEntry> CREATOR = new Parcelable.Creator<AppEntry>() {
        @Override
        public AppEntry createFromParcel(Parcel parcel) {
            AppEntry appEntry = new AppEntry();
            // icon is not in the parcel, so an entry read back has a null icon.
            appEntry.id = parcel.readInt();
            appEntry.appId = parcel.readLong();
            appEntry.uid = parcel.readInt();
            appEntry.name = parcel.readString();
            appEntry.packageName = parcel.readString();
            appEntry.summary = parcel.readString();
            // Booleans travel as 1 or 0; any value other than 1 reads as false.
            appEntry.isSystem = (parcel.readInt() == 1);
            appEntry.isLaunchable = (parcel.readInt() == 1);
            appEntry.useVpn = (parcel.readInt() == 1);
            appEntry.userId = parcel.readInt();
            appEntry.selectedLastTime = parcel.readLong();
            return appEntry;
        }

        @Override
        public AppEntry[] newArray(int size) {
            return new AppEntry[size];
        }
    };

    public int id;
    public long appId;
    public int uid;
    public String name;
    public String packageName;
    public String summary;
    public boolean isSystem = false;
    public boolean isLaunchable = false;
    /**
     * useVpn defaults to true, so entries from either constructor go through the VPN until it is
     * cleared.
     */
    public boolean useVpn = true;
    public int userId;
    public long selectedLastTime = 0L;
    public Drawable icon;

    public AppEntry() {
    }

    /**
     * Leaves useVpn true and both userId and selectedLastTime 0.
     */
    public AppEntry(int id, long appId, int uid, String name, String packageName, String summary,
                    boolean isSystem, boolean isLaunchable) {
        this.id = id;
        this.appId = appId;
        this.uid = uid;
        this.name = name;
        this.packageName = packageName;
        this.summary = summary;
        this.isSystem = isSystem;
        this.isLaunchable = isLaunchable;
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeLong(appId);
        parcel.writeInt(uid);
        parcel.writeString(name);
        parcel.writeString(packageName);
        parcel.writeString(summary);
        parcel.writeInt(isSystem ? 1 : 0);
        parcel.writeInt(isLaunchable ? 1 : 0);
        parcel.writeInt(useVpn ? 1 : 0);
        parcel.writeInt(userId);
        parcel.writeLong(selectedLastTime);
    }
}
