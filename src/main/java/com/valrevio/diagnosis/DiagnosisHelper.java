package com.valrevio.diagnosis;

import com.valrevio.base.tool.Logger;
import com.valrevio.diagnosis.model.ResourceViewEvent;
import com.valrevio.diagnosis.model.ResourceViewLog;
import com.valrevio.diagnosis.persistance.ResourceViewLogDbHelper;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The viewing log of one screen or player: which resource is viewed (and from where), when the
 * viewing started and the events during it. markReadyAndPersist ends the viewing and stores the
 * log with its events (ResourceViewLogDbHelper), from where LogReporterIntentReceiver reports it;
 * a log without a resource is not stored. release frees the database when the owner is done.
 */
public class DiagnosisHelper {

    private static final String TAG = "DiagnosisHelper";

    private ResourceViewLog resourceViewLog;
    private final List<ResourceViewEvent> events = new ArrayList<ResourceViewEvent>();
    private ResourceViewLogDbHelper dbHelper;

    public DiagnosisHelper() {
        resourceViewLog = newLog();
    }

    private static ResourceViewLog newLog() {
        ResourceViewLog log = new ResourceViewLog();
        Date now = new Date();
        log.setStartTime(now);
        log.setGmtCreated(now);
        log.setGmtModified(now);
        return log;
    }

    /**
     * The log of the viewing going on.
     */
    public synchronized ResourceViewLog getResourceViewLog() {
        return resourceViewLog;
    }

    /**
     * The resource viewed and the path (file or address) it is viewed from.
     */
    public void setResourceDTO(ResourceDTO resource, String path) {
        setResourceDTO(resource, path, null, null);
    }

    /**
     * As above, with the length and MD5 of a downloaded file (length -1 or null: unknown).
     */
    public synchronized void setResourceDTO(ResourceDTO resource, String path, Number fileLength, String md5) {
        if (resource != null) {
            resourceViewLog.setResourceId(resource.getId());
        }
        resourceViewLog.setPath(path);
        resourceViewLog.setFileLength(fileLength == null || fileLength.longValue() < 0 ? null : fileLength.longValue());
        resourceViewLog.setMd5(md5 == null || md5.length() == 0 ? null : md5);
    }

    /**
     * A lesson viewed: the lesson's id stands for the resource.
     */
    public synchronized void setLessonDTO(LessonDTO lesson) {
        if (lesson != null) {
            resourceViewLog.setResourceId(lesson.getId());
            resourceViewLog.setPath("lesson/" + lesson.getId());
        }
    }

    /**
     * Adds an event to the viewing.
     */
    public synchronized void logEvent(ResourceViewEvent event) {
        if (event != null) {
            if (resourceViewLog.getId() != null) {
                event.setResourceViewLogId(resourceViewLog.getId());
            }
            if (event.getEventResourceId() == null) {
                event.setEventResourceId(resourceViewLog.getResourceId());
            }
            events.add(event);
        }
    }

    /**
     * Ends the viewing (its duration runs to now) and stores it with its events.
     */
    public synchronized void markReadyAndPersist() {
        if (resourceViewLog.getResourceId() == null) {
            events.clear();
            return;
        }
        Date now = new Date();
        resourceViewLog.setDuration(now.getTime() - resourceViewLog.getStartTime().getTime());
        resourceViewLog.setReady(true);
        resourceViewLog.setGmtModified(now);
        try {
            if (dbHelper == null) {
                dbHelper = new ResourceViewLogDbHelper();
            }
            dbHelper.saveLog(resourceViewLog, events);
            events.clear();
        } catch (Exception e) {
            Logger.e(TAG, "could not store the viewing log", e);
        }
    }

    /**
     * Ends and stores the viewing, and starts a new one of the same resource and path.
     */
    public synchronized void markReadyAndCreateNew() {
        ResourceViewLog old = resourceViewLog;
        markReadyAndPersist();
        events.clear();
        resourceViewLog = newLog();
        resourceViewLog.setResourceId(old.getResourceId());
        resourceViewLog.setPath(old.getPath());
        resourceViewLog.setFileLength(old.getFileLength());
        resourceViewLog.setMd5(old.getMd5());
    }

    /**
     * Frees the database; a later store opens it again.
     */
    public synchronized void release() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Whether the viewing has events not stored yet.
     */
    protected synchronized boolean hasEvents() {
        return !events.isEmpty();
    }
}
