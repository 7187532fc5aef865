/*
 * Overlays the reading screen with one of three states: a loading spinner, a no-resource message,
 * or a no-free-page prompt. The no-free-page prompt shows the book price and a buy area, and it is
 * the only state that makes the back button visible. Each show method sets the visibility of all
 * three blocks itself, so the latest call decides what is shown. The back button's visibility is
 * changed only by showNoFreePage, so the other states leave it as it was.
 */
package com.valrevio.clickread.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.valrevio.clickread.R;
import com.valrevio.clickread.manager.ClickReadManager;
import com.valrevio.mediator.FragmentTags;

public class ClickReadLoadTipsView extends RelativeLayout {

    private Context context;

    private TextView noResourceTipsView;
    private TextView priceView;
    private LinearLayout noFreePageTipsView;
    private ProgressWheel progressWheel;
    private ImageView backButton;

    public ClickReadLoadTipsView(Context context) {
        super(context);
        init(context);
    }

    public ClickReadLoadTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickReadLoadTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_click_read_load_tips, this, true);

        findViewById(R.id.layout_buy_clickread_book).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying goes through the manager with this view's context.
                ClickReadManager.getInstance().buy(ClickReadLoadTipsView.this.context);
            }
        });

        priceView = (TextView) findViewById(R.id.tv_book_price);

        progressWheel = (ProgressWheel) findViewById(R.id.check_is_buy_loading_progress);

        noResourceTipsView = (TextView) findViewById(R.id.tv_no_resource_tips);
        noFreePageTipsView = (LinearLayout) findViewById(R.id.layout_no_free_page_tips);

        backButton = (ImageView) findViewById(R.id.iv_back);
        // The context must be an Activity, because the back button calls its onBackPressed.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) ClickReadLoadTipsView.this.context).onBackPressed();
            }
        });
    }

    /**
     * Leaves the back button's visibility unchanged, as showLoading also does.
     */
    public void showNoResource() {
        noFreePageTipsView.setVisibility(GONE);
        progressWheel.setVisibility(GONE);
        noResourceTipsView.setVisibility(VISIBLE);
    }

    public void showNoFreePage() {
        backButton.setVisibility(VISIBLE);
        noFreePageTipsView.setVisibility(VISIBLE);
        progressWheel.setVisibility(GONE);
        noResourceTipsView.setVisibility(GONE);
        // The price is refreshed each time this state is shown.
        updatePrice();
    }

    public void showLoading() {
        noFreePageTipsView.setVisibility(GONE);
        progressWheel.setVisibility(VISIBLE);
        noResourceTipsView.setVisibility(GONE);
    }

    public void updatePrice() {
        // The book's auth value is parsed as an integer and formatted. An empty value, the literal
        // text "null" or a non-integer value keeps the previous price text.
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
