/*
 * Exposes an SQLite database to JavaScript as a React Native native module, so scripts can read
 * selected columns of a table and delete rows by key from one table or two. Each bridge method
 * checks its arguments, then moves the work onto a GuardedAsyncTask. There it checks that the
 * module is not shutting down and that the shared helper's connection is open before touching the
 * database. Reads resolve with the rows as an array, or as a map keyed by a chosen column. Deletes
 * split key lists into chunks of at most MAX_SQL_KEYS and run inside one transaction.
 */
package cn.valnevel.saas.dataMigration;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Arrays;

public class MigrateSQLiteModule extends ReactContextBaseJavaModule {
    /**
     * Upper bound on ? placeholders per DELETE, matching SQLite's long-standing default limit of
     * 999 host parameters; a longer key list is split into several statements.
     */
    private static final int MAX_SQL_KEYS = 999;
    private static final String NAME = "MigrateSQLite";

    /**
     * Process-wide helper from getInstance, so every module instance shares one connection.
     */
    private OrmLiteDatabaseHelper mMigrateSQLiteOpenHelper;
    /**
     * Set when the bridge instance is torn down so that background tasks which run afterwards stop
     * before touching the database; initialize clears it again.
     */
    private boolean mShuttingDown = false;

    public MigrateSQLiteModule(ReactApplicationContext reactContext) {
        super(reactContext);

        mMigrateSQLiteOpenHelper = OrmLiteDatabaseHelper.getInstance(reactContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        super.initialize();

        mShuttingDown = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCatalystInstanceDestroy() {
        mShuttingDown = true;
    }

    /**
     * Reads the listed columns of every row in options.table and resolves with the rows. Without
     * options.mapResultKey the result is an array of row maps; with it, the result is a map from
     * the row's key-column value, read as a number and printed as a whole number (42 becomes
     * "42"), to the row map. columnTypes maps a column name to "long" (sent as a double), "int" or
     * anything else (sent as a string); unlisted columns are sent as strings.
     */
    @ReactMethod
    @SuppressLint("StaticFieldLeak")
    public void queryListByTable(final ReadableMap options, final ReadableArray columnList, final ReadableMap columnTypes, final Promise promise) {

        // Rejects at once on the calling thread, before any background work is queued.
        if (options == null ||
                !options.hasKey("table") ||
                columnList == null ||
                columnTypes == null
        ) {
            promise.reject(new Throwable("Invalid params"));
            return;
        }

        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {

                // Returns false here while the module is shutting down.
                if (!ensureDatabase()) {
                    promise.reject(new Throwable("Database Error"));
                    return;
                }

                Cursor cursor = null;
                WritableMap map = null;
                WritableArray array = null;
                // The result container is chosen once from options: a map when mapResultKey is
                // present, otherwise an array.
                boolean sendTypeMap = false;
                if (options.hasKey("mapResultKey")) {
                    map = Arguments.createMap();
                    sendTypeMap = true;
                } else {
                    array = Arguments.createArray();
                }

                try {
                    // A missing table is not an error: the empty container is resolved instead of
                    // running a query that would throw.
                    if (!isTableExists(options.getString("table"))) {
                        if (sendTypeMap) {
                            promise.resolve(map);
                        } else {
                            promise.resolve(array);
                        }
                        return;
                    }

                    // Selection, grouping and ordering are all null, so every row comes back in
                    // whatever order SQLite returns them.
                    cursor = mMigrateSQLiteOpenHelper.getDatabase().query(options.getString("table"),
                            columnList.toArrayList().toArray(new String[columnList.size()]),
                            null,
                            null,
                            null,
                            null, null);

                    String column;
                    int columnIndex;
                    String typeStr;
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            WritableMap item = Arguments.createMap();
                            // Columns are read in the caller's list order, and getColumnIndex
                            // finds each one by name because the cursor projection is that same
                            // list.
                            for (Object tmp : columnList.toArrayList()) {
                                column = tmp.toString();
                                columnIndex = cursor.getColumnIndex(column);
                                if (columnTypes.hasKey(column)) {
                                    typeStr = columnTypes.getString(column);
                                    // A "long" column is sent as a double because the bridge map
                                    // has no 64-bit integer type; values beyond 2^53 lose
                                    // precision.
                                    if ("long".equals(typeStr)) {
                                        item.putDouble(column, cursor.getLong(columnIndex));
                                    } else if ("int".equals(typeStr)) {
                                        item.putInt(column, cursor.getInt(columnIndex));
                                    } else {
                                        item.putString(column, cursor.getString(columnIndex));
                                    }
                                } else {
                                    item.putString(column, cursor.getString(columnIndex));
                                }
                            }

                            if (sendTypeMap) {
                                // The key is read back from the finished row map, so the key
                                // column must be among the requested columns and hold a number, or
                                // getDouble throws and the promise is rejected. A row with the
                                // same key overwrites an earlier one, so the map keeps the last
                                // row per key.
                                map.putMap(String.valueOf(Double.valueOf(item.getDouble(options.getString("mapResultKey"))).longValue()), item);
                            } else {
                                array.pushMap(item);
                            }
                        }
                    }

                    if (sendTypeMap) {
                        promise.resolve(map);
                    } else {
                        promise.resolve(array);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                } finally {
                    // Closes the cursor on every path, including the early resolve for a missing
                    // table.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }.execute();
    }

    /**
     * Deletes the rows of options.table whose key column (options.keyColumn, or "id" by default)
     * matches any of the numeric keys in keyList. All chunks run in one transaction, so a failure
     * in any chunk rolls back the earlier ones and rejects the promise. An empty keyList runs no
     * DELETE and resolves with null.
     */
    @ReactMethod
    @SuppressLint("StaticFieldLeak")
    public void removeRowsFromTable(final ReadableMap options, final ReadableArray keyList, final Promise promise) {
        if (options == null ||
                !options.hasKey("table") ||
                keyList == null
        ) {
            promise.reject(new Throwable("Invalid params"));
            return;
        }

        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {

                if (!ensureDatabase()) {
                    promise.reject(new Throwable("Database Error"));
                    return;
                }

                String keyColumn = "id";
                if (options.hasKey("keyColumn")) {
                    keyColumn = "" + options.getString("keyColumn");
                }

                mMigrateSQLiteOpenHelper.getDatabase().beginTransaction();
                try {
                    // Walks keyList in steps of MAX_SQL_KEYS; with 2500 keys the chunks start at
                    // 0, 999 and 1998 and hold 999, 999 and 502 keys.
                    for (int i = 0; i < keyList.size(); i += MAX_SQL_KEYS) {
                        int keysRemaining = keyList.size() - i;
                        int keyCount = Math.min(keysRemaining, MAX_SQL_KEYS);

                        mMigrateSQLiteOpenHelper.getDatabase().delete(
                                options.getString("table"),
                                buildKeySelection(keyColumn, keyCount),
                                buildKeySelectionArgs(keyList, i, keyCount));
                    }
                    // Marking success before endTransaction is what commits; if any delete throws,
                    // this line is skipped and the finally block rolls everything back.
                    mMigrateSQLiteOpenHelper.getDatabase().setTransactionSuccessful();
                    promise.resolve(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                } finally {
                    mMigrateSQLiteOpenHelper.getDatabase().endTransaction();
                }
            }
        }.execute();
    }

    /**
     * Works like removeRowsFromTable but on two tables, each with its own key list and the shared
     * key column. Both run inside a single transaction, so the deletions in both tables commit
     * together or not at all.
     */
    @ReactMethod
    public void removeRowsFromTwoTables(final ReadableMap options, final ReadableArray keyList1, final ReadableArray keyList2, final Promise promise) {
        if (options == null ||
                !options.hasKey("table1") ||
                keyList1 == null ||
                !options.hasKey("table2") ||
                keyList2 == null
        ) {
            promise.reject(new Throwable("Invalid params"));
            return;
        }

        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {

                if (!ensureDatabase()) {
                    promise.reject(new Throwable("Database Error"));
                    return;
                }

                String keyColumn = "id";
                if (options.hasKey("keyColumn")) {
                    keyColumn = "" + options.getString("keyColumn");
                }

                mMigrateSQLiteOpenHelper.getDatabase().beginTransaction();
                try {
                    deleteList(options.getString("table1"), keyColumn, keyList1);
                    deleteList(options.getString("table2"), keyColumn, keyList2);
                    mMigrateSQLiteOpenHelper.getDatabase().setTransactionSuccessful();
                    promise.resolve(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject(e);
                } finally {
                    mMigrateSQLiteOpenHelper.getDatabase().endTransaction();
                }
            }
        }.execute();
    }

    /**
     * 传入的key数组可能会超过最大限制, 因此需要在这里进行处理
     */
    private void deleteList(String tableName, String keyColumn, ReadableArray keyList) {
        // Uses the same chunking as removeRowsFromTable and runs inside whatever transaction the
        // caller has opened.
        for (int i = 0; i < keyList.size(); i += MAX_SQL_KEYS) {
            int keysRemaining = keyList.size() - i;
            int keyCount = Math.min(keysRemaining, MAX_SQL_KEYS);

            mMigrateSQLiteOpenHelper.getDatabase().delete(
                    tableName,
                    buildKeySelection(keyColumn, keyCount),
                    buildKeySelectionArgs(keyList, i, keyCount));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Ensure the database exists and is not closed.
     */
    private boolean ensureDatabase() {
        // ensureOpen either returns true or throws, so false here means only that the module is
        // shutting down.
        return !mShuttingDown && mMigrateSQLiteOpenHelper.ensureOpen();
    }


    /**
     * Looks the name up in sqlite_master with a bound parameter. Index and trigger rows also carry
     * their table's tbl_name, hence DISTINCT, and a count above zero means the name exists.
     */
    private boolean isTableExists(String tableName) {
        Cursor cur = null;
        try {
            cur = mMigrateSQLiteOpenHelper.getDatabase().rawQuery(
                    "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{tableName});
            return cur.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are rethrown unchecked so that the caller's catch rejects its promise.
            throw new RuntimeException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Builds text such as "id IN (?, ?, ?)" for a keyCount of 3; keyColumn goes into the SQL text
     * as given, while the keys themselves are bound as arguments.
     */
    private static String buildKeySelection(String keyColumn, int keyCount) {
        String[] list = new String[keyCount];
        Arrays.fill(list, "?");
        return keyColumn + " IN (" + TextUtils.join(", ", list) + ")";
    }

    /**
     * Reads count keys from keyList starting at start, each as a double turned into its Java
     * string form, to bind one key per placeholder.
     */
    private static String[] buildKeySelectionArgs(ReadableArray keyList, int start, int count) {
        String[] selectionArgs = new String[count];
        for (int keyIndex = 0; keyIndex < count; keyIndex++) {
            selectionArgs[keyIndex] = "" + keyList.getDouble(start + keyIndex);
        }
        return selectionArgs;
    }
}
