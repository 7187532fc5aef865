package com.valrevio.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The network state the app last saw (AppService reports each change): 0 no connection, 1 mobile,
 * 2 Wi-Fi, 3 another kind. Listeners hear every change of state.
 */
public class NetworkMonitor {

    public static final int STATE_NONE = 0;
    public static final int STATE_MOBILE = 1;
    public static final int STATE_WIFI = 2;
    public static final int STATE_OTHER = 3;

    public interface NetworkListener {
        void onNetworkChanged(int oldState, int newState);
    }

    private static NetworkMonitor instance;

    private final List<NetworkListener> listeners = new ArrayList<NetworkListener>();
    private int state = -1;

    private NetworkMonitor() {
    }

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * The state last reported; -1 before the first report.
     */
    public synchronized int getNetworkState() {
        return state;
    }

    public synchronized void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes the new state; the listeners hear of it when it differs from the one before.
     */
    public void notifyNetworkChanged(int newState) {
        int oldState;
        List<NetworkListener> toTell;
        synchronized (this) {
            oldState = state;
            state = newState;
            if (oldState == newState) {
                return;
            }
            toTell = new ArrayList<NetworkListener>(listeners);
        }
        for (NetworkListener each : toTell) {
            each.onNetworkChanged(oldState, newState);
        }
    }
}
