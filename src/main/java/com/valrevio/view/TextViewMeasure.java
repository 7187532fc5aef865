/*
 * Stretches a TextView's measured height to fit all of its text when line calculation is turned
 * on. onMeasure lets TextView measure first. If the flag is set and a text layout exists, it
 * replaces only the height with measureTextHeight's estimate plus compound padding, and keeps the
 * measured width.
 */
package com.valrevio.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.mediator.FragmentTags;

/**
 * <ul> 修正TextView高度的View
 * <p/>
 * <li>需求内容</li>
 * <ul>
 * 按屏幕宽度减去父布局左右内边距计算文本行数，以显示内容的所有高度。
 * </ul>
 */

public class TextViewMeasure extends TextView {
    // 标记是否计算显示行数
    private boolean calMaxLine;

    /**
     * The new flag takes effect in the next measure pass; the call here only redraws.
     */
    public void setCalMaxLine(boolean calMaxLine) {
        this.calMaxLine = calMaxLine;
        this.invalidate();
    }

    public TextViewMeasure(Context context) {
        super(context);
    }

    public TextViewMeasure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewMeasure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (calMaxLine) {
            Layout layout = getLayout();
            if (layout != null) {
                // Rounding up keeps a fractional estimate from cutting off part of the last line.
                int height = (int) Math.ceil(measureTextHeight(getText().toString()))
                        + getCompoundPaddingTop() + getCompoundPaddingBottom();

                int width = getMeasuredWidth();
                setMeasuredDimension(width, height);
            }
        }
    }

    private float measureTextHeight(String text) {
        // The usable line width is the screen width, minus the parent's left and right padding,
        // minus a fixed 104 dp. The padding counts only for a RelativeLayout or LinearLayout
        // parent and is 0 otherwise.
        float eachTextMaxWidth = FragmentTags.getScreenWidth() - (getParent() instanceof RelativeLayout ? ((RelativeLayout)getParent()).getPaddingLeft() : (getParent() instanceof LinearLayout ? ((LinearLayout)getParent()).getPaddingLeft() : 0)) - (getParent() instanceof RelativeLayout ? ((RelativeLayout)getParent()).getPaddingRight() : (getParent() instanceof LinearLayout ? ((LinearLayout)getParent()).getPaddingRight() : 0)) - DensityUtil.dp2px(104);
        // The line count is the single-line text width divided by the usable width, rounded up:
        // 900 px of text over 400 px gives ceil(2.25) = 3.
        int width = (int) Math.ceil(getPaint().measureText(text) / eachTextMaxWidth);
        // Each line gets the font height (descent minus ascent) plus 15 px, so 3 lines at 40 px
        // give 3*40 + 3*15 = 165.
        return (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent) * width + width * 15;
    }
}
