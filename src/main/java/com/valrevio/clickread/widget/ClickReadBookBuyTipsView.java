/*
 * Shows a buy prompt with the price of the current click-read book. Tapping the buy area logs a
 * click event with the book id, then hands off to the manager's buy flow. The price text changes
 * only when updatePrice is called.
 */
package com.valrevio.clickread.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.clickread.R;
import com.valrevio.clickread.manager.ClickReadManager;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.mediator.FragmentTags;

public class ClickReadBookBuyTipsView extends LinearLayout {

    private Context context;

    private TextView priceView;

    public ClickReadBookBuyTipsView(Context context) {
        super(context);
        init(context);
    }

    public ClickReadBookBuyTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_click_read_buy_tips, this, true);

        priceView = (TextView) findViewById(R.id.tv_book_price);

        findViewById(R.id.layout_buy_clickread_book).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event uses the manager's current book id, so a book must be loaded in the
                // manager before the buy area is tapped.
                EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREAD_SHIDU_BUY,
                        ClickReadManager.getInstance().getClickRead().getId(), "");
                ClickReadManager.getInstance().buy(ClickReadBookBuyTipsView.this.context);
            }
        });
    }

    public void updatePrice() {
        // The price comes from the book's auth value, parsed as an integer and formatted. An empty
        // value, the literal text "null" or a non-numeric value leaves the previous price text in
        // place.
        if (!TextUtils.isEmpty(ClickReadManager.getInstance().getClickRead().getAuthVal()) &&
                !"null".equals(ClickReadManager.getInstance().getClickRead().getAuthVal())) {
            try {
                priceView.setText(FragmentTags.formatPrice(Integer.parseInt(ClickReadManager.getInstance().getClickRead().getAuthVal())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
