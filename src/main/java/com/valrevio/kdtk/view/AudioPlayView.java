package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A bar that plays one audio: a play/pause button, the progress (with what is buffered as the
 * second progress) and the time played of the whole. The player itself is a service; the screen
 * passes its states on (loading, prepared, update, onComplete) and hears the clicks through a
 * ControlClickListener.
 */
public class AudioPlayView extends LinearLayout {

    /**
     * Hears the bar's buttons.
     */
    public interface ControlClickListener {
        /** Play (or pause) was tapped. */
        void playClick();

        /** The bar was closed. */
        void onCloseClick();
    }

    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private ControlClickListener delegate;
    private boolean playing;
    private int duration;

    public AudioPlayView(Context context) {
        this(context, null);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.playClick();
                }
            }
        });

        seekBar = new SeekBar(context);
        LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(seekBar, barParams);
        seekBar.setEnabled(false);

        timeText = new TextView(context);
        timeText.setTextSize(12);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeText.setText(format(0) + "/" + format(0));
    }

    public void setDelegate(ControlClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * The player hears the user moving the progress.
     */
    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /** The audio is being prepared. */
    public void loading() {
        playing = false;
        playButton.setEnabled(false);
        seekBar.setEnabled(false);
    }

    /** The audio is prepared and plays; it lasts duration ms. */
    public void prepared(int duration) {
        this.duration = duration;
        playing = true;
        playButton.setEnabled(true);
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        seekBar.setEnabled(true);
        seekBar.setMax(Math.max(0, duration));
        timeText.setText(format(seekBar.getProgress()) + "/" + format(duration));
    }

    /** Played up to progress ms of duration ms. */
    public void update(int progress, int duration) {
        if (duration > 0 && duration != this.duration) {
            this.duration = duration;
            seekBar.setMax(duration);
        }
        seekBar.setProgress(progress);
        timeText.setText(format(progress) + "/" + format(this.duration));
    }

    /** Buffered up to progress ms. */
    public void updateSecondProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    /** Paused (true) or playing again (false). */
    public void setPaused(boolean paused) {
        playing = !paused;
        playButton.setImageResource(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Played to the end, or stopped: back to the start. */
    public void onComplete() {
        playing = false;
        playButton.setEnabled(true);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);
        timeText.setText(format(0) + "/" + format(duration));
    }

    /** Closes the bar (the screen stops the player). */
    public void close() {
        if (delegate != null) {
            delegate.onCloseClick();
        }
    }

    private static String format(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
