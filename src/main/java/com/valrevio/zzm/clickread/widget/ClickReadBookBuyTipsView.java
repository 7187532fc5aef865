/*
 * Inflates a purchase tips layout whose buy area records a click event with the click-read id and
 * opens the order detail screen. refreshBuyBtnText fills the price text from the auth value held
 * by ClickReadDataManager.
 */
package com.valrevio.zzm.clickread.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;

/**
 * 点读出现的购买tips
 *
 */
public class ClickReadBookBuyTipsView extends LinearLayout {

    private Context     context;
    private TextView    priceText;

    public ClickReadBookBuyTipsView(Context context) {
        super(context);
        this.initView(context);
    }

    public ClickReadBookBuyTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_click_read_buy_tips, this, true);
        priceText = (TextView) findViewById(R.id.tv_book_price);
        // The stored context, not the view, is passed to goOrderDetail.
        findViewById(R.id.layout_buy_clickread_book).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_SHIDU_BUY, ClickReadDataManager.getInstance().getClickReadDTO().getId(), "");
                ClickReadDataManager.getInstance().goOrderDetail(ClickReadBookBuyTipsView.this.context);
            }
        });
    }

    public void refreshBuyBtnText() {
        // Skipped when the auth value is empty or the literal text "null".
        if (!TextUtils.isEmpty(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal())
                && !"null".equals(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal())) {
            try {
                // For example, "1990" parses to 1990 and goes through UiUtils.fen2Yuan.
                // Non-numeric text throws NumberFormatException, which is printed, and the
                // previous price stays.
                priceText.setText(UiUtils.fen2Yuan(Integer.valueOf(Integer.parseInt(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal()))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
