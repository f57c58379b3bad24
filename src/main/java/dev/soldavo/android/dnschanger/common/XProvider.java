/*
 * Exposes the app's SQLite database through a content provider. preference/<key> URIs address one
 * preference row by key, while the apps and custom_dns URIs apply the caller's where clause. In
 * every handled case the table name is the URI's first path segment. Each operation catches and
 * logs its exceptions, returning null or 0. Inserts and updates that change a preference notify
 * observers with a URI that carries the key and the value.
 */
package dev.soldavo.android.dnschanger.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import logging.ExceptionLogger;

import app.data.ProviderUris;
import app.data.DatabaseHelper;

public class XProvider extends ContentProvider {
    /**
     * A static matcher shared by every provider call and filled once in the static block below.
     */
    public static final UriMatcher uriMatcher;

    public DatabaseHelper dbHelper;

    private static final int MATCH_PREFERENCE_U = 1;
    private static final int MATCH_PREFERENCE_C = 2;
    private static final int MATCH_APPS = 4;
    private static final int MATCH_CUSTOM_DNS = 5;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("provider.dnschanger.example", "preference/*", MATCH_PREFERENCE_U);
        uriMatcher.addURI("provider.dnschanger.example", "preference", MATCH_PREFERENCE_C);
        uriMatcher.addURI("provider.dnschanger.example", "apps", MATCH_APPS);
        uriMatcher.addURI("provider.dnschanger.example", "custom_dns", MATCH_CUSTOM_DNS);
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            // If there is no context, dbHelper stays null; each operation then throws inside its
            // try, logs the error and returns null or 0.
            dbHelper = new DatabaseHelper(context, "dnschanger.db", null, 2);
        }
        return true;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) return null;

            int matchType = uriMatcher.match(uri);
            switch (matchType) {
                case MATCH_PREFERENCE_U: {
                    String key = values.getAsString("_key");
                    String value = values.getAsString("value");
                    // The stored key comes from the "_key" value, not from the URI segment; insert
                    // returns -1 on failure, and the method then returns null.
                    long rowId = db.insert(uri.getPathSegments().get(0), null, values);
                    if (rowId >= 0) {
                        // Example: key "a" with value "b" gives PREFERENCE_URI + "/insert/a/b",
                        // which is both sent to observers and returned.
                        Uri resultUri = Uri.parse(ProviderUris.PREFERENCE_URI.toString() + "/insert/" + key + "/" + value);
                        getContext().getContentResolver().notifyChange(resultUri, null);
                        return resultUri;
                    }
                    break;
                }
                case MATCH_APPS: {
                    String pkg = values.getAsString("package");
                    // An apps row without a "package" value is not inserted, and null is returned.
                    if (pkg == null) break;
                    long rowId = db.insert(uri.getPathSegments().get(0), null, values);
                    if (rowId >= 0) {
                        return Uri.parse(ProviderUris.APPS_URI.toString() + "/insert/" + pkg);
                    }
                    break;
                }
                case MATCH_CUSTOM_DNS: {
                    long rowId = db.insert(uri.getPathSegments().get(0), null, values);
                    if (rowId >= 0) {
                        return Uri.parse(ProviderUris.CUSTOM_DNS_URI.toString() + "/insert");
                    }
                    break;
                }
                default: {
                    Log.w("example_dnschanger", "XProvider:insert: unknown URI = " + uri);
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, "XProvider:insert: failed: ");
        }
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] columns, String whereClause, String[] selectionArgs, String orderBy) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null) return null;

            int matchType = uriMatcher.match(uri);
            switch (matchType) {
                case MATCH_PREFERENCE_U: {
                    // The second segment is the key; the caller's columns and where clause are
                    // ignored, and all columns of the matching row are returned.
                    String key = uri.getPathSegments().get(1);
                    return db.query(uri.getPathSegments().get(0), null, "_key=?", new String[]{key}, null, null, orderBy);
                }
                case MATCH_APPS:
                case MATCH_CUSTOM_DNS: {
                    return db.query(uri.getPathSegments().get(0), null, whereClause, selectionArgs, null, null, orderBy);
                }
                default: {
                    Log.w("example_dnschanger", "XProvider:query: unknown URI = " + uri);
                    return null;
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, "XProvider:query: failed: ");
        }
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) return 0;

            int matchType = uriMatcher.match(uri);
            switch (matchType) {
                case MATCH_PREFERENCE_U: {
                    String key = uri.getPathSegments().get(1);
                    String value = values.getAsString("value");
                    // An update without a "value" entry changes nothing and returns 0.
                    if (value == null) break;
                    result = db.update(uri.getPathSegments().get(0), values, "_key=?", new String[]{key});
                    if (result > 0) {
                        // Observers are notified only when at least one row changed, through an
                        // "/update/<key>/<value>" URI.
                        Uri resultUri = Uri.parse(ProviderUris.PREFERENCE_URI.toString() + "/update/" + uri.getPathSegments().get(1) + "/" + value);
                        getContext().getContentResolver().notifyChange(resultUri, null);
                    }
                    break;
                }
                case MATCH_APPS:
                case MATCH_CUSTOM_DNS: {
                    // Changes to apps and custom_dns rows send no change notification.
                    result = db.update(uri.getPathSegments().get(0), values, whereClause, whereArgs);
                    break;
                }
                default: {
                    Log.w("example_dnschanger", "XProvider:update: unknown URI = " + uri);
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, "XProvider:update: failed: ");
        }
        return result;
    }

    @Override
    public final int delete(Uri uri, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) return 0;

            int uriType = uriMatcher.match(uri);
            switch (uriType) {
                case MATCH_PREFERENCE_U: {
                    String key = uri.getPathSegments().get(1);
                    return db.delete(uri.getPathSegments().get(0), "_key = ?", new String[]{key});
                }
                case MATCH_APPS:
                case MATCH_CUSTOM_DNS: {
                    return db.delete(uri.getPathSegments().get(0), whereClause,
                            whereArgs);
                }
                default: {
                    Log.w("example_dnschanger", "XProvider:delete: unknown URI = " + uri);
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, "XProvider:delete: failed: ");
        }
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        // Returns null for every URI.
        return null;
    }
}
