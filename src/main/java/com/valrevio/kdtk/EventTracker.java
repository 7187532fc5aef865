package com.valrevio.kdtk;

import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.user.UserManager;

/**
 * Records what the user does: each call is one action (an EventDetailDTO action id, or a name) on
 * an entity (its id and name, either may be missing), written to the app's log with the signed-in
 * user and the time. The methods differ in name only as their callers name them.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void addEvent(Integer action, Long entityId, String entityName) {
        record(String.valueOf(action), entityId == null ? null : String.valueOf(entityId), entityName);
    }

    public void addEvent(Integer action, long entityId, String entityName) {
        record(String.valueOf(action), String.valueOf(entityId), entityName);
    }

    /**
     * An action on an ad, by its ad slot id.
     */
    public void addEventNew(Integer action, String adId, String extra) {
        record(String.valueOf(action), adId, extra);
    }

    public void track(Integer action, Long entityId, String entityName) {
        addEvent(action, entityId, entityName);
    }

    public void trackPage(Integer action, Long entityId, String entityName) {
        addEvent(action, entityId, entityName);
    }

    /**
     * An action that finishes a purchase.
     */
    public void trackBizEvent(Integer action, Long entityId, String entityName) {
        addEvent(action, entityId, entityName);
    }

    public void trackEvent(Integer action, Long entityId, String entityName) {
        addEvent(action, entityId, entityName);
    }

    /**
     * An action known by its name rather than an id.
     */
    public void trackEvent(String action, String entityId, String entityName) {
        record(action, entityId, entityName);
    }

    public void logEvent(Integer action, Long entityId, String entityName) {
        addEvent(action, entityId, entityName);
    }

    private void record(String action, String entityId, String entityName) {
        Logger.d(TAG, "event " + action + " entity " + entityId + (entityName == null ? "" : " (" + entityName + ")")
                + " user " + UserManager.getInstance().getUserId() + " at " + System.currentTimeMillis());
    }
}
