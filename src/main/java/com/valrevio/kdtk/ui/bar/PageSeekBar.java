/*
 * Keeps a page counter in step with a seek bar. render() sets the page count, clamps the bar's
 * range and position to it, and redraws the counter. The bar's progress-change callback redraws
 * the counter on every move, both while dragging and when render() sets the position. The listener
 * is told only on release. total is set before setProgress so that a callback fired from inside
 * render() already formats with the new count.
 */
package com.valrevio.kdtk.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Jumps among many pages: a bar over the pages and the page it stands on ("12/80"). The
 * listener hears the page (from 0) when the user lets the bar go.
 */
public class PageSeekBar extends LinearLayout {

    /**
     * Hears the page picked.
     */
    public interface PageChangeListener {
        void onPageChange(int page);
    }

    private final SeekBar seekBar;
    private final TextView pageText;
    private PageChangeListener listener;
    private int total;

    public PageSeekBar(Context context) {
        this(context, null);
    }

    public PageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, rounded; for example, density 2.0 gives 24 px on every side.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        seekBar = new SeekBar(context);
        // A width of 0 with weight 1 lets the bar take all the width the counter text leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        pageText = new TextView(context);
        addView(pageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The counter follows the thumb during a drag, but the listener is not told until
                // onStopTrackingTouch.
                showPage(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onPageChange(bar.getProgress());
                }
            }
        });
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stands on page current (from 0) of total pages.
     */
    public void render(int current, int total) {
        this.total = total;
        // For a range of pages 0 to total-1: total 80 gives max 79, and total 0 or less gives max
        // 0.
        seekBar.setMax(Math.max(0, total - 1));
        // Clamped into range: current 100 of total 80 gives progress 79 ("80/80"), and current -3
        // gives 0 ("1/80").
        seekBar.setProgress(Math.max(0, Math.min(current, total - 1)));
        // Called directly because setProgress with an unchanged value fires no callback, and the
        // count may still have changed.
        showPage(seekBar.getProgress());
    }

    private void showPage(int page) {
        // total 0 shows "0/0" rather than "1/0".
        pageText.setText(String.format(Locale.CHINA, "%d/%d", total == 0 ? 0 : page + 1, total));
    }
}
