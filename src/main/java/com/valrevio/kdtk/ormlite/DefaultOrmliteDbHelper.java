/*
 * Opens the app's ORMLite SQLite database, builds the entity tables for a new install, migrates
 * older files step by step, and hands out typed DAOs. Android calls onCreate for a new database
 * file and onUpgrade when the stored version is below DATABASE_VERSION, and the numbered blocks
 * there add the tables and columns that came after each older version. Raw ALTER statements go
 * through executeRawQuietly. The DAO getters all delegate to the inherited getDao(Class), and some
 * migration steps also call them to reach a connection.
 */
package com.valrevio.kdtk.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.valnevel.redpoint.RedPointViewData;

import java.sql.SQLException;

/**
 * OrmLiteSqliteOpenHelper的默认实现
 */
public class DefaultOrmliteDbHelper extends OrmLiteSqliteOpenHelper {

    public static final String  DATABASE_NAME    = "ormlite.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and it equals the last
     * onUpgrade threshold (oldVersion < 17). Raising it needs a matching new block there, and a
     * new table also needs a createTableIfNotExists line in onCreate.
     */
    public static final int     DATABASE_VERSION = 17;

    public DefaultOrmliteDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public DefaultOrmliteDbHelper(Context context) {
        // A null CursorFactory makes SQLite use its default cursors.
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DefaultOrmliteDbHelper() {
        // Same as the Context constructor, but the context comes from AndroidBase.getBaseContext()
        // instead of the caller.
        this(AndroidBase.getBaseContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All fifteen creations share one try, so a SQLException from one is printed and the
        // tables after it in this list are not created. Because the exception is not rethrown,
        // Android still stamps the file with DATABASE_VERSION, and onUpgrade will not be run for
        // it.
        try {
            TableUtils.createTableIfNotExists(connectionSource, PlaybackProgress.class);
            TableUtils.createTableIfNotExists(connectionSource, HomeCard.class);
            TableUtils.createTableIfNotExists(connectionSource, Book.class);
            TableUtils.createTableIfNotExists(connectionSource, Resource.class);
            TableUtils.createTableIfNotExists(connectionSource, StudyProgress.class);
            TableUtils.createTableIfNotExists(connectionSource, UserNote.class);
            TableUtils.createTableIfNotExists(connectionSource, NoteTag.class);
            TableUtils.createTableIfNotExists(connectionSource, UserNoteSyncTime.class);
            TableUtils.createTableIfNotExists(connectionSource, UserBook.class);
            TableUtils.createTableIfNotExists(connectionSource, ResourceListLastProgress.class);
            TableUtils.createTableIfNotExists(connectionSource, RedPointViewData.class);
            TableUtils.createTableIfNotExists(connectionSource, ClickReadBookDownload.class);
            TableUtils.createTableIfNotExists(connectionSource, UserSuggestion.class);
            TableUtils.createTableIfNotExists(connectionSource, LocalCache.class);
            TableUtils.createTableIfNotExists(connectionSource, SpokenRateResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The blocks are cumulative and run in version order. For example, an install at version 8
     * runs the blocks for < 9 through < 17. Version 6 has no block. Table creation can be repeated
     * safely, but ADD COLUMN fails if the column already exists; such a failure is only printed
     * and the later blocks still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Unlike ALTER failures, a SQLException from createTableIfNotExists or from a DAO lookup
        // leaves this try, so every later block is skipped; the exception is not rethrown, so the
        // file is still recorded at newVersion.
        try {
            // PlaybackProgress is created only in onCreate, never in a block here.
            if (oldVersion < 2) {
                TableUtils.createTableIfNotExists(connectionSource, Book.class);
                TableUtils.createTableIfNotExists(connectionSource, HomeCard.class);
                TableUtils.createTableIfNotExists(connectionSource, Resource.class);
                TableUtils.createTableIfNotExists(connectionSource, StudyProgress.class);
            }
            if (oldVersion < 3) {
                TableUtils.createTableIfNotExists(connectionSource, UserNote.class);
                TableUtils.createTableIfNotExists(connectionSource, NoteTag.class);
            }
            if (oldVersion < 4) {
                Dao<StudyProgress, String> studyDao = getStudyProgressDao();
                // The DEFAULT clause gives existing StudyProgress rows an empty progressText
                // instead of null.
                executeRawQuietly(studyDao, "ALTER TABLE `StudyProgress` ADD COLUMN progressText TEXT DEFAULT '';");
            }
            if (oldVersion < 5) {
                TableUtils.createTableIfNotExists(connectionSource, UserNoteSyncTime.class);
            }
            if (oldVersion < 7) {
                TableUtils.createTableIfNotExists(connectionSource, UserBook.class);
            }
            if (oldVersion < 8) {
                TableUtils.createTableIfNotExists(connectionSource, ResourceListLastProgress.class);
                Dao<UserNote, Long> noteDao = getNoteDao();
                // Both columns are added without a default, so notes stored before this step read
                // back a null book_id and section_id. The second ALTER still runs if the first
                // fails, because each goes through executeRawQuietly.
                executeRawQuietly(noteDao, "ALTER TABLE `user_note` ADD COLUMN book_id LONG;");
                executeRawQuietly(noteDao, "ALTER TABLE `user_note` ADD COLUMN section_id LONG;");
            }
            if (oldVersion < 9) {
                TableUtils.createTableIfNotExists(connectionSource, RedPointViewData.class);
            }
            if (oldVersion < 10) {
                TableUtils.createTableIfNotExists(connectionSource, ClickReadBookDownload.class);
            }
            if (oldVersion < 11) {
                TableUtils.createTableIfNotExists(connectionSource, UserSuggestion.class);
            }
            if (oldVersion < 12) {
                Dao<StudyProgress, String> dao = getStudyProgressDao();
                // executeRaw runs the statement on the DAO's connection whatever its entity is, so
                // the StudyProgress DAO here alters the Book table named in the SQL; existing
                // books get a null clickRead.
                executeRawQuietly(dao, "ALTER TABLE `Book` ADD COLUMN clickRead BOOLEAN;");
            }
            if (oldVersion < 13) {
                Dao<ResourceListLastProgress, Long> dao = getResourceListLastProgressDao();
                // Rows saved before this step read child_position as -1 from the default.
                executeRawQuietly(dao, "ALTER TABLE `resource_list_last_progress` ADD COLUMN child_position INTEGER DEFAULT -1;");
            }
            if (oldVersion < 14) {
                Dao<ResourceListLastProgress, Long> dao = getResourceListLastProgressDao();
                // No default is given, so earlier rows have a null entity_id.
                executeRawQuietly(dao, "ALTER TABLE `resource_list_last_progress` ADD COLUMN entity_id LONG;");
            }
            if (oldVersion < 15) {
                TableUtils.createTableIfNotExists(connectionSource, LocalCache.class);
            }
            if (oldVersion < 16) {
                Dao<UserSuggestion, Long> dao = getUserSuggestionDao();
                // Existing suggestions get entityType 1 from the default.
                executeRawQuietly(dao, "ALTER TABLE `UserSuggestion` ADD COLUMN entityType INTEGER DEFAULT 1;");
            }
            if (oldVersion < 17) {
                TableUtils.createTableIfNotExists(connectionSource, SpokenRateResult.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches each statement on its own, so one failed ALTER is printed and skipped without ending
     * the try in onUpgrade; a column that already exists is one such failure.
     */
    private static void executeRawQuietly(Dao<?, ?> dao, String sql) {
        try {
            dao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<PlaybackProgress, Long> getPlaybackProgressDao() throws SQLException {
        return getDao(PlaybackProgress.class);
    }

    public Dao<Book, Long> getBookDao() throws SQLException {
        return getDao(Book.class);
    }

    public Dao<HomeCard, Long> getHomeCardDao() throws SQLException {
        return getDao(HomeCard.class);
    }

    public Dao<Resource, Long> getResourceDao() throws SQLException {
        return getDao(Resource.class);
    }

    public Dao<StudyProgress, String> getStudyProgressDao() throws SQLException {
        return getDao(StudyProgress.class);
    }

    public Dao<UserNote, Long> getNoteDao() throws SQLException {
        return getDao(UserNote.class);
    }

    public Dao<NoteTag, Long> getNoteTagDao() throws SQLException {
        return getDao(NoteTag.class);
    }

    public Dao<UserNoteSyncTime, Long> getNoteSyncTimeDao() throws SQLException {
        return getDao(UserNoteSyncTime.class);
    }

    public Dao<UserBook, Long> getUserBookDao() throws SQLException {
        return getDao(UserBook.class);
    }

    public Dao<ResourceListLastProgress, Long> getResourceListLastProgressDao() throws SQLException {
        return getDao(ResourceListLastProgress.class);
    }

    public Dao<RedPointViewData, Long> getRedPointDao() throws SQLException {
        return getDao(RedPointViewData.class);
    }

    /**
     * Gives the DAO for the ClickReadBookDownload table.
     */
    public Dao<ClickReadBookDownload, Long> getClickReadBookOfflineExtraDao() throws SQLException {
        return getDao(ClickReadBookDownload.class);
    }

    public Dao<UserSuggestion, Long> getUserSuggestionDao() throws SQLException {
        return getDao(UserSuggestion.class);
    }

    public Dao<LocalCache, String> getLocalCacheDao() throws SQLException {
        return getDao(LocalCache.class);
    }

    /**
     * Returns the same LocalCache DAO as getLocalCacheDao, as a no-argument overload beside the
     * inherited getDao(Class).
     */
    public Dao<LocalCache, String> getDao() throws SQLException {
        return getDao(LocalCache.class);
    }


    public Dao<SpokenRateResult, Long> getSpokenRateResultDao() throws SQLException {
        return getDao(SpokenRateResult.class);
    }


}
