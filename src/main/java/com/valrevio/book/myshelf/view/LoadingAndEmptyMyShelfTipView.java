/*
 * Switches a shelf placeholder between a loading spinner and an empty-state tip with a "look
 * around" link, and hides itself otherwise. At inflation it moves the tip down to a 24dp top
 * margin on devices with a navigation bar or a density below 2. On a density below 2 it also gives
 * the tip a 130 by 110dp top drawable. When showing, setLoading and setEmpty each set every child
 * visibility they need, so either can follow the other.
 */
package com.valrevio.book.myshelf.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.book.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.util.ScreenUtil;

/**
 * 书架加载中与空数据提示
 */
public class LoadingAndEmptyMyShelfTipView extends BaseCustomView {
    private TextView tipText;
    private View progressView;
    private TextView lookAroundView;

    public LoadingAndEmptyMyShelfTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadingAndEmptyMyShelfTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingAndEmptyMyShelfTipView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_loading_and_empty_my_shelf, this);
        tipText = (TextView) findViewById(R.id.tv_tip);
        lookAroundView = (TextView) findViewById(R.id.view_look_around);
        progressView = findViewById(R.id.view_progress);
        int bottomNavHeight = ScreenUtil.getNavigationBarHeight(AndroidBase.getBaseContext());
        // Example: density 1.5 with no navigation bar still takes this branch, while density 3
        // takes it only when the bar height is positive.
        if (bottomNavHeight > 0 || FragmentTags.getDisplayMetrics().density < 2) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dp2px(24);
            tipText.setLayoutParams(layoutParams);
        }
        if (FragmentTags.getDisplayMetrics().density < 2) {
            Drawable topDrawable = FragmentTags.getDrawable(R.drawable.buy_empty_resources);
            // setCompoundDrawables draws with the bounds already set on the drawable, so they must
            // be set before the call.
            topDrawable.setBounds(0, 0, DensityUtil.dp2px(130), DensityUtil.dp2px(110));
            tipText.setCompoundDrawables(null, topDrawable, null, null);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Only the "look around" link receives clicks, not the whole view.
        findViewById(R.id.view_look_around).setOnClickListener(listener);
    }

    public void setLoading(boolean isShow) {
        if (isShow) {
            setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            lookAroundView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            // Hiding leaves the tip and link visibility as they were; the next show call sets them
            // again.
            setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
    }

    public void setEmpty(boolean isShow) {
        if (isShow) {
            setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            lookAroundView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            // The spinner's visibility is left as it was, which has no effect while the whole view
            // is gone.
            setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            lookAroundView.setVisibility(View.GONE);
        }
    }

}
