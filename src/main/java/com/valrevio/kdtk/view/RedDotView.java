package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.valrevio.kdtk.util.DensityUtil;

/**
 * Wraps a view (a tab) and puts a small red dot over its top right, e.g. to tell of something new
 * behind the tab. Taps go to the wrapper, and setChecked() reaches a checkable wrapped view.
 */
public class RedDotView extends FrameLayout {

    private static final int RED = 0xFFFA3B3B;

    private View contentView;
    private View dotView;

    public RedDotView(Context context) {
        super(context);
        init(context);
    }

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RedDotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        dotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(RED);
        dotView.setBackgroundDrawable(dot);
        int size = DensityUtil.dp2px(8);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Right of the middle, over the top right of a centred icon.
        params.leftMargin = DensityUtil.dp2px(24);
        params.topMargin = DensityUtil.dp2px(4);
        dotView.setLayoutParams(params);
        dotView.setVisibility(GONE);
        addView(dotView);
    }

    /**
     * Puts the view inside this one, under the dot.
     */
    public void renderRedDot(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentView = view;
        // The wrapper takes the taps, so the wrapped view must not keep them.
        view.setClickable(false);
        view.setFocusable(false);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public void showRedDot() {
        dotView.setVisibility(VISIBLE);
    }

    public void dismissRedDot() {
        dotView.setVisibility(GONE);
    }

    public boolean isRedDotShown() {
        return dotView.getVisibility() == VISIBLE;
    }

    public void setChecked(boolean checked) {
        if (contentView instanceof Checkable) {
            ((Checkable) contentView).setChecked(checked);
        }
    }
}
