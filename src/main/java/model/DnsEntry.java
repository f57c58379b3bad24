package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One DNS choice: a built-in provider or a custom row of table custom_dns. getId() is the
 * "name;preferred;alternate" text stored as the selected_dns_id preference, and toString() gives
 * the name, which is what the spinner shows. The alternate address is "" when there is none,
 * never null.
 */
public class DnsEntry implements Parcelable {
    public static final Parcelable.Creator<DnsEntry> CREATOR = new Parcelable.Creator<DnsEntry>() {
        @Override
        public DnsEntry createFromParcel(Parcel parcel) {
            final DnsEntry dnsEntry = new DnsEntry();
            dnsEntry.name = parcel.readString();
            dnsEntry.preferredIp = parcel.readString();
            dnsEntry.alternateIp = parcel.readString();
            // selected and lastEditTime travel in the parcel but are not part of getId().
            dnsEntry.selected = (parcel.readInt() == 1);
            dnsEntry.lastEditTime = parcel.readLong();
            return dnsEntry;
        }

        @Override
        public DnsEntry[] newArray(int size) {
            return new DnsEntry[size];
        }
    };

    /**
     * The "" defaults keep getId() free of "null" for an entry made with the no-arg constructor.
     */
    public String name = "";
    public String preferredIp = "";
    public String alternateIp = "";
    public boolean selected = false;
    public long lastEditTime = 0L;

    public DnsEntry() {
    }

    /**
     * Only alternateIp is checked for null; name and preferredIp are stored as given.
     */
    public DnsEntry(String name, String preferredIp, String alternateIp) {
        this.name = name;
        this.preferredIp = preferredIp;
        this.alternateIp = (alternateIp == null) ? "" : alternateIp;
    }

    /**
     * addresses is "preferred;alternate" or just "preferred", as in R.array.dns_addresses. Empty
     * or null text, or more than two parts, leaves both addresses "".
     */
    public DnsEntry(String name, String addresses) {
        this.name = name;
        if (addresses != null && !addresses.isEmpty()) {
            // split drops trailing empty parts, so "x;" gives one part and leaves the alternate
            // "". ";y" gives an empty preferred address and "y" as the alternate.
            String[] parts = addresses.split(";");
            if (parts.length == 1) {
                this.preferredIp = parts[0];
            } else if (parts.length == 2) {
                this.preferredIp = parts[0];
                this.alternateIp = parts[1];
            }
        }
    }

    public String getId() {
        // For example, name "A", preferred "p" and no alternate give "A;p;".
        return name + ";" + preferredIp + ";" + alternateIp;
    }

    @Override
    public String toString() {
        // The spinner shows this text, so two entries with the same name look alike there.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(preferredIp);
        parcel.writeString(alternateIp);
        parcel.writeInt(selected ? 1 : 0);
        parcel.writeLong(lastEditTime);
    }
}
