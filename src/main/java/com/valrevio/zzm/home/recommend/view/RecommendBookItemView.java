/*
 * Draws one book cell of a recommendation grid. initView inflates the cover, name and price views
 * once, and render fills them for a BookDTO each time the cell is shown. The cover loads through
 * ImageLoader, with the default cover as both its placeholder and its error image. The price part
 * is shown and rendered only when the caller asks for prices.
 */
package com.valrevio.zzm.home.recommend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.BookDTO;

/**
 * One book of a recommendation grid (BookRecommendView): cover, name and, when prices are shown,
 * what it costs (BuyStateView).
 */
public class RecommendBookItemView extends BaseButtonView {

    private ImageView coverImage;
    private TextView nameText;
    private BuyStateView buyStateView;

    public RecommendBookItemView(Context context) {
        super(context);
    }

    public RecommendBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendBookItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // The inflated children are added to this view itself, so they stack top to bottom.
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_recommend_book_item, this);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        nameText = (TextView) findViewById(R.id.tv_name);
        buyStateView = (BuyStateView) findViewById(R.id.view_buy_state);
    }

    public void render(BookDTO book, boolean clickRead, boolean showPrice) {
        nameText.setText(book.getName());
        ImageLoader.loadImage(getContext(), book.getThumbnails(), R.drawable.icon_book_cover_default,
                R.drawable.icon_book_cover_default, coverImage);
        // GONE rather than INVISIBLE, so a cell without a price takes no space for it. The buy
        // state is rendered only when shown, so a hidden one keeps whatever it last showed.
        if (showPrice) {
            buyStateView.setVisibility(View.VISIBLE);
            buyStateView.render(book, clickRead);
        } else {
            buyStateView.setVisibility(View.GONE);
        }
    }
}
