/*
 * Bottom bar of the catalog, in one of two modes: a buy or bind-card prompt, or a "continue
 * studying" row with a close button. Each render method switches the bar visible and toggles the
 * rows for its mode, and clicks are passed to one shared listener that tells the views apart by
 * id.
 */
package com.valrevio.zzm.home.bookshelf.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;

public class BookCatalogBottomView extends BaseControlView {

    /**
     * priceText and bindCardText belong to the buy row; lastStudyText belongs to the continue row.
     */
    private TextView lastStudyText, priceText, bindCardText;
    private ImageButton closeButton;
    private View lastStudyView, buyView, dividerView, priceIcon;

    public BookCatalogBottomView(Context context) {
        super(context);
    }

    public BookCatalogBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCatalogBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_book_catalog_bottom, this);
        dividerView = findViewById(R.id.view_divider);
        priceText = (TextView) findViewById(R.id.tv_book_price);
        bindCardText = (TextView) findViewById(R.id.tv_buy);
        lastStudyText = (TextView) findViewById(R.id.tv_last_study);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        buyView = findViewById(R.id.view_buy);
        lastStudyView = findViewById(R.id.view_last_study);
        priceIcon = findViewById(R.id.iv_money);
        // Hidden until a render method shows it.
        setVisibility(View.GONE);
    }

    public void renderBuy(Integer price) {
        setVisibility(View.VISIBLE);
        lastStudyView.setVisibility(View.GONE);
        dividerView.setVisibility(View.VISIBLE);
        buyView.setVisibility(View.VISIBLE);
        // The price is formatted with UiUtils.fen2Yuan before it is shown.
        priceText.setText(UiUtils.fen2Yuan(price));
        priceIcon.setVisibility(View.VISIBLE);
    }

    public void renderBindCard() {
        setVisibility(View.VISIBLE);
        lastStudyView.setVisibility(View.GONE);
        dividerView.setVisibility(View.VISIBLE);
        buyView.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.GONE);
        priceIcon.setVisibility(View.GONE);
        // The buy row's label is reused as the bind-card prompt, with the price and its icon
        // hidden.
        bindCardText.setText(R.string.bind_study_card);
    }

    public void renderLastStudy(String title) {
        setVisibility(View.VISIBLE);
        lastStudyView.setVisibility(View.VISIBLE);
        buyView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        // The title is placed into the study_continue format string.
        lastStudyText.setText(getResources().getString(R.string.study_continue, title));
    }

    /**
     * The same listener receives the continue, close and buy taps and tells them apart by view id.
     */
    public void setOnMyClickListener(OnClickListener listener) {
        lastStudyView.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
        buyView.setOnClickListener(listener);
    }
}
