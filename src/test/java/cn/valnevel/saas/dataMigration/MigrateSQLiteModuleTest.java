/*
 * Checks MigrateSQLiteModule's deletes against the database that OrmLiteDatabaseHelper opens. It
 * covers a delete by id in one table, a delete by a key column across two tables, and a failing
 * two-table delete that must leave the first table unchanged.
 */
package cn.valnevel.saas.dataMigration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.valnevel.saas.MainApplication;
import cn.valnevel.saas.SaasReactPackage;
import cn.valnevel.saas.ShellPackages;
import cn.valnevel.saas.ShellTestRunner;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** MigrateSQLite deletes the rows JS names from the old database's tables, all or none. */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
public class MigrateSQLiteModuleTest {

    @Test
    public void deletesRowsInOneAndTwoTables() throws Exception {
        MigrateSQLiteModule module = new ShellPackages().module(SaasReactPackage.class, "MigrateSQLite");
        // The same database the module uses, so the rows set up here are the ones it deletes; each
        // table gets ids 1 to 4 with bookId 11 to 14.
        SQLiteDatabase db = OrmLiteDatabaseHelper.getInstance(MainApplication.getInstance()).getDatabase();
        for (String table : new String[]{"book", "note"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, bookId INTEGER)");
            for (int id = 1; id <= 4; id++) {
                db.execSQL("INSERT INTO " + table + " (id, bookId) VALUES (?, ?)", new Object[]{id, 10 + id});
            }
        }

        ShellPackages.Answer one = new ShellPackages.Answer();
        // Ids arrive as doubles, as JS numbers do; deleting 1 and 2 leaves ids 3 and 4.
        module.removeRowsFromTable(JavaOnlyMap.of("table", "book"), JavaOnlyArray.of(1.0, 2.0), one);
        assertTrue(one.await() && one.resolved);
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "book"));

        ShellPackages.Answer two = new ShellPackages.Answer();
        // With keyColumn set to bookId, 13 removes book id 3 (leaving id 4), and 11 and 12 remove
        // note ids 1 and 2.
        module.removeRowsFromTwoTables(JavaOnlyMap.of("table1", "book", "table2", "note", "keyColumn", "bookId"),
                JavaOnlyArray.of(13.0), JavaOnlyArray.of(11.0, 12.0), two);
        assertTrue(two.await() && two.resolved);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "book"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "note"));

        ShellPackages.Answer unknown = new ShellPackages.Answer();
        module.removeRowsFromTwoTables(JavaOnlyMap.of("table1", "note", "table2", "no_such_table"),
                JavaOnlyArray.of(3.0), JavaOnlyArray.of(1.0), unknown);
        // Without keyColumn, ids are matched: if the first delete were kept, note id 3 would go
        // and leave one row.
        assertTrue(unknown.await());
        assertFalse(unknown.resolved);
        // The first table's delete is rolled back with the failed second one.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "note"));
    }
}
