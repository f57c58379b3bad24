/*
 * Defines the SQLite schema behind the app's stored data and moves it between versions. onCreate
 * builds three tables in one transaction: a key/value preference table, a per-app table and a
 * custom DNS table. onUpgrade and onDowngrade only add or drop the custom DNS table, depending on
 * whether the version moves past 2. Each statement builds its table name from the public
 * constants.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This is a wrapper over SQLiteOpenHelper.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * For table PREFERENCE.
     */
    public static final String TABLE_PREFERENCE = "preference";

    /**
     * For table APPS.
     */
    public static final String TABLE_APPS = "apps";

    /**
     * For table CUSTOM_DNS.
     */
    public static final String TABLE_CUSTOM_DNS = "custom_dns";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // All three CREATE statements share one transaction, so a failure in any of them leaves
        // none of the tables behind.
        db.beginTransaction();
        try {
            // _key is UNIQUE, so each preference name can hold only one row; inserting the same
            // key twice hits a constraint conflict.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PREFERENCE + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "_key TEXT NOT NULL UNIQUE, " +
                    "value TEXT" +
                    ");"
            );

            // app_id is UNIQUE but uid is not, so several rows may share a uid as long as their
            // app_id values differ.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APPS + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "app_id INTEGER NOT NULL UNIQUE, " +
                    "uid INTEGER NOT NULL, " +
                    "name TEXT, " +
                    "package TEXT NOT NULL, " +
                    "summary TEXT, " +
                    "is_system INTEGER, " +
                    "is_launchable INTEGER, " +
                    "use_vpn INTEGER, " +
                    "user_id INTEGER, " +
                    "selected_last_time INTEGER" +
                    ");"
            );

            // This definition must stay identical to the one in onUpgrade, or upgraded and freshly
            // created databases would end up with different columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CUSTOM_DNS + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
                    "preferred_ip TEXT NOT NULL, " +
                    "alternate_ip TEXT, " +
                    "is_selected INTEGER, " +
                    "last_edit_time INTEGER" +
                    ");"
            );

            // Without this mark, endTransaction in the finally block rolls back every table
            // created above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // Only an upgrade from version 1 changes anything; for example 1 to 3 creates
            // custom_dns, while 2 to 3 runs no SQL. IF NOT EXISTS makes the statement harmless if
            // the table is already there.
            if (oldVersion == 1) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CUSTOM_DNS + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, " +
                        "preferred_ip TEXT NOT NULL, " +
                        "alternate_ip TEXT, " +
                        "is_selected INTEGER, " +
                        "last_edit_time INTEGER" +
                        ");"
                );
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // Going from 3 to 1 drops custom_dns and every row in it; going from 3 to 2 leaves it
            // in place.
            if (newVersion < 2) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_DNS + ";");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
