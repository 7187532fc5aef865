package com.valrevio.kdtk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;

/**
 * The menu that slides in from the right at the end of an exercise: its title, "do it again"
 * (from favourites, mistakes or notes: back to the first item; else a new paper like it) and
 * "back".
 */
public class SlidingRightView extends LinearLayout {

    /**
     * Hears the menu's two actions.
     */
    public interface SlidingRightViewDelegate {
        void onClickDo();

        void onClickBack();
    }

    private SlidingRightViewDelegate delegate;

    public SlidingRightView(Context context) {
        super(context);
    }

    public SlidingRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.tv_do_again).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickDo();
                }
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickBack();
                }
            }
        });
    }

    public void setDelegate(SlidingRightViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The exercise's title; from is where it was opened from (4 favourites, 5 mistakes, 9 notes
     * browse the items again, the others make a new paper).
     */
    public void setText(String title, int from) {
        ((TextView) findViewById(R.id.tv_sliding_title)).setText(title == null ? "" : title);
        boolean browse = from == 4 || from == 5 || from == 9;
        ((TextView) findViewById(R.id.tv_do_again)).setText(browse ? "从头再看一遍" : "再做一套");
    }
}
