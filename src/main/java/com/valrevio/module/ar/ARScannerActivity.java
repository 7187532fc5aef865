/*
 * Runs the AR engine for a scanning screen. loadDatasets does the slow start-up on a worker thread
 * and hands each step back to the main thread: init progress, then hiding the loading view and
 * calling onARStarted. A repeating runnable then checks the engine's frames for recognised
 * targets. The destroyed and started flags, guarded by the activity's own lock, decide whether the
 * worker thread or onDestroy shuts the engine down, so that exactly one of them does it.
 */
package com.valrevio.module.ar;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.ObjectTracker;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vuforia;
import com.valrevio.kdtk.BaseActivity;

/**
 * Scanning a book's pictures with the AR engine: loadDatasets starts the engine with the book's
 * data sets (showing the loading view meanwhile), starts the camera and the tracker, and then looks
 * at each frame for a recognised picture. A scan that finds none for a while says so. The page
 * (rootView) is the subclass's.
 */
public class ARScannerActivity extends BaseActivity {

    /**
     * The delay between frame checks. With the 5000 ms limit below, the tenth check is the first
     * that can show the "nothing found" tip.
     */
    static final int SCAN_INTERVAL_MS = 500;
    static final int NOTHING_FOUND_AFTER_MS = 5000;

    /**
     * Set by the subclass before onARStarted; while it is null, no tip view is added.
     */
    protected RelativeLayout rootView;
    protected ARHandler arHandler = new ARHandler();
    private ObjectTracker tracker;
    private TextView scanTips;
    /**
     * The uptime in ms when scanning began; the "nothing found" limit is measured from it.
     */
    private long scanStart;
    private boolean scanning;
    /**
     * Read and written only while holding the activity's lock, so the init thread and onDestroy
     * agree on which of them tears the engine down.
     */
    private boolean destroyed;
    private boolean started;

    /**
     * Shows (1) and hides (2) the loading view on the main thread.
     */
    public static class ARHandler extends Handler {
        public View loadingView;

        /**
         * Bound to the main looper, so messages sent from any thread change the view on the UI
         * thread.
         */
        ARHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (loadingView != null) {
                // Message 1 shows the view; any other value hides it. Nothing happens while no
                // loadingView is set.
                loadingView.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts the engine with the data sets at the paths, off the main thread.
     */
    protected void loadDatasets(final String[] paths) {
        showLoading();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread because engine init blocks and is repeated until it
                // finishes.
                Vuforia.setInitParameters(ARScannerActivity.this, Vuforia.GL_20, "");
                int progress;
                do {
                    progress = Vuforia.init();
                    // A final copy, so each posted runnable reports the value from its own step.
                    final int shown = progress;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onARInitProgress(shown);
                        }
                    });
                } while (progress >= 0 && progress < 100);
                // A negative value is an init failure, and the worker stops here without starting
                // the camera or the tracker.
                if (progress < 0) {
                    return;
                }
                tracker = TrackerManager.getInstance().initTracker(ObjectTracker.getClassType());
                if (paths != null) {
                    for (String path : paths) {
                        DataSet dataSet = tracker.createDataSet();
                        // A data set that fails to load is skipped, so the remaining paths are
                        // still activated.
                        if (dataSet.load(path, DataSet.STORAGE_ABSOLUTE)) {
                            tracker.activateDataSet(dataSet);
                        }
                    }
                }
                // This block and markDestroyed share the lock. If onDestroy already ran, it saw
                // started as false and did no cleanup, so the engine is shut down here. Otherwise
                // started is set here, and onDestroy will do the stopping later.
                synchronized (ARScannerActivity.this) {
                    if (destroyed) {
                        TrackerManager.getInstance().deinitTracker(ObjectTracker.getClassType());
                        Vuforia.deinit();
                        return;
                    }
                    CameraDevice.getInstance().init(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT);
                    CameraDevice.getInstance().start();
                    tracker.start();
                    started = true;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be closing by the time this runs, so the UI is touched
                        // only if it is not.
                        if (!isFinishing()) {
                            arHandler.sendEmptyMessage(2);
                            onARStarted();
                        }
                    }
                });
            }
        }, "ar-init").start();
    }

    public void onARInitProgress(int progress) {
    }

    protected void showLoading() {
        arHandler.sendEmptyMessage(1);
    }

    /**
     * The engine runs: each frame is looked at for a recognised picture.
     */
    protected void onARStarted() {
        // The tip view is created only once, even if onARStarted is called again.
        if (scanTips == null && rootView != null) {
            scanTips = new TextView(this);
            scanTips.setTextColor(Color.WHITE);
            scanTips.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.addView(scanTips, params);
        }
        if (scanTips != null) {
            scanTips.setText("请将摄像头对准书中带AR标识的图片");
        }
        scanning = true;
        scanStart = SystemClock.uptimeMillis();
        arHandler.postDelayed(scan, SCAN_INTERVAL_MS);
    }

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            // Set to false in onDestroy, so a run that was already queued ends without reposting
            // itself.
            if (!scanning) {
                return;
            }
            // begin and end wrap reading the current frame's state. The count is the number of
            // targets recognised in that frame.
            State state = Renderer.getInstance().begin();
            int found = state.getNumTrackableResults();
            Renderer.getInstance().end();
            if (found == 0 && SystemClock.uptimeMillis() - scanStart >= NOTHING_FOUND_AFTER_MS && scanTips != null) {
                scanTips.setText("没有识别到AR图片，请对准书中带AR标识的图片");
            }
            // Reposts every time, so the check repeats every SCAN_INTERVAL_MS until onDestroy
            // stops it.
            arHandler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    @Override
    protected void onDestroy() {
        scanning = false;
        arHandler.removeCallbacks(scan);
        // True only if the init thread had already started the camera and tracker. Otherwise the
        // init thread sees destroyed and cleans up by itself.
        if (markDestroyed()) {
            tracker.stop();
            CameraDevice.getInstance().stop();
            CameraDevice.getInstance().deinit();
            TrackerManager.getInstance().deinitTracker(ObjectTracker.getClassType());
            Vuforia.deinit();
        }
        super.onDestroy();
    }

    private synchronized boolean markDestroyed() {
        destroyed = true;
        return started;
    }
}
