/*
 * Shows a book's purchase state as a price label inside a relative layout inflated from
 * view_buy_state. initView reads the optional typeLayout attribute once, and that value later
 * decides where setPriceLayout anchors the label. bindBook sets the label's text and colour from
 * the book's auth type, and enables the view only for paid books.
 */
package com.valrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.kdtk.view.BaseRelativeView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

/**
 * 任务详情，动态的购买按钮
 *
 *
 */
public class BuyStateView extends BaseRelativeView {
	/**
	 * Value of the typeLayout attribute, defaulting to 0; only 1 is treated specially.
	 */
	private int layoutType;

	public BuyStateView(Context context) {
		super(context);
	}

	public BuyStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuyStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextView priceView;

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_buy_state, this);

		priceView = (TextView) findViewById(R.id.tv_price);

		// A one-entry attribute array, so the attribute's value is read at index 0.
		int[] mAttr = new int[] { R.attr.typeLayout };
		TypedArray ta = context.obtainStyledAttributes(attrs, mAttr);
		layoutType = ta.getInt(0, 0);

		// Recycles the TypedArray right after the read, since it must not be used after recycle.
		ta.recycle();

		// Type 1 places the price at the bottom-right before any book is bound.
		if (layoutType == 1)
			applyLayoutType();
	}

	private void applyLayoutType() {
		setPriceLayout(false);
	}

	/**
	 * 绑定任务包书并赋值
	 * 
	 * @param bookDTO
	 */
	public void bindBook(BookDTO bookDTO, boolean isClickRead) {
		// Tags the view with the book id and the click flag for whoever handles clicks on it.
		setTag(new BookBuyTag(bookDTO.getId(), isClickRead));
		if (BookDTO.BOOK_AUTH_CODE_NEED_PRICE.equals(bookDTO.getAuthType())) {
			// An empty auth value keeps the previous price text; only the colour, enabled state
			// and layout change.
			if (!TextUtils.isEmpty(bookDTO.getAuthVal())) {
				// Long.valueOf throws NumberFormatException for non-numeric text.
				Long fen = Long.valueOf(bookDTO.getAuthVal());
				FragmentTags.setText(priceView, getContext().getString(R.string.rmb_value, 
						FragmentTags.formatPrice(fen)));
			}
			priceView.setTextColor(FragmentTags.getColor(R.color.color_fa3b3b));
			setEnabled(true);
			setPriceLayout(false);
		} else {
			// Every non-paid book, whether study-card or free, leaves the view disabled.
			setEnabled(false);
			setPriceLayout(true);
			if (BookDTO.BOOK_AUTH_CODE_NEED_BOOK_AUTH.equals(bookDTO
					.getAuthType())) {
				priceView.setText(R.string.label_study_card);
				priceView
						.setTextColor(FragmentTags.getColor(R.color.blue_a));
			} else {
				priceView.setText(R.string.label_price_free);
				priceView.setTextColor( FragmentTags
						.getColor(R.color.color_01c293));
			}

		}
	}

	private void setPriceLayout(boolean isFree) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Type 1 anchors the label to the parent's bottom-right corner; other types use the bottom
		// only, which sits at the left by default in a RelativeLayout.
		if (layoutType == 1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		priceView.setLayoutParams(layoutParams);
	}
}
