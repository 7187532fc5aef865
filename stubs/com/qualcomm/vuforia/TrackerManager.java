/*
 * Stand-in for Vuforia's TrackerManager (not served): only the members the app calls. It hands out
 * the one object tracker the stand-in has.
 */
package com.qualcomm.vuforia;

public class TrackerManager {

    private static final TrackerManager INSTANCE = new TrackerManager();
    private ObjectTracker tracker;

    private TrackerManager() {
    }

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public synchronized ObjectTracker initTracker(Type type) {
        if (tracker == null) {
            tracker = new ObjectTracker();
        }
        return tracker;
    }

    public synchronized ObjectTracker getTracker(Type type) {
        return tracker;
    }

    public synchronized boolean deinitTracker(Type type) {
        tracker = null;
        return true;
    }
}
