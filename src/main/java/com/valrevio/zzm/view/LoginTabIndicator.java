/*
 * Builds a vertical header with a register tab and a login tab, inflated from
 * view_login_tab_indicator, plus a 2dp coloured line that marks the selected tab. There is only
 * one line view. moveIndicator takes it off its current parent and adds it to the parent of the
 * tab that was tapped. Its RelativeLayout params position it there, so each tab's parent is
 * expected to be a RelativeLayout. The login tab starts selected. A click moves the line and then
 * calls the delegate's matching method.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.zzm.R;

public class LoginTabIndicator extends LinearLayout implements View.OnClickListener {
    private TextView tvRegister;
    private TextView tvLogin;

    private View indicatorLine;

    private TabClickListener delegate;

    public TabClickListener getDelegate() {
        return delegate;
    }

    public void setDelegate(TabClickListener delegate) {
        this.delegate = delegate;
    }

    public LoginTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LoginTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginTabIndicator(Context context) {
        super(context);
        initView(context);
    }

    /**
     * A view can have only one parent, so the line is removed first; without this, addView would
     * throw IllegalStateException on every move after the first.
     */
    private void moveIndicator(TextView tab) {
        if (indicatorLine.getParent() != null) {
            ((ViewGroup) indicatorLine.getParent()).removeView(indicatorLine);
        }
        ((ViewGroup) tab.getParent()).addView(indicatorLine);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View.inflate(context, R.layout.view_login_tab_indicator, this);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        indicatorLine = new View(context);
        indicatorLine.setId(R.id.line);
        // The line is 80dp wide and 2dp tall, pinned to the bottom centre of the tab's parent;
        // these rules only work if that parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dipToPixels(getResources(), 80),
                DisplayUtil.dipToPixels(getResources(), 2));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLine.setLayoutParams(params);
        indicatorLine.setBackgroundColor(0xff00a0e9);
        // The initial selection goes straight to the login tab and does not notify any delegate,
        // since none can be set yet.
        moveIndicator(tvLogin);
    }

    @Override
    public void onClick(View arg0) {
        // With no delegate set, taps do nothing at all; even the line stays where it is.
        if (delegate != null) {
            switch (arg0.getId()) {
                case R.id.tvRegister:
                    moveIndicator(tvRegister);
                    delegate.onRegTabClick();
                    break;
                case R.id.tvLogin:
                    moveIndicator(tvLogin);
                    delegate.onLoginTabClick();
                    break;
            }
        }
    }

    /**
     * Callbacks for tab taps; each one fires after the indicator line has already moved.
     */
    public interface TabClickListener {
        public void onLoginTabClick();

        public void onRegTabClick();
    }
}
