/*
 * Wraps a submit button and a progress view so a caller can switch between them while a submission
 * runs. Click listeners set on this view go to the button alone, and setLoading keeps exactly one
 * of the two visible.
 */
package com.valrevio.lesson.comment.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.lesson.R;

public class SubmitWithLoading extends BaseCustomView {
    private Button submitButton;
    private View progressView;

    public SubmitWithLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubmitWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubmitWithLoading(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_submit_with_loading, this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        progressView = findViewById(R.id.view_progress);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        submitButton.setOnClickListener(l);
    }

    /**
     * While loading, the button is GONE rather than merely hidden, so it takes no clicks and
     * cannot fire a second submit until setLoading(false) restores it.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressView.setVisibility(VISIBLE);
            submitButton.setVisibility(GONE);
        } else {
            progressView.setVisibility(GONE);
            submitButton.setVisibility(VISIBLE);
        }
    }


}
