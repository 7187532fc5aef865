/*
 * Tests ZContentProvider through a ContentResolver, with the local database set up as the
 * application does at start. setUp makes sure LocalDbManager has a helper, attaches the provider
 * under the authority from SQLiteProvider and takes the resolver. One test inserts a book history
 * row, reads it back with a selection, updates its state through the row URI and checks the item
 * MIME type. The other inserts a circle row, reads its content and deletes it through the row URI.
 */
package com.valrevio.zzm.lib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valrevio.base.provider.SQLiteProvider;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.kdtk.sqlite.entity.BookHistoryEntity;
import com.valrevio.kdtk.sqlite.entity.CircleEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's content provider, attached under the application package as the manifest declares it,
 * stores and answers rows of the tables it serves in the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class ZContentProviderTest {

    /**
     * Both fields are set fresh before each test.
     */
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The application sets the local database up at start (AndroidBase.init).
        LocalDbManager manager = LocalDbManager.getInstance(context, "zcontentprovider_test.db", 1);
        // getInstance can return a manager that is already set up, so registerOver runs only when
        // it has no helper yet.
        if (manager.getDbHelper() == null) {
            manager.registerOver();
        }
        // The provider is created under the authority that SQLiteProvider reports, so resolver
        // calls on URIs under that authority reach it.
        Robolectric.buildContentProvider(ZContentProvider.class).create(SQLiteProvider.getAuthority(context));
        resolver = context.getContentResolver();
    }

    @Test
    public void insertedBookHistoryIsAnsweredByQuery() {
        // A table URI is the base content URI followed by the table name.
        Uri table = Uri.withAppendedPath(SQLiteProvider.getBaseContentUri(context), BookHistoryEntity.TABLE);

        BookHistoryEntity entity = new BookHistoryEntity();
        entity.setUserId(7L);
        entity.setBookId(3L);
        entity.setResId(11L);
        entity.setState(0);
        entity.setGmtScan(1000L);
        entity.setDto("{\"id\":11}");
        // Insert returns the new row's URI, with the row id as its last path segment.
        Uri row = resolver.insert(table, entity.toContentValues());
        assertNotNull(row);
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        Cursor c = resolver.query(table, null, BookHistoryEntity.COLUMN_USERID + " = ? and "
                + BookHistoryEntity.COLUMN_BOOKID + " = ?", new String[]{"7", "3"}, null);
        try {
            // Exactly one row must match, so a second insert of the same pair would fail this.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            BookHistoryEntity read = new BookHistoryEntity();
            read.updateFieldsFromCursor(c);
            // The id read back as logicId must equal the id parsed from the insert URI.
            assertEquals(Long.valueOf(id), read.getLogicId());
            assertEquals(Long.valueOf(11L), read.getResId());
            assertEquals(Long.valueOf(1000L), read.getGmtScan());
            assertEquals("{\"id\":11}", read.getDto());
        } finally {
            c.close();
        }

        ContentValues update = new ContentValues();
        update.put(BookHistoryEntity.COLUMN_STATE, 1);
        // An update through the row URI with no selection must change just that one row.
        assertEquals(1, resolver.update(row, update, null, null));
        // Projecting the single state column puts it at index 0 for getInt.
        Cursor one = resolver.query(row, new String[]{BookHistoryEntity.COLUMN_STATE}, null, null, null);
        try {
            assertTrue(one.moveToFirst());
            assertEquals(1, one.getInt(0));
        } finally {
            one.close();
        }
        // A single-row URI is answered with the item MIME type prefix followed by the table name.
        assertEquals("vnd.android.cursor.item/" + BookHistoryEntity.TABLE, resolver.getType(row));
    }

    @Test
    public void circleRowsAreStoredAndDeleted() {
        Uri table = Uri.withAppendedPath(SQLiteProvider.getBaseContentUri(context), CircleEntity.TABLE);
        ContentValues values = new ContentValues();
        values.put(CircleEntity.COLUMN_CID, 5L);
        values.put(CircleEntity.COLUMN_TYPE, CircleEntity.TYPE_QUESTION);
        // Only cid, type and content are given, and the insert must still succeed.
        values.put(CircleEntity.COLUMN_CONTENT, "why?");
        Uri row = resolver.insert(table, values);
        assertNotNull(row);

        Cursor c = resolver.query(table, new String[]{CircleEntity.COLUMN_CONTENT},
                CircleEntity.COLUMN_CID + " = ?", new String[]{"5"}, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("why?", c.getString(0));
        } finally {
            c.close();
        }

        // A delete through the row URI removes one row, and the following query by cid finds none.
        assertEquals(1, resolver.delete(row, null, null));
        Cursor gone = resolver.query(table, null, CircleEntity.COLUMN_CID + " = ?", new String[]{"5"}, null);
        try {
            assertEquals(0, gone.getCount());
        } finally {
            gone.close();
        }
    }
}
