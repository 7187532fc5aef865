package com.valrevio.kdtk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down on the button that asks for an SMS code: while it runs the button is disabled and
 * shows the seconds left; when it ends, or is cancelled or reset, the button gets its text back
 * and can be pressed again.
 */
public class SmsCountDownTimer {

    private static final long TICK_MS = 1000;

    private final TextView button;
    private final int seconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence originalText;
    private int left;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            left--;
            if (left <= 0) {
                reset();
            } else {
                showLeft();
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * seconds: how long the button stays disabled.
     */
    public SmsCountDownTimer(TextView button, int seconds) {
        this.button = button;
        this.seconds = seconds;
    }

    public void start() {
        handler.removeCallbacks(tick);
        if (!running) {
            originalText = button.getText();
        }
        running = true;
        left = seconds;
        button.setEnabled(false);
        showLeft();
        handler.postDelayed(tick, TICK_MS);
    }

    private void showLeft() {
        button.setText(String.format(Locale.US, "%ds", left));
    }

    /**
     * Stops counting and gives the button back.
     */
    public void cancel() {
        reset();
    }

    /**
     * Gives the button its text back and enables it; counting stops.
     */
    public void reset() {
        handler.removeCallbacks(tick);
        if (running) {
            running = false;
            button.setText(originalText);
        }
        button.setEnabled(true);
    }
}
