/*
 * Shows a book's header: a cover thumbnail plus name, author and publisher text, with an optional
 * share row or a tablet share pad. render fills the text and loads the cover through Glide as a
 * bitmap, so showThumb can size the thumbnail's width from the image's aspect ratio, capped by
 * getMaxThumbWidth. On a failed load, the error drawable is shown at the fixed THUMB_RATIO width
 * instead. renderByIsHomeTab decides between the inline share row and a pad whose position is
 * computed in a posted task after comparing the text height with the thumbnail height.
 */
package com.valrevio.zzm.home.bookshelf.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;

public class BookInfoHeadView extends BaseButtonView {

    /**
     * 封面缩略图高度
     */
    private static final int THUMB_HEIGHT = DensityUtil.dp2px(160);

    /**
     * 封面缩略图宽高比
     */
    private static final double THUMB_RATIO = 0.6818;

    public static int sDefaultIndex = -1;

    private ImageView thumbView;

    private TextView nameView;

    private TextView authorView;

    private TextView publisherView;

    private View textContainer;

    public BookInfoHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookInfoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookInfoHeadView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        setId(R.id.view_book_head);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_book_info_head, this);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        nameView = (TextView) findViewById(R.id.tv_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        publisherView = (TextView) findViewById(R.id.tv_author_publisher);
        textContainer = findViewById(R.id.view_text_container);
        // The cast requires the name view's parent in the inflated layout to be a LinearLayout.
        // The margin is changed on the existing params object in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameView.getLayoutParams();
        params.topMargin = DensityUtil.dp2px(16);
    }

    public void render(BookDTO bookDTO) {
        // A null book leaves whatever text and cover were shown before.
        if (null != bookDTO) {
            UiUtils.setText(nameView, bookDTO.getName());
            UiUtils.setText(authorView, bookDTO.getAuthor());
            UiUtils.setText(publisherView, bookDTO.getPublisher());

            Glide.with(getContext())
                    .load(bookDTO.getThumbnails())
                    .asBitmap()
                    .placeholder(R.drawable.ic_default_book_thumb)
                    .error(R.drawable.ic_default_book_thumb)
                    .into(new SimpleTarget<Bitmap>() {
                        // The error drawable is applied here by hand because this custom target
                        // does not draw into the ImageView itself. The width falls back to the
                        // fixed ratio since there is no bitmap to measure.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (null != errorDrawable) {
                                thumbView.setImageDrawable(errorDrawable);
                                resetThumbWidth();
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            showThumb(resource);
                        }
                    });
        }
    }

    /**
     * The divider and inline share row stay visible only on the home tab on a phone. On a home-tab
     * tablet they are hidden and the share pad is placed instead.
     */
    public void renderByIsHomeTab(boolean isHomeTab, OnClickListener onClickListener) {
        View divider = findViewById(R.id.view_divider_introduce_share);
        View introduceShareView = findViewById(R.id.view_introduce_share);

        if (isHomeTab) {
            if (UiUtils.isTabletDevice(getContext())) {
                divider.setVisibility(GONE);
                introduceShareView.setVisibility(GONE);
                layoutSharePad(onClickListener);
            } else {
                divider.setVisibility(VISIBLE);
                introduceShareView.setVisibility(VISIBLE);
            }
        } else {
            divider.setVisibility(GONE);
            introduceShareView.setVisibility(GONE);
        }
    }

    private void showThumb(Bitmap resource) {
        // Example: a 300x400 bitmap gives 0.75. With THUMB_HEIGHT 320, that is 240 + 0.5,
        // truncated to 240 px, then capped by the maximum width.
        float ratio = resource.getWidth() * 1.0f / resource.getHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        // Adding 0.5 before the int cast rounds a positive width to the nearest pixel.
        int calWidth = (int) (THUMB_HEIGHT * ratio + 0.5f);
        lp.width = Math.min(calWidth, getMaxThumbWidth());
        thumbView.setLayoutParams(lp);
        thumbView.setImageBitmap(resource);
    }

    private void layoutSharePad(final OnClickListener onClickListener) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Placement is deferred to a later pass of the UI thread, so the text view heights read by
        // getTextHeight reflect laid-out content rather than zero.
        post(new Runnable() {
            @Override
            public void run() {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_thumb);

                int offset = DensityUtil.dp2px(22);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)
                        findViewById(R.id.view_text_container).getLayoutParams();

                // If the thumbnail is more than 22 dp taller than the text block, the pad fits
                // beside it, aligned to its bottom, and the text keeps 22 dp clear. Otherwise the
                // pad drops below the text with 5 dp margins on both.
                if (THUMB_HEIGHT - getTextHeight() > offset) {
                    params.bottomMargin = 0;
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_thumb);
                    params1.bottomMargin = DensityUtil.dp2px(22);
                } else {
                    params.bottomMargin = DensityUtil.dp2px(5);
                    params.addRule(RelativeLayout.BELOW, R.id.view_text_container);
                    params1.bottomMargin = DensityUtil.dp2px(5);
                }

                attachSharePad(onClickListener, params);
            }
        });
    }

    /**
     * A pad already present under the id is reused, and only its layout params are replaced. It
     * keeps the listener given when it was first created.
     */
    private void attachSharePad(OnClickListener onClickListener, RelativeLayout.LayoutParams params) {
        RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
        IntroduceSharePadView shareViewPad = (IntroduceSharePadView) rlContainer.findViewById(R.id.view_introduce_share_pad);
        if (null == shareViewPad) {
            shareViewPad = new IntroduceSharePadView(getContext());
            shareViewPad.setOnClickListener(onClickListener);
            rlContainer.addView(shareViewPad);
        }
        shareViewPad.setLayoutParams(params);
    }

    /**
     * @return thumbView的最大宽度
     */
    private int getMaxThumbWidth() {
        // Example with 12 dp = 36 px on a 1080 px screen: 1080 - 72 = 1008, halved to 504, minus
        // 36 gives 468 px.
        int margin = DensityUtil.dp2px(12);
        int screenW = getResources().getDisplayMetrics().widthPixels - margin * 2;

        return (screenW / 2) - margin;
    }

    private void resetThumbWidth() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        lp.width = (int) (THUMB_HEIGHT * THUMB_RATIO + 0.5);
        thumbView.setLayoutParams(lp);
    }

    /**
     * Sums the three text views' heights plus 72 dp of fixed spacing. The result is compared with
     * THUMB_HEIGHT in layoutSharePad.
     */
    private int getTextHeight() {
        int margin = DensityUtil.dp2px(72);
        return UiUtils.getTextViewHeight(nameView)
                + UiUtils.getTextViewHeight(authorView)
                + UiUtils.getTextViewHeight(publisherView) + margin;
    }
}
