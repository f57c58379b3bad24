/*
 * Reads and writes custom DNS entries through the ContentResolver at ProviderUris.CUSTOM_DNS_URI,
 * using the columns name, preferred_ip, alternate_ip, is_selected and last_edit_time. An entry
 * counts as stored when one row matches its name, preferred IP and alternate IP together, and add
 * checks this before inserting. Errors are logged and turned into false, an empty or partial list,
 * or zero, rather than thrown to the caller. Each cursor is closed on both the normal path and the
 * error path, with any close failure attached as suppressed.
 */
package dns.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.ProviderUris;

import model.DnsEntry;

import java.util.ArrayList;

import logging.ExceptionLogger;
import logging.Logger;

public final class DnsRepository
{
    /**
     * Log prefix, set in the static block to the class name plus a colon.
     */
    public static final String TAG;
    public final Context context;

    public DnsRepository(final Context context) {
        this.context = context;
    }

    /**
     * True only when no matching row existed and the insert returned a row Uri; a duplicate, a
     * null Uri or an exception each give false.
     */
    public final boolean add(final DnsEntry dnsEntry) {
        final Context context = this.context;
        final boolean contains = this.contains(dnsEntry);
        final String tag = DnsRepository.TAG;
        if (!contains) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("name", dnsEntry.name);
            contentValues.put("preferred_ip", dnsEntry.preferredIp);
            contentValues.put("alternate_ip", dnsEntry.alternateIp);
            // is_selected and last_edit_time are written as given, so the caller must set
            // lastEditTime first, as DnsSaveListener does.
            contentValues.put("is_selected", dnsEntry.selected);
            contentValues.put("last_edit_time", dnsEntry.lastEditTime);
            try {
                if (context.getContentResolver().insert(ProviderUris.CUSTOM_DNS_URI, contentValues) != null) {
                    return true;
                }
                Logger.error(tag + "can't addDns " + dnsEntry.name);
                return false;
            }
            catch (Exception ex) {
                Logger.error(tag + "can't addDns " + dnsEntry.name + ", exception: " + ex);
                return false;
            }
        }
        // A duplicate is logged at debug level only, not as an error.
        Logger.debug(tag + "addDns: already added " + dnsEntry.getId());
        return false;
    }

    /**
     * Needs all three fields to match, so an entry that differs only in its alternate IP counts as
     * not stored.
     */
    public final boolean contains(final DnsEntry dnsEntry) {
        final Uri custom_DNS_URI = ProviderUris.CUSTOM_DNS_URI;
        try {
            final Cursor query = this.context.getContentResolver().query(custom_DNS_URI, null, "name=? and preferred_ip=? and alternate_ip=?", new String[] { dnsEntry.name, dnsEntry.preferredIp, dnsEntry.alternateIp }, null);
            if (query != null) {
                final boolean moveToFirst;
                try {
                    moveToFirst = query.moveToFirst();
                }
                catch (Throwable t) {
                    try {
                        query.close();
                    }
                    catch (Throwable exception) {
                        t.addSuppressed(exception);
                    }
                    throw t;
                }
                if (moveToFirst) {
                    query.close();
                    return true;
                }
            }
            if (query != null) {
                query.close();
            }
            return false;
        }
        catch (Exception ex) {
            ExceptionLogger.logError(new StringBuilder(), DnsRepository.TAG, "contains: ", ex);
            return false;
        }
    }

    /**
     * Returns stored entries newest edit first, since the sort is descending on last_edit_time.
     */
    public final ArrayList getDnsList() {
        final Uri custom_DNS_URI = ProviderUris.CUSTOM_DNS_URI;
        final ArrayList list = new ArrayList();
        try {
            final Cursor query = this.context.getContentResolver().query(custom_DNS_URI, null, null, null, "last_edit_time COLLATE NOCASE DESC");
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        do {
                            // A row that fails to convert is skipped and the loop continues, so
                            // one bad row does not drop the rest.
                            try {
                                final DnsEntry e = new DnsEntry(query.getString(query.getColumnIndex("name")), query.getString(query.getColumnIndex("preferred_ip")), query.getString(query.getColumnIndex("alternate_ip")));
                                e.selected = (query.getInt(query.getColumnIndex("is_selected")) == 1);
                                e.lastEditTime = query.getLong(query.getColumnIndex("last_edit_time"));
                                list.add(e);
                            }
                            catch (Exception ex) {}
                        } while (query.moveToNext());
                    }
                }
                catch (Throwable t) {
                    try {
                        query.close();
                    }
                    catch (Throwable exception) {
                        t.addSuppressed(exception);
                    }
                    throw t;
                }
            }
            if (query != null) {
                query.close();
            }
        }
        catch (Exception ex2) {
            // Entries already read before an error stay in the returned list.
            ExceptionLogger.logError(new StringBuilder(), DnsRepository.TAG, "getDnsList: ", ex2);
        }
        return list;
    }

    /**
     * Counts rows by running an unfiltered query and reading the cursor's count; a null cursor or
     * an error gives 0.
     */
    public final int getCount() {
        final Uri custom_DNS_URI = ProviderUris.CUSTOM_DNS_URI;
        try {
            final Cursor query = this.context.getContentResolver().query(custom_DNS_URI, null, null, null, null);
            if (query != null) {
                final int count;
                try {
                    count = query.getCount();
                }
                catch (Throwable t) {
                    try {
                        query.close();
                    }
                    catch (Throwable exception) {
                        t.addSuppressed(exception);
                    }
                    throw t;
                }
                query.close();
                return count;
            }
            if (query != null) {
                query.close();
            }
            return 0;
        }
        catch (Exception ex) {
            ExceptionLogger.logError(new StringBuilder(), DnsRepository.TAG, "getCount: ", ex);
            return 0;
        }
    }

    static {
        // For example DnsRepository: followed by the method label in log lines such as
        // DnsRepository:addDns: already added.
        TAG = DnsRepository.class.getSimpleName() + ":";
    }
}
