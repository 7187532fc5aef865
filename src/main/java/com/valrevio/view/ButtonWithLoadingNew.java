/*
 * Wrapper view holding one inner Button that shows either a label or a tinted loading animation in
 * its left drawable slot. init builds the button from the text, yt_color and textSize attributes.
 * setLoading switches between the two states: it saves the label when loading starts, restores it
 * when loading ends, and disables this outer view while loading.
 */
package com.valrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

public class ButtonWithLoadingNew extends BaseCustomView {

    private Button innerButton;
    /**
     * Label captured when loading starts; empty until then.
     */
    private String savedText = "";
    /**
     * Tint for the loading animation, white unless setColorRes changes it before the next
     * setLoading(true).
     */
    private int loadingColorRes = R.color.white;
    public ButtonWithLoadingNew(Context context) {
        super(context);
    }

    public ButtonWithLoadingNew(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public ButtonWithLoadingNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Button getButton() {
        return innerButton;
    }

    public void setColorRes(int colorRes) {
        loadingColorRes = colorRes;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {

        innerButton = new Button(context);
        if (null != attrs) {
            // Indexes 0, 1 and 2 below follow this array's order.
            int[] mAttr = new int[]{android.R.attr.text, R.attr.yt_color, android.R.attr.textSize};

            TypedArray ta = context.obtainStyledAttributes(attrs, mAttr);

            String text = ta.getString(0);
            // Missing attributes default to white text and 18dp in pixels; with no attrs at all,
            // the button keeps its own defaults.
            int textColor = ta.getColor(1, Color.WHITE);
            int textSize = ta.getDimensionPixelSize(2, DensityUtil.dpF(18));
            ta.recycle();
            innerButton.setText(text);
            innerButton.setTextColor(textColor);
            innerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // The inner button takes no clicks itself, so taps and the enabled state belong to this
        // outer view.
        innerButton.setClickable(false);
        innerButton.setBackgroundColor(Color.TRANSPARENT);
        innerButton.setGravity(Gravity.CENTER);
        // Centred, sized to its text in width and filling the height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        innerButton.setLayoutParams(params);

        addView(innerButton);
    }

    public void setTextColor(int color) {
        innerButton.setTextColor(color);
    }

    public void setText(String text) {
        innerButton.setText(text);
    }


    public void setLoading(boolean isShow) {
        // Any running animation is stopped before the state changes, so repeated calls do not
        // leave an old animation running.
        stopLoadingAnimation();
        setEnabled(!isShow);
        if (isShow) {
            // If called twice in a row, the second call saves the already-cleared, empty text.
            savedText = innerButton.getText().toString();
            innerButton.setText("");
            AnimationDrawable aDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.loading_white);
            DrawableCompat.setTint(aDrawable,FragmentTags.colorInt(loadingColorRes));
            aDrawable.setBounds(0,0, DensityUtil.dp(25),DensityUtil.dp(25));
            FragmentTags.setCompoundDrawables(innerButton, aDrawable,null,null,null);
            aDrawable.start();
        } else {
            // An empty saved text is not restored, so the button keeps whatever text it currently
            // has.
            if (!TextUtils.isEmpty(savedText)) {
                innerButton.setText(savedText);
            }
            FragmentTags.setCompoundDrawables(innerButton, null,null,null,null);
        }

    }

    /**
     * Checks only the left slot, where setLoading puts the animation; any other drawable type
     * there makes the cast throw.
     */
    private void stopLoadingAnimation() {
        AnimationDrawable aDrawable = (AnimationDrawable) innerButton.getCompoundDrawables()[0];
        if (null != aDrawable) {
            aDrawable.stop();
        }
    }
}
