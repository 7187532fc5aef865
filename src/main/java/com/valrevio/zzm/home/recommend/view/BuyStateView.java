/*
 * Shows a book's access state as a label in one TextView. A paid book shows its price converted
 * from fen in red and the view is enabled. A book that needs a study card shows that label in
 * blue, and any other book shows the free label in green; in both of these cases the view is
 * disabled. The typeLayout attribute, read once at inflation, decides whether the label sits
 * bottom-right (1) or bottom-left (any other value).
 */
package com.valrevio.zzm.home.recommend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.model.BookStateTag;

/**
 *
 * 类描述：书籍购买状态显示
 */
public class BuyStateView extends BaseControlView {
    private TextView priceView;
    private int displayType;

    public BuyStateView(Context context) {
        super(context);
    }

    public BuyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyStateView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_buy_state, this);
        priceView = (TextView) findViewById(R.id.tv_price);

        // Reads the custom typeLayout attribute with a default of 0; recycle returns the
        // TypedArray once the value is copied out.
        int mAttr[] = {R.attr.typeLayout};
        TypedArray ta = context.obtainStyledAttributes(attrs, mAttr);
        displayType = ta.getInt(0, 0);
        ta.recycle();

        // Type 1 places the label bottom-right right away, before any render.
        if(displayType == 1){
            resetLayout();
        }
    }

    public void render(BookDTO book, boolean clickRead) {
        BookStateTag tag = new BookStateTag(book.getId(), clickRead);
        // The view carries the book id and the click-read flag in its tag, and each render
        // replaces that tag.
        setTag(tag);

        //根据不同的状态进行定义
        if (BookDTO.BOOK_AUTH_CODE_NEED_PRICE.equals(book.getAuthType())) {
            // authVal holds the price in fen as a decimal string. When it is empty the label keeps
            // its previous text, and any text that is not a number makes Long.valueOf throw.
            if(!TextUtils.isEmpty(book.getAuthVal())){
                Long priceFen = Long.valueOf(book.getAuthVal());
                String str = getContext().getString(R.string.rmb_value,UiUtils.fen2Yuan(priceFen));
                UiUtils.setText(priceView, str);
            }

            priceView.setTextColor(UiUtils.getColor(R.color.color_fa3b3b));
            setEnabled(true);
            applyPriceLayout(false);
        } else {
            // Only paid books leave the view enabled.
            setEnabled(false);
            applyPriceLayout(true);

            if (BookDTO.BOOK_AUTH_CODE_NEED_BOOK_AUTH.equals(book.getAuthType())) {
                priceView.setText(R.string.label_study_card);
                priceView.setTextColor(UiUtils.getColor(R.color.blue_a));
            } else {
                priceView.setText(R.string.label_price_free);
                priceView.setTextColor(UiUtils.getColor(R.color.color_01c293));
            }
        }
    }

    private void resetLayout() {
        applyPriceLayout(false);
    }

    /**
     * 设置按钮位置
     * @param isFree 是否免费
     */
    private void applyPriceLayout(boolean isFree) {
        // New params are built on every call, replacing those from the XML. ALIGN_PARENT_BOTTOM
        // alone leaves the label at the bottom-left of the RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        if(displayType == 1){
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        priceView.setLayoutParams(params);
    }
}
