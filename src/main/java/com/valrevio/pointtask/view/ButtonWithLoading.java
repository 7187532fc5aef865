/*
 * Wraps a button and an animated loading image in one compound view, so a caller can swap the
 * label for a spinner while an operation runs and restore it afterwards. initView inflates the
 * layout and binds both children. Click and enabled calls are forwarded to the inner button rather
 * than applied to this container. startLoading saves the current label in lastText, and
 * stopLoading puts it back unless the one-argument overload supplies a replacement first.
 */
package com.valrevio.pointtask.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;

import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.pointtask.R;

public class ButtonWithLoading extends BaseCustomView {
    private ImageView       loadingView;
    private Button          button;

    /**
     * Holds the label to show again when loading ends; starts empty, so stopLoading() before any
     * startLoading() blanks the button.
     */
    private String          lastText = "";

    public ButtonWithLoading(Context context) {
        super(context);
    }

    public ButtonWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonWithLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Button getButton() {
        return button;
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_button_with_loading_point, this);
        this.loadingView = (ImageView) findViewById(R.id.iv_loading);
        this.button = (Button) findViewById(R.id.btn_operate);
    }

    public void render(int stringRes) {
        this.button.setText(stringRes);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.button.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.button.setEnabled(enabled);
    }

    public void startLoading() {
        this.button.setEnabled(false);
        // The label is saved before it is cleared, so the no-argument stopLoading() can restore
        // it.
        this.lastText = this.button.getText().toString();
        this.button.setText("");
        // The image's drawable is cast to AnimationDrawable when loading starts and stops, so the
        // layout must supply an animation list there.
        this.loadingView.setVisibility(VISIBLE);
        ((AnimationDrawable) this.loadingView.getDrawable()).start();
    }

    public void stopLoading(String text) {
        // Overwrites the saved label, so the button shows this text instead of the one it had
        // before loading.
        this.lastText = text;
        stopLoading();
    }

    public void stopLoading() {
        this.button.setEnabled(true);
        this.button.setText(lastText);
        ((AnimationDrawable) this.loadingView.getDrawable()).stop();
        this.loadingView.setVisibility(GONE);
    }
}
