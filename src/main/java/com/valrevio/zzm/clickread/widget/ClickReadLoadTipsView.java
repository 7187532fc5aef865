/*
 * Shows one of three states by toggling visibility: a no-resource text, a no-free-page purchase
 * prompt or a loading wheel. Each show method makes exactly one of the three views visible and
 * hides the others. Tapping the buy layout opens the order detail screen through
 * ClickReadDataManager. The price text is refreshed from the stored auth value each time the
 * purchase prompt appears.
 */
package com.valrevio.zzm.clickread.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;

/**
 * 点读提示View，展现加载Loading框、购买课标课程提示layout、无点读资源提示view
 *
 */
public class ClickReadLoadTipsView extends RelativeLayout {

    private Context         context ;
    /** 无点读资源提示view */
    private TextView        noResourceTips;
    /** 加载中 */
    private ProgressWheel   loadingWheel;
    /** 点读图书价格 */
    private TextView        priceText;
    /** 收费点读书提示 */
    private LinearLayout    noFreePageTips;

    public ClickReadLoadTipsView(Context context) {
        super(context);
        this.initView(context);
    }

    public ClickReadLoadTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public ClickReadLoadTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_click_read_load_tips, this, true);
        // The buy click only opens order detail; no tracking event is recorded here.
        findViewById(R.id.layout_buy_clickread_book).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickReadDataManager.getInstance().goOrderDetail(ClickReadLoadTipsView.this.context);
            }
        });
        priceText = (TextView) findViewById(R.id.tv_book_price);
        loadingWheel = (ProgressWheel) findViewById(R.id.check_is_buy_loading_progress);
        noResourceTips = (TextView) findViewById(R.id.tv_no_resource_tips);
        noFreePageTips = (LinearLayout) findViewById(R.id.layout_no_free_page_tips);
    }

    /**
     * 显示没有资源的提示
     */
    public void showNoResourceTips() {
        noFreePageTips.setVisibility(GONE);
        loadingWheel.setVisibility(GONE);
        noResourceTips.setVisibility(VISIBLE);
    }

    /**
     * 显示没有免费页面的提示
     */
    public void showNoFreePageTips() {
        noFreePageTips.setVisibility(VISIBLE);
        loadingWheel.setVisibility(GONE);
        noResourceTips.setVisibility(GONE);
        // Refreshed on every showing so the prompt reflects the current auth value.
        refreshBuyBtnText();
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        noFreePageTips.setVisibility(GONE);
        loadingWheel.setVisibility(VISIBLE);
        noResourceTips.setVisibility(GONE);
    }

    public void refreshBuyBtnText() {
        // Same rule as the buy tips view: empty or "null" values leave the text untouched, and
        // unparseable values are printed and ignored.
        if (!TextUtils.isEmpty(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal())
                && !"null".equals(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal())) {
            try {
                priceText.setText(UiUtils.fen2Yuan(Integer.valueOf(Integer.parseInt(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal()))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
