/*
 * Opens a shared SQLite database file named ormlite.db at schema version 18 and keeps one
 * connection for callers in the same package. getInstance builds a single helper from the
 * application context. ensureOpen and getDatabase open the connection lazily and retry once before
 * giving up. onCreate and onUpgrade do nothing, so opening never creates or alters tables and only
 * uses whatever schema the file already holds.
 */
package cn.valnevel.saas.dataMigration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class OrmLiteDatabaseHelper extends SQLiteOpenHelper {

    private static OrmLiteDatabaseHelper instance;

    public static OrmLiteDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the long-lived singleton does not keep an Activity
            // alive.
            instance = new OrmLiteDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public OrmLiteDatabaseHelper(Context context) {
        this(context, "ormlite.db", null, 18);
    }

    public OrmLiteDatabaseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Cached connection, reopened by ensureOpen whenever it is null or has been closed.
     */
    SQLiteDatabase database;

    /**
     * Makes up to two open attempts 30 ms apart; returns true once the connection is open and
     * otherwise throws the last SQLiteException, so it never returns false.
     */
    synchronized boolean ensureOpen() {
        if (database == null || !database.isOpen()) {
            SQLiteException lastException = null;
            int maxAttempts = 2;
            int attempt = 0;
            while (attempt < maxAttempts) {
                try {
                    database = getReadableDatabase();
                    break;
                } catch (SQLiteException e) {
                    lastException = e;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and still makes the next attempt.
                        Thread.currentThread().interrupt();
                    }
                    attempt++;
                }
            }

            if (database == null || !database.isOpen()) {
                throw lastException;
            }
        }
        return true;
    }

    /**
     * Synchronized with ensureOpen so a caller never reads the field while another thread is
     * reopening it.
     */
    synchronized SQLiteDatabase getDatabase() {
        ensureOpen();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
