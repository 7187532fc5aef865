/*
 * Title bar for the book detail page, whose background fades in from transparent white toward the
 * cover color as the page scrolls. calMaxHeightColorBg must run first to set fadeThreshold from
 * the header height and the measured book name height; until then adjustTitleBgAlpha does nothing.
 * The bar also shows or hides a red point on the more button based on RedPointManager. It switches
 * between an opaque white error style with a divider and a transparent style with white icons.
 */
package com.valrevio.zzm.bookdetail.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.R;

import java.util.HashMap;

/**
 * 详情页标题栏
 */

public class BookDetailTitleBar extends BaseCustomView {

    /**
     * Scroll distance over which the color blends fully from white to thumbColor; it is separate
     * from fadeThreshold, which drives alpha.
     */
    private static final float TITLE_FADE_DISTANCE = DensityUtil.dp2px(209);

    private ArgbEvaluator colorEvaluator;
    /**
     * Stays 0 until calMaxHeightColorBg runs, which keeps adjustTitleBgAlpha inactive.
     */
    private float fadeThreshold;

    private View rootView;
    private TextView titleView;
    private View redPointView;
    private View dividerView;

    private ImageButton backButton;
    private ImageButton moreButton;

    public BookDetailTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookDetailTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_book_detail_title_bar, this);

        rootView = findViewById(R.id.view_root);
        titleView = (TextView) findViewById(R.id.tv_title);
        redPointView = findViewById(R.id.v_red_point);
        dividerView = findViewById(R.id.view_divider);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        moreButton = (ImageButton) findViewById(R.id.ib_more);

        colorEvaluator = new ArgbEvaluator();
    }

    /**
     * 标题栏背景逐渐显示
     * 透明度计算
     */
    public void adjustTitleBgAlpha(int scrollY, String bookName, int thumbColor) {
        if (fadeThreshold > 0) {
            //颜色渐入
            int alpha = (int) Math.min(Math.max((scrollY * 255) / fadeThreshold, 0), 255);

            float fraction = Math.min(scrollY / TITLE_FADE_DISTANCE, 1f);
            int gradientColor = (int) colorEvaluator.evaluate(fraction, Color.WHITE, thumbColor);

            int argbColor = Color.argb(alpha, Color.red(gradientColor), Color.green(gradientColor), Color.blue(gradientColor));
            rootView.setBackgroundColor(argbColor);
            UiUtils.setText(titleView, scrollY >= fadeThreshold ? bookName : null);
        }
    }

    /**
     * 动态计算标题栏颜色变化的阈值
     */
    public void calMaxHeightColorBg(String bookName, TextView tvBookName) {
        int headerHeight = DensityUtil.dp2px(234);
        int titleHeight = DensityUtil.dp2px(48);

        // Base value 234 - 48 = 186dp. With a name, its measured height, using screen width minus
        // 35dp per side, plus 20dp is added; for example a 30dp-tall name gives 236dp.
        fadeThreshold = headerHeight - titleHeight;

        // 判断当前书籍名字是否为空
        if (!TextUtils.isEmpty(bookName)) {
            int bookNameMargin = DensityUtil.dp2px(20);
            int bookNameWidth = UiUtils.getScreenWidth() - DensityUtil.dp2px(35) * 2;
            int bookNameHeight = UiUtils.getTextViewHeight(tvBookName, bookName, bookNameWidth, 10);

            fadeThreshold = headerHeight - titleHeight + bookNameHeight + bookNameMargin;
        }
    }

    public void showOrHideRedPoint(Long bookId) {
        // 显示小红点
        HashMap<String, String> data = new HashMap<>();
        // A null bookId becomes the text "null" through String.valueOf. The point is looked up by
        // the key "bookDetailMenuMore", the current user id and this book id, and shown when the
        // count is above 0.
        data.put("bookId", String.valueOf(bookId));
        int count = RedPointManager.getInstance().showRedPoint("bookDetailMenuMore", UserManager.getInstance().getUserId(), data);
        if (count > 0) {
            redPointView.setVisibility(VISIBLE);
        } else {
            redPointView.setVisibility(GONE);
        }
    }

    /**
     * Hides the point in this view only; RedPointManager is not called.
     */
    public void dismissRedPoint() {
        redPointView.setVisibility(GONE);
    }

    public void renderNormalOrError(boolean error) {
        if (error) {
            rootView.setBackgroundColor(Color.WHITE);
            dividerView.setVisibility(VISIBLE);
            backButton.setImageResource(R.drawable.button_back);
            moreButton.setImageResource(R.drawable.ic_more_dot_land);
        } else {
            // A later adjustTitleBgAlpha call replaces this transparent background as the page
            // scrolls.
            rootView.setBackgroundColor(Color.TRANSPARENT);
            dividerView.setVisibility(GONE);
            backButton.setImageResource(R.drawable.button_back_white);
            moreButton.setImageResource(R.drawable.ic_more_dot_1);
        }
    }
}
