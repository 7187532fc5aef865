/*
 * Shows one row of a book's value-added services, either click-read or book resources, with a
 * name, icon, price label and purchase state. Each render overload sets the row's kind and records
 * it in bookResource. Both overloads pass the auth type and value to renderAuth, which picks the
 * price text, its color and the state text. Whether the state and the divider are visible is set
 * separately by renderState and setDivider.
 */
package com.valrevio.zzm.home.bookshelf.book.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;

/**
 * 课本增值服务列表项
 */
public class BookServiceListItem extends BaseControlView {

    private View dividerView;
    private TextView nameView;
    private TextView priceView;
    private TextView stateView;
    private ImageView iconView;
    // 是否为课本资源
    private boolean bookResource;

    public boolean isBookResource() {
        return bookResource;
    }

    public BookServiceListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookServiceListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookServiceListItem(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        setId(R.id.view_resource_item);
        setBackgroundResource(R.drawable.selector_listview_item_white);
        inflate(context, R.layout.view_book_service_list_item, this);

        dividerView = findViewById(R.id.view_divider);
        nameView = (TextView) findViewById(R.id.tv_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        stateView = (TextView) findViewById(R.id.tv_state);
        iconView = (ImageView) findViewById(R.id.iv_icon);
    }

    public void render(ClickReadDTO clickReadDTO) {
        nameView.setText(R.string.click_read);
        iconView.setImageResource(R.drawable.ic_click_read_service);
        renderAuth(clickReadDTO.getAuthType(), clickReadDTO.getAuthVal());
        bookResource = false;
    }

    public void render(BookDTO bookDTO) {
        nameView.setText(R.string.book_resource);
        iconView.setImageResource(R.drawable.ic_resource_list);
        renderAuth(bookDTO.getAuthType(), bookDTO.getAuthVal());
        bookResource = true;
    }

    /**
     * Paid items parse authVal as a whole number of fen, so a non-numeric value throws
     * NumberFormatException. An empty value keeps the previous price text but still turns it red.
     * The free branch leaves the state text from any earlier render.
     */
    private void renderAuth(Integer authType, String authVal) {
        if (BookDTO.BOOK_AUTH_CODE_NEED_PRICE.equals(authType)) {
            if (!TextUtils.isEmpty(authVal)) {
                Long fen = Long.valueOf(authVal);
                UiUtils.setText(priceView, getContext().getString(R.string.rmb_value, UiUtils.fen2Yuan(fen)));
            }
            priceView.setTextColor(UiUtils.getColor(R.color.color_fa3b3b));
            stateView.setText(R.string.bought_1);
        } else if (BookDTO.BOOK_AUTH_CODE_NEED_BOOK_AUTH.equals(authType)) {
            priceView.setText(R.string.label_study_card);
            priceView.setTextColor(UiUtils.getColor(R.color.blue_a));
            stateView.setText(R.string.bound_study_card);
        } else {
            priceView.setText(R.string.label_price_free);
            priceView.setTextColor(UiUtils.getColor(R.color.color_01c293));
        }
    }

    /**
     * Only toggles visibility, so the state text shown is whatever renderAuth last set.
     */
    public void renderState(boolean isBought) {
        stateView.setVisibility(isBought ? VISIBLE : GONE);
    }

    public void setDivider(boolean cellDivider) {
        dividerView.setVisibility(cellDivider ? VISIBLE : GONE);
    }
}
