/*
 * Checks the ORMLite helper against a freshly deleted database in each test. Opening it writable
 * must create every expected table and leave the version at DATABASE_VERSION. Its note, resource
 * and study-progress DAOs must store values and read them back. An upgrade from version 15 must
 * recreate a later table that had been dropped. Each test builds its helper in setUp and closes it
 * in tearDown.
 */
package com.valrevio.kdtk.ormlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's ORMLite database creates all its tables on first open, and its DAOs store notes and
 * study progress and read them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultOrmliteDbHelperTest {

    private DefaultOrmliteDbHelper helper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the file first makes getWritableDatabase run onCreate instead of opening tables
        // left by an earlier test.
        context.deleteDatabase(DefaultOrmliteDbHelper.DATABASE_NAME);
        helper = new DefaultOrmliteDbHelper(context);
    }

    @After
    public void tearDown() {
        helper.close();
    }

    @Test
    public void createsEveryTable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<String> tables = new HashSet<String>();
        // sqlite_master may list tables besides the app's own, so the check tests that each
        // expected table is present rather than that the sets are equal.
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String table : Arrays.asList("PlaybackProgress", "HomeCard", "Book", "Resource", "StudyProgress",
                "user_note", "note_tag", "user_note_sync_time", "user_book", "resource_list_last_progress",
                "red_point_view_data", "ClickReadBookDownload", "UserSuggestion", "local_cache",
                "SpokenRateResult")) {
            assertTrue(table + " missing from " + tables, tables.contains(table));
        }
        // The stored user_version must equal the helper's constant, or a later open would run an
        // upgrade.
        assertEquals(DefaultOrmliteDbHelper.DATABASE_VERSION, db.getVersion());
    }

    @Test
    public void storesAndReadsBackANoteAndAStudyProgress() throws Exception {
        Dao<UserNote, Long> noteDao = helper.getNoteDao();
        UserNote note = new UserNote();
        note.setUserId(42L);
        note.setBookId(7L);
        note.setTxtcontent("chapter two matters");
        note.setGmtCreate(1000L);
        // create returns the number of rows inserted, and the generated local id is written back
        // into the object.
        assertEquals(1, noteDao.create(note));
        assertNotNull(note.getLocalId());

        // queryForEq filters by column name, so user_id is the column that the userId field is
        // stored in.
        List<UserNote> notes = noteDao.queryForEq("user_id", 42L);
        assertEquals(1, notes.size());
        assertEquals("chapter two matters", notes.get(0).getTxtcontent());
        assertEquals(Long.valueOf(7L), notes.get(0).getBookId());
        assertEquals(Long.valueOf(1000L), notes.get(0).getGmtCreate());

        Resource resource = new Resource();
        resource.setId(99L);
        resource.setTitle("Unit 1");
        // The resource with id 99 is stored first, so the progress's reference to it points at an
        // existing row when read back.
        helper.getResourceDao().createOrUpdate(resource);

        Dao<StudyProgress, String> progressDao = helper.getStudyProgressDao();
        StudyProgress progress = new StudyProgress();
        progress.setUserId(42L);
        progress.setBookId(7L);
        progress.setStudyProgressText("3 of 10");
        progress.setLastViewRes(resource);
        progressDao.createOrUpdate(progress);

        // The key 42/7 is built from user 42 and book 7: the test sets only those two fields and
        // never sets an id.
        StudyProgress read = progressDao.queryForId("42/7");
        assertNotNull(read);
        assertEquals("3 of 10", read.getStudyProgressText());
        // Only the referenced resource's id is checked; its title is not compared.
        assertEquals(Long.valueOf(99L), read.getLastViewRes().getId());
    }

    @Test
    public void anUpgradeWhoseColumnIsAlreadyThereStillRunsTheLaterBlocks() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // a version-15 database that already has UserSuggestion.entityType and lacks version 17's table
        db.execSQL("DROP TABLE `SpokenRateResult`");
        db.setVersion(15);
        // The helper is closed and replaced so that the next getWritableDatabase reopens the file
        // and sees version 15.
        helper.close();
        helper = new DefaultOrmliteDbHelper(RuntimeEnvironment.getApplication());
        Cursor c = helper.getWritableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table' and name = 'SpokenRateResult'", null);
        try {
            // Exactly one row means the upgrade recreated the table even though the UserSuggestion
            // column was already there.
            assertEquals(1, c.getCount());
        } finally {
            c.close();
        }
    }
}
