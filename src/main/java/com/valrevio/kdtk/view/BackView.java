/*
 * A title bar with a back image and a title text. It is inflated from the layout returned by
 * getLayoutId, so a subclass can supply another layout that uses the same ids. A tap on the back
 * image calls goBack, which passes the press to the hosting activity's onBackPressed.
 */
package com.valrevio.kdtk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;

public class BackView extends RelativeLayout {
    private ImageView backButton;
	private TextView titleText;

    public BackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BackView(Context context) {
        super(context);
        initView(context);
    }

    protected void initView(Context context) {
        inflate(context, getLayoutId(), this);
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleText = (TextView) findViewById(R.id.tvTitle);
        // The back image is optional. A layout without ivBack gets no back handling.
        if (backButton!=null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    /**
     * This casts the context to Activity, so the view must be created with an Activity context.
     */
    protected void goBack(){
        ((Activity)(getContext())).onBackPressed();

    }

	protected int getLayoutId() {
		return R.layout.view_back;
	}

	public void render(CharSequence title) {
        // The layout must contain tvTitle, or this call fails.
        titleText.setText(title);
	}
}
