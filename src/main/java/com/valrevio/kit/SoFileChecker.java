package com.valrevio.kit;

import android.os.Handler;
import android.os.Looper;

/**
 * Checks, off the main thread, that an engine with a native library can be loaded (its entry class
 * loads the library when it is first loaded), and tells the listener on the main thread.
 */
public class SoFileChecker {

    public interface OnCheckListener {
        void onCheckedSoSucceeded();

        void onCheckedSoFailed();
    }

    /**
     * The engine to check: its entry class.
     */
    public static class Params {
        final String engineClass;

        public Params(String engineClass) {
            this.engineClass = engineClass;
        }
    }

    private final Params params;
    private final OnCheckListener listener;

    public SoFileChecker(Params params, OnCheckListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void checkSoFile() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loaded;
                try {
                    Class.forName(params.engineClass, true, SoFileChecker.class.getClassLoader());
                    loaded = true;
                } catch (ClassNotFoundException e) {
                    loaded = false;
                } catch (LinkageError e) {
                    loaded = false;
                }
                final boolean succeeded = loaded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            listener.onCheckedSoSucceeded();
                        } else {
                            listener.onCheckedSoFailed();
                        }
                    }
                });
            }
        }, "so-check").start();
    }
}
