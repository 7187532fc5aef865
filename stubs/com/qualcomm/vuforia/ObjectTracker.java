/*
 * Stand-in for Vuforia's ObjectTracker (not served): only the members the app calls. It keeps the
 * data sets it is given; it tracks nothing.
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public class ObjectTracker {

    private static final Type TYPE = new Type();
    private final List<DataSet> active = new ArrayList<DataSet>();
    private boolean started;

    public static Type getClassType() {
        return TYPE;
    }

    public DataSet createDataSet() {
        return new DataSet();
    }

    public synchronized boolean activateDataSet(DataSet dataSet) {
        return dataSet != null && dataSet.isLoaded() && active.add(dataSet);
    }

    public synchronized boolean deactivateDataSet(DataSet dataSet) {
        return active.remove(dataSet);
    }

    public synchronized boolean start() {
        started = true;
        return true;
    }

    public synchronized void stop() {
        started = false;
    }
}
