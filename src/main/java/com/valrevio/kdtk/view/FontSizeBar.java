package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks the font size of the items of an exercise: a bar over the sizes SIZES (sp), small "A" on
 * the left, large on the right. The delegate hears each size picked.
 */
public class FontSizeBar extends LinearLayout {

    /** The sizes to pick from, in sp. */
    public static final int[] SIZES = {14, 16, 18, 20, 22};
    /** The size a WebView's text is at 100%. */
    private static final int WEB_BASE_SIZE = 16;

    /**
     * Hears the size picked.
     */
    public interface FontSizeChangeListener {
        void onChangeSize(int fontSize);
    }

    private final SeekBar seekBar;
    private FontSizeChangeListener delegate;

    public FontSizeBar(Context context) {
        this(context, null);
    }

    public FontSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView small = new TextView(context);
        small.setText("A");
        small.setTextSize(SIZES[0]);
        addView(small);
        seekBar = new SeekBar(context);
        seekBar.setMax(SIZES.length - 1);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView large = new TextView(context);
        large.setText("A");
        large.setTextSize(SIZES[SIZES.length - 1]);
        addView(large);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && delegate != null) {
                    delegate.onChangeSize(SIZES[progress]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setDelegate(FontSizeChangeListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows fontSize as picked (the nearest of SIZES).
     */
    public void setFontSize(int fontSize) {
        int nearest = 0;
        for (int i = 1; i < SIZES.length; i++) {
            if (Math.abs(SIZES[i] - fontSize) < Math.abs(SIZES[nearest] - fontSize)) {
                nearest = i;
            }
        }
        seekBar.setProgress(nearest);
    }

    /**
     * A web page's text at fontSize (sp), as a share of its normal size.
     */
    public static void renderWebSize(WebView webView, int fontSize) {
        webView.getSettings().setTextZoom(Math.max(50, fontSize * 100 / WEB_BASE_SIZE));
    }
}
