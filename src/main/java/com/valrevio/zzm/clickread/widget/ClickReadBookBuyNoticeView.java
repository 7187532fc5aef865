/*
 * A LinearLayout that inflates a purchase notice whose button opens the order detail screen as a
 * click-read buy. Both the button label and the click action read the current DTO from the
 * ClickReadDataManager singleton at the time they run, rather than a copy held by this view.
 */
package com.valrevio.zzm.clickread.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.kdtk.util.OrderNavigationUtil;
import com.valrevio.zzm.R;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;

/**
 * 点读书购买提示视图
 */

public class ClickReadBookBuyNoticeView extends LinearLayout {

    private Button buyButton;
    /**
     * Kept from initView to format the price string and to start navigation on click.
     */
    private Context context;

    public ClickReadBookBuyNoticeView(Context context) {
        super(context);
        initView(context);
    }

    public ClickReadBookBuyNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // Attaching to this view puts the inflated children inside it, so findViewById on the next
        // line can reach the button.
        LayoutInflater.from(context).inflate(R.layout.view_click_read_buy_notice, this, true);
        buyButton = (Button) findViewById(R.id.btn_buy_clickread_book);

        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderDetail();
            }
        });
    }

    private void openOrderDetail() {
        // With no DTO loaded, the click does nothing.
        if (ClickReadDataManager.getInstance().getClickReadDTO() != null) {

            ClickReadDTO clickReadDTO = ClickReadDataManager.getInstance().getClickReadDTO();
            OrderNavigationUtil.toOrderDetailActivity(context, clickReadDTO.getId(), UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD);
        }

    }

    public void setClickReadDTO(ClickReadDTO clickReadDTO) {
        // The argument is not read. The price comes from ClickReadDataManager's DTO, which must be
        // non-null here. Empty or literal "null" authVal leaves the text unchanged.
        if (!TextUtils.isEmpty(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal()) && !"null".equals(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal())) {
            // A non-integer authVal such as "12.5" throws NumberFormatException, which is caught
            // here, and the label keeps its text.
            try {
                // authVal counts hundredths. Multiplying by 1.0 prevents integer division, so
                // "1990" becomes 19.9.
                float point = (float) (Integer.parseInt(ClickReadDataManager.getInstance().getClickReadDTO().getAuthVal()) * 1.0 / 100D);
                buyButton.setText(String.format(context.getString(R.string.buy_and_pay), point));
            } catch (NumberFormatException e) {
            }

        }
    }
}
