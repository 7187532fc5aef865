/*
 * Shows one of three states in a single view: an animated loading indicator, a text message, or an
 * error state with an icon and a tip line. Each show method first calls stopAnimation, which only
 * looks at the result text's left drawable, the slot where showLoading puts the animation.
 * colorRes is read only when showLoading or showErrorState runs, so setColorRes must come before
 * those calls to change the tint. The view starts hidden after initView.
 */
package com.valrevio.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

/**
 * loading 状态和 tip
 */
public class LoadingResultView extends BaseCustomView {
    /**
     * Colour resource used to tint the loading and error icons and, in the error state, the text
     * colours.
     */
    private int colorRes = R.color.white;

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    private TextView resultView;

    private TextView tipView;

    public LoadingResultView(Context context) {
        super(context);
    }

    public LoadingResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_loading_result, this);
        resultView = (TextView) findViewById(R.id.tv_result);
        tipView = (TextView) findViewById(R.id.tv_tip);
        // Hidden until one of the show methods is called.
        this.setVisibility(GONE);
    }

    public void showLoading(boolean isShow) {
        // Stops the previous animation before a new drawable replaces it or the view hides.
        stopAnimation();
        if (isShow) {
            this.setVisibility(VISIBLE);
            AnimationDrawable aDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(),
                    R.drawable.loading_white);

            DrawableCompat.setTint(aDrawable, FragmentTags.getColor(colorRes));

            // A 25 dp square; the drawable is drawn at these bounds.
            aDrawable.setBounds(0, 0, DensityUtil.dp2px(25), DensityUtil.dp2px(25));
            FragmentTags.setCompoundDrawables(resultView, aDrawable, null, null, null);
            aDrawable.start();
        } else {
            this.setVisibility(GONE);
        }
        // Reached in both branches, so the tip and text are cleared whether loading is shown or
        // hidden.
        tipView.setVisibility(GONE);
        resultView.setText("");
        resultView.setCompoundDrawablePadding(0);
    }


    public void showText(String text) {
        stopAnimation();
        // Clears any loading or error icon so only the text remains.
        FragmentTags.setCompoundDrawableRes(resultView, 0, 0, 0, 0);
        this.setVisibility(VISIBLE);
        resultView.setText(text);
        resultView.setCompoundDrawablePadding(DensityUtil.dp2px(20));
        // Disabled while a message shows; showErrorState sets it back to enabled.
        setEnabled(false);
    }

    public void showErrorState(final int count) {
        stopAnimation();
        // Only a count of 0 shows the error; for example, count 3 hides the view, and the only
        // other change is that the view becomes enabled.
        setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        if (count == 0) {
            resultView.setText("加载失败");
            resultView.setCompoundDrawablePadding(DensityUtil.dp2px(20));
            resultView.setTextColor(FragmentTags.getColor(colorRes));

            Drawable drawable = FragmentTags.getDrawable(R.drawable.ic_network_error);

            DrawableCompat.setTint(drawable, FragmentTags.getColor(colorRes));
            drawable.setBounds(0, 0, DensityUtil.dp2px(50), DensityUtil.dp2px(50));
            // The icon goes in the second position, not the left slot that stopAnimation checks.
            FragmentTags.setCompoundDrawables(resultView, null, drawable, null, null);
            tipView.setVisibility(VISIBLE);
            tipView.setTextColor(FragmentTags.getColor(colorRes));
        }
        setEnabled(true);
    }

    private void stopAnimation() {
        // Index 0 is the left compound drawable, where showLoading places the animation.
        Drawable aDrawable = resultView.getCompoundDrawables()[0];
        if (aDrawable != null && aDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) aDrawable).stop();
        }
    }
}
