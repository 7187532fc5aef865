/*
 * Header for a book's detail page: cover, name, author, publisher, buy button, a price or
 * study-card line, and a background tinted from the cover's colours. render fills the text and
 * loads the cover. showPrice, showPriceFree and showBindCard each rewrite the price line and its
 * padding, so whichever runs last decides what shows. Colour extraction runs on a shared
 * single-thread executor and posts the result back to the UI thread through the hosting Activity.
 * bindActions wires the buy button to the caller's listener.
 */
package com.valrevio.zzm.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Palette.Swatch;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.base.tool.ThreadPoolManager;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;

public class BookDetailHeadView extends BaseControlView {

    private ImageView thumbView;
    private TextView nameView;
    private TextView authorView;
    private TextView publisherView;
    private Button buyButton;
    private ImageView purchasedIcon;
    private TextView priceView;
    private View priceLayout;
    private View bgView;

    public BookDetailHeadView(Context context) {
        super(context);
    }

    public BookDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // The view gives itself full-width, wrap-height layout params before inflating its
        // children.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        View.inflate(context, R.layout.view_book_detail_head, this);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        nameView = (TextView) findViewById(R.id.tv_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        publisherView = (TextView) findViewById(R.id.tv_publisher);
        buyButton = (Button)findViewById(R.id.btn_buy);
        priceView = (TextView) findViewById(R.id.tv_price);
        purchasedIcon = (ImageView) findViewById(R.id.iv_purchased);
        priceLayout = findViewById(R.id.price_layout);
        bgView = findViewById(R.id.view_bg);
        // The purchased badge stays hidden until showPrice is called with isBuy true.
        purchasedIcon.setVisibility(View.GONE);
    }

    public void render(BookDTO bookDTO, Bitmap bitmap) {

        // A bitmap passed in is shown as is and no palette is computed for it, so only covers
        // loaded through Glide tint bgView.
        if(bitmap != null) {
            thumbView.setImageBitmap(bitmap);
        } else {
            // The default book thumbnail serves as both placeholder and error image, so a failed
            // load leaves the default cover and the background untinted.
            Glide.with(getContext())
                    .load(bookDTO.getThumbnails())
                    .asBitmap()
                    .placeholder(R.drawable.ic_default_book_thumb)
                    .error(R.drawable.ic_default_book_thumb)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            thumbView.setImageBitmap(resource);
                            setPalette(resource);
                        }
                    });
        }
        nameView.setText(bookDTO.getName());
        authorView.setText(bookDTO.getAuthor());
        publisherView.setText(bookDTO.getPublisher());
        String bookBuyUrl = bookDTO.getBuyUrl();
        // A null or empty buy URL hides the button; a later showPrice call may show it again with
        // different text.
        if(TextUtils.isEmpty(bookBuyUrl)) {
            buyButton.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setText(getResources().getString(R.string.buy_paper_book));
        }
    }

    /**
     * When bought, the badge shows and the button stays only for paper books; when not bought, the
     * button always shows, with click_buy for paper books and buy_resource otherwise. A null price
     * leaves the price line untouched.
     */
    public void showPrice(boolean isBuy, boolean isPaperBook, Integer price) {
        if (isBuy) {
            purchasedIcon.setVisibility(View.VISIBLE);
            buyButton.setVisibility(isPaperBook?View.VISIBLE:View.GONE);
            buyButton.setText(getResources().getString(R.string.buy_paper_book));
        } else {
            purchasedIcon.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
            String buyText = isPaperBook?
                    getResources().getString(R.string.click_buy):getResources().getString(R.string.buy_resource);
            buyButton.setText(buyText);
        }
        if (price != null) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_details_learning_money);
            // setCompoundDrawables draws using the bounds already set on the drawable, so they are
            // set here to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            priceView.setCompoundDrawables(drawable, null, null, null);
            // Padding is reset to zero, undoing the 2dp bottom padding that showPriceFree or
            // showBindCard may have added.
            priceLayout.setPadding(0, 0, 0, 0);
            // The price is divided by 100 before formatting, so 1990 becomes 19.9.
            Float f = ((float)price.intValue()) / 100;
            String p = UiUtils.getPersonCount(f);
            priceView.setText(buildPriceSpan(p));
        }
    }

    /**
     * Removes the price icon and adds 2dp bottom padding so the plain text lines up without it.
     */
    public void showPriceFree() {
        int dp = DensityUtil.dp2px(2);
        priceLayout.setPadding(0, 0, 0, dp);
        priceView.setCompoundDrawables(null, null, null, null);
        priceView.setText("免费");
    }
    /**
     * Shows the study-card bound or unbound text and applies the same icon removal and 2dp padding
     * as the free case.
     */
    public void showBindCard(boolean isBinded) {
        if (isBinded) {
            priceView.setText(String.format("%s：已绑定",
                    UiUtils.getString(R.string.label_study_card)));
        } else {
            priceView.setText(String.format("%s：未绑定",
                    UiUtils.getString(R.string.label_study_card)));
        }
        int dp = DensityUtil.dp2px(2);
        priceLayout.setPadding(0, 0, 0, dp);
        priceView.setCompoundDrawables(null, null, null, null);
    }

    public void bindActions(View.OnClickListener listener) {
        buyButton.setOnClickListener(listener);
    }

    /**
     * Bold and a 16sp absolute size cover the whole string; applyDimension turns sp into pixels,
     * so 16sp at a scaled density of 3 gives 48px.
     */
    private SpannableString buildPriceSpan(String price) {
        SpannableString priceSS = new SpannableString(price);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        priceSS.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSS.setSpan(new AbsoluteSizeSpan(size), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return priceSS;
    }

    /**
     * Palette generation runs off the UI thread, and getContext() must be an Activity for the
     * cast. When the cover has no light vibrant swatch, the background is left unchanged.
     */
    private void setPalette(final Bitmap bitmap) {
        ThreadPoolManager.getInstance().getSharedSingleThreadExecutorService().submit(new Runnable() {

            @Override
            public void run() {
                Palette palette = Palette.from(bitmap).generate();
                final Swatch swatch = palette.getLightVibrantSwatch();
                if(swatch != null) {
                    UiUtils.runOnUiThread((Activity)getContext(), new Runnable() {

                        @Override
                        public void run() {
                            bgView.setBackgroundColor(swatch.getRgb());
                        }
                    });
                }
            }
        });
    }
}
