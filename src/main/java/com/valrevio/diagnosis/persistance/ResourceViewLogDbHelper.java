/*
 * Keeps viewing logs and their events in a separate SQLite database through ORMLite, with one
 * lazily made DAO per table. saveLog stores the log before its events, so a new log's generated id
 * can be copied into them. Reporting code reads the ready logs and each log's events by that id,
 * and afterwards deleteLogs removes every log together with its events.
 */
package com.valrevio.diagnosis.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.diagnosis.model.ResourceViewEvent;
import com.valrevio.diagnosis.model.ResourceViewLog;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * The viewing logs (ResourceViewLog) and their events (ResourceViewEvent) waiting to be reported,
 * in their own database, "resource_view_log.db".
 */
public class ResourceViewLogDbHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "resource_view_log.db";
    /**
     * Raising this runs onUpgrade, which only adds missing tables and leaves existing tables
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<ResourceViewLog, Long> logDao;
    private Dao<ResourceViewEvent, Long> eventDao;

    /**
     * Uses the application's base context, so it can be built without a Context at hand.
     */
    public ResourceViewLogDbHelper() {
        this(AndroidBase.getBaseContext());
    }

    public ResourceViewLogDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ResourceViewLog.class);
            TableUtils.createTableIfNotExists(connectionSource, ResourceViewEvent.class);
        } catch (SQLException e) {
            // onCreate cannot throw a checked SQLException, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized so that threads racing on the first call all end up with the same cached DAO.
     */
    public synchronized Dao<ResourceViewLog, Long> getLogDao() throws SQLException {
        if (logDao == null) {
            logDao = getDao(ResourceViewLog.class);
        }
        return logDao;
    }

    public synchronized Dao<ResourceViewEvent, Long> getEventDao() throws SQLException {
        if (eventDao == null) {
            eventDao = getDao(ResourceViewEvent.class);
        }
        return eventDao;
    }

    /**
     * Stores a log (new or changed) and gives the events that have no log yet its id before storing
     * them.
     */
    public void saveLog(ResourceViewLog log, Collection<ResourceViewEvent> events) throws SQLException {
        // The log must be stored first: a new log has a null id until this insert, and the events
        // below copy that id.
        getLogDao().createOrUpdate(log);
        if (events != null) {
            for (ResourceViewEvent event : events) {
                // Events that already point at a log keep that link.
                if (event.getResourceViewLogId() == null) {
                    event.setResourceViewLogId(log.getId());
                }
                getEventDao().createOrUpdate(event);
            }
        }
    }

    /**
     * The logs whose viewing has ended.
     */
    public List<ResourceViewLog> queryReadyLogs() throws SQLException {
        return getLogDao().queryForEq("ready", true);
    }

    public long countReadyLogs() throws SQLException {
        return getLogDao().queryBuilder().where().eq("ready", true).countOf();
    }

    public List<ResourceViewEvent> queryEvents(Long logId) throws SQLException {
        return getEventDao().queryForEq("resourceViewLogId", logId);
    }

    /**
     * Deletes the logs and their events.
     */
    public void deleteLogs(Collection<ResourceViewLog> logs) throws SQLException {
        for (ResourceViewLog log : logs) {
            // Each log's events go first, then the log, one log at a time; if a statement throws,
            // the logs already handled stay deleted and the rest remain.
            DeleteBuilder<ResourceViewEvent, Long> events = getEventDao().deleteBuilder();
            events.where().eq("resourceViewLogId", log.getId());
            events.delete();
            getLogDao().delete(log);
        }
    }
}
