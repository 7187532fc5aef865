/*
 * A button with a loading image that takes the place of the label while work is pending. textResId
 * remembers the last label resource so stopLoading can put it back. It defaults to join_lesson.
 * Click listeners and the enabled state are forwarded to the inner button instead of being applied
 * to this container.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valrevio.kdtk.R;

/**
 * 带有loading状态的按钮
 */
public class ButtonWithLoading extends BaseCustomView {

    private ImageView loadingView;
    private Button button;
    private int textResId;

    public ButtonWithLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ButtonWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonWithLoading(Context context) {
        super(context);
    }

    public Button getButton() {
        return button;
    }

    public void setText(int resId) {
        textResId = resId;
        button.setText(resId);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_button_with_loading, this);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        button = (Button) findViewById(R.id.btn_add);
        // This is the label that stopLoading restores if setText is never called.
        textResId = R.string.join_lesson;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        button.setOnClickListener(l);
    }
    @Override
    public void setEnabled(boolean enabled) {
        // Whether enabling or disabling, this always applies the blue selector. setEnabledGrey is
        // the variant that switches to the grey background when disabled.
        button.setEnabled(enabled);
        button.setBackgroundResource(R.drawable.selector_blue_rect_alpha_95_1);
    }

    /**
     * 设置按钮带有灰色可点击
     */
    public void setEnabledGrey(boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setBackgroundResource(R.drawable.selector_blue_rect_alpha_95_1);
        } else {
            button.setBackgroundResource(R.color.color_dd);
        }
    }

    /**
     * 开启loading
     */
    public void startLoading() {
        // The button is disabled and its text cleared while loading. The cast requires
        // iv_loading's drawable to be an AnimationDrawable.
        button.setEnabled(false);
        button.setText("");
        loadingView.setVisibility(VISIBLE);
        ((AnimationDrawable) loadingView.getDrawable()).start();
    }

    /**
     * 关闭loading
     */
    public void stopLoading() {
        // This re-enables the button even if it was disabled before loading started. The label
        // comes back from textResId.
        button.setEnabled(true);
        button.setText(textResId);
        ((AnimationDrawable) loadingView.getDrawable()).stop();
        loadingView.setVisibility(GONE);
    }

}
