/*
 * Fills one grid cell from a FunctionItem. The item's kind picks the name and icon, and its
 * authType picks one of three price styles: priced, study card, or free. A null or unknown
 * authType falls into the free branch. The state mark is shown only for the two paid kinds, and
 * only when the item is bought.
 */
package com.valrevio.zzm.bookdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.R;

/**
 * A cell of BookDetailFunctionView's grid: icon and name of the function (book resources or
 * click-read), its price, study-card or free line, and a "bought" mark for a paid function the
 * user has.
 */
public class FunctionItemView extends BaseCustomView {

    private ImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private TextView stateView;

    public FunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunctionItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_book_detail_function_item, this);

        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        stateView = (TextView) findViewById(R.id.tv_state);
    }

    public void render(FunctionItem item) {
        if (item.isBookResource()) {
            nameView.setText(R.string.book_resource);
            iconView.setImageResource(R.drawable.ic_resource_list);
        } else {
            nameView.setText(R.string.click_read);
            iconView.setImageResource(R.drawable.ic_click_read_service);
        }
        // authType 4 is "buy it" for both a book (BOOK_AUTH_CODE_NEED_PRICE) and a click-read
        // package (CLICKREAD_AUTHTYPE_NEED_BUY).
        Integer authType = item.getAuthType();
        boolean paid = false;
        if (BookDTO.BOOK_AUTH_CODE_NEED_PRICE.equals(authType)) {
            paid = true;
            String authVal = item.getAuthVal();
            // The value is trimmed before both the check and the parse. Empty text, or text with a
            // sign, dot or letter, leaves the price blank. For example, " 1990 " becomes 1990 fen,
            // which goes through fen2Yuan and is then formatted into R.string.rmb_value.
            if (!TextUtils.isEmpty(authVal) && TextUtils.isDigitsOnly(authVal.trim())) {
                // authVal is the price in fen.
                Long fen = Long.valueOf(authVal.trim());
                UiUtils.setText(priceView, getContext().getString(R.string.rmb_value, UiUtils.fen2Yuan(fen)));
            } else {
                // Clears any price text left from an earlier render of this view.
                priceView.setText(null);
            }
            priceView.setTextColor(UiUtils.getColor(R.color.color_fa3b3b));
            // For a priced item the state text reads as bought; the study-card branch sets its own
            // text below.
            stateView.setText(R.string.bought_1);
        } else if (BookDTO.BOOK_AUTH_CODE_NEED_BOOK_AUTH.equals(authType)) {
            paid = true;
            priceView.setText(R.string.label_study_card);
            priceView.setTextColor(UiUtils.getColor(R.color.blue_a));
            stateView.setText(R.string.bound_study_card);
        } else {
            // The free branch leaves the state text as it was; the mark is hidden below anyway
            // because paid stays false.
            priceView.setText(R.string.label_price_free);
            priceView.setTextColor(UiUtils.getColor(R.color.color_01c293));
        }
        // Visibility is set in every case, so a view rendered again does not keep an earlier mark.
        stateView.setVisibility(paid && item.isBought() ? VISIBLE : GONE);
    }
}
