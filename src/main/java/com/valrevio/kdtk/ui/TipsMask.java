package com.valrevio.kdtk.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the screen with a tip placed below the view it is about; a tap anywhere takes
 * it away.
 */
public class TipsMask extends FrameLayout {

    private final Activity activity;
    private int marginLeft;
    private int marginTop;

    public TipsMask(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0x99000000);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(TipsMask.this);
            }
        });
    }

    /**
     * The tip's distance from the anchor's left edge and below its bottom edge (px).
     */
    public void setTipsViewMargin(int left, int top) {
        marginLeft = left;
        marginTop = top;
    }

    public void show(final View anchor, final View tips) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        post(new Runnable() {
            @Override
            public void run() {
                int[] at = new int[2];
                int[] own = new int[2];
                anchor.getLocationInWindow(at);
                getLocationInWindow(own);
                LayoutParams params = (LayoutParams) tips.getLayoutParams();
                params.leftMargin = Math.max(0, Math.min(at[0] - own[0] + marginLeft, getWidth() - tips.getWidth()));
                params.topMargin = at[1] - own[1] + anchor.getHeight() + marginTop;
                tips.setLayoutParams(params);
            }
        });
    }
}
