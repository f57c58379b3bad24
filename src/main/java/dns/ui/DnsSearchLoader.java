/*
 * Loads DNS entries on a background thread for the custom DNS screen, either all of them or those
 * matching a search text. The caller sets repository and query before loading starts;
 * onStartLoading forces a new load each time it runs, and loadInBackground both stores the list in
 * results and returns it. A null query gives the repository's full list ordered by last edit,
 * while any other text filters on name and both IPs and ranks rows whose fields start with the
 * text first.
 */
package dns.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.data.ProviderUris;

import model.DnsEntry;

import java.util.ArrayList;

import logging.ExceptionLogger;
import logging.Logger;

public final class DnsSearchLoader extends AsyncTaskLoader
{
    public static final String TAG;
    /**
     * Last loaded list; each load replaces it.
     */
    public ArrayList results;
    public DnsRepository repository;
    /**
     * Search text; null loads everything, and any other value, even an empty string, goes through
     * the LIKE filter.
     */
    public String query;

    @Override
    public final Object loadInBackground() {
        final DnsRepository repository = this.repository;
        Logger.debug(DnsSearchLoader.TAG + "loadInBackground:" + this.query);
        this.results = new ArrayList();
        final String query = this.query;
        if (query == null) {
            this.results = repository.getDnsList();
        }
        else {
            final Uri custom_DNS_URI = ProviderUris.CUSTOM_DNS_URI;
            final ArrayList list = new ArrayList();
            // Single quotes are doubled so the query stays inside the SQL string literals
            final String escaped = query.replace("'", "''");
            // Substring match on any of the three columns: for query 1.1 a row is kept if its name
            // or either IP contains 1.1.
            final String selection = "name LIKE '%" + escaped + "%' OR preferred_ip LIKE '%" + escaped + "%' OR alternate_ip LIKE '%" + escaped + "%'";
            final String sortOrder = "name LIKE '" + escaped + "%' DESC, preferred_ip LIKE '" + escaped + "%' DESC, alternate_ip LIKE '" + escaped + "%' DESC";
            try {
                final Cursor cursor = repository.context.getContentResolver().query(custom_DNS_URI, null, selection, null, sortOrder);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // A row that fails to read is skipped so the remaining results
                                // still load.
                                try {
                                    final DnsEntry e = new DnsEntry(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("preferred_ip")), cursor.getString(cursor.getColumnIndex("alternate_ip")));
                                    e.selected = (cursor.getInt(cursor.getColumnIndex("is_selected")) == 1);
                                    e.lastEditTime = cursor.getLong(cursor.getColumnIndex("last_edit_time"));
                                    list.add(e);
                                }
                                catch (Exception ex) {}
                            } while (cursor.moveToNext());
                        }
                    }
                    catch (Throwable t) {
                        try {
                            cursor.close();
                        }
                        catch (Throwable exception) {
                            t.addSuppressed(exception);
                        }
                        throw t;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            catch (Exception ex2) {
                // An error is logged and whatever was read before it is still returned as results.
                ExceptionLogger.logError(new StringBuilder(), DnsRepository.TAG, "searchDnsList: ", ex2);
            }
            this.results = list;
        }
        return this.results;
    }

    @Override
    public final void onReset() {
        ExceptionLogger.logDebug(new StringBuilder(), DnsSearchLoader.TAG, "onReset");
        super.onReset();
    }

    @Override
    public final void onStartLoading() {
        Logger.debug(DnsSearchLoader.TAG + "onStartLoading");
        // forceLoad starts a fresh background load each time loading starts instead of delivering
        // earlier results.
        this.forceLoad();
    }

    @Override
    public final void onStopLoading() {
        ExceptionLogger.logDebug(new StringBuilder(), DnsSearchLoader.TAG, "onStopLoading");
        super.onStopLoading();
    }

    static {
        TAG = "CustomDnsActivity:" + DnsSearchLoader.class.getSimpleName() + ":";
    }

    public DnsSearchLoader(Context context) {
        super(context);
    }
}
