/*
 * Shows the book cover in the detail header, sizes it to fit a 165 by 175 dp box, and tints the
 * header background with a swatch color picked from the cover. render first applies any color the
 * SwatchDelegate already holds, then loads the thumb; on success or failure the shown bitmap,
 * either the cover or the default book image, goes to PaletteHelper, and its color is stored back
 * in the delegate and applied. The colorPending flag lets only the first color reach the
 * background and the palette callback. The host drives adjustShareAlpha with its scroll position
 * to fade and disable the shop and share buttons.
 */
package com.valrevio.zzm.bookdetail.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nineoldandroids.view.ViewHelper;
import com.valrevio.palette.PaletteHelper;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.R;

/**
 * 书籍封面视图
 */

public class BookDetailHeaderCoverView extends BaseCustomView {

    private static final int IMAGE_MAX_WIDTH = DensityUtil.dp2px(165);
    private static final int IMAGE_MAX_HEIGHT = DensityUtil.dp2px(175);
    /**
     * Scroll distance past shareFadeOffset over which the buttons' alpha drops from 1 to 0.
     */
    private static final float FADE_DISTANCE = DensityUtil.dp2px(22);

    private View rootView;
    private ImageView coverImage;
    private TextView shopView;
    private TextView shareView;

    private View shadowView;
    private View placeHolderView;

    private float shareFadeOffset;
    private float shopEnableOffset;

    /**
     * True from initView until the first swatch color is applied; later colors are ignored.
     */
    private boolean colorPending;
    /**
     * Holds the swatch color outside this view so a later render can apply it without waiting for
     * the palette; getSwatchColor returning -1 means none is stored.
     */
    private SwatchDelegate delegate;
    private PaletteHelper.PaletteCallback paletteCallback;

    public void setDelegate(SwatchDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPaletteCallBack(PaletteHelper.PaletteCallback paletteCallBack) {
        this.paletteCallback = paletteCallBack;
    }

    public BookDetailHeaderCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookDetailHeaderCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailHeaderCoverView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_book_detail_header_cover, this);

        // 查找(find)控件
        coverImage = (ImageView) findViewById(R.id.iv_image);
        rootView = findViewById(R.id.root_view);
        shopView = (TextView) findViewById(R.id.tv_shop);
        shareView = (TextView) findViewById(R.id.tv_share);
        shadowView = findViewById(R.id.view_shadow);
        placeHolderView = findViewById(R.id.view_place_holder);

        // 取色结果只应用一次
        colorPending = true;

        // 分享偏移值
        final int headBgHeight = DensityUtil.dp2px(209);
        final int titleHeight = DensityUtil.dp2px(48);
        // In dp terms shareFadeOffset is 209 - 48 + 3 = 164 and shopEnableOffset is 209 - 48 + 22
        // = 183, so the buttons stop being enabled while alpha is still about 0.14, before it
        // reaches 0 at 186.
        shareFadeOffset = headBgHeight - titleHeight + DensityUtil.dp2px(3);

        shopEnableOffset = headBgHeight - titleHeight + DensityUtil.dp2px(22);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Overridden so the listener goes to the shop and share buttons instead of this view;
        // callers tell them apart by the clicked view.
        shopView.setOnClickListener(l);
        shareView.setOnClickListener(l);
    }

    /**
     * 商城与分享按钮逐渐消失
     * 透明度计算
     */
    public void adjustShareAlpha(int scrollY) {
        float alpha;
        // Example in dp: at scroll 175 alpha is 1 - (175 - 164) / 22 = 0.5; from 186 on the max
        // clamps it to 0.
        if (scrollY > shareFadeOffset) {
            alpha = Math.max(1 - (scrollY - shareFadeOffset) * 1f / FADE_DISTANCE, 0f);
        } else {
            alpha = 1f;
        }

        shopView.setEnabled(scrollY < shopEnableOffset);
        shareView.setEnabled(scrollY < shopEnableOffset);

        ViewHelper.setAlpha(shopView, alpha);
        ViewHelper.setAlpha(shareView, alpha);
    }

    public void render(final String thumb, boolean existShop) {
        // A stored color tints the background before the image loads and clears colorPending, so
        // the palette result from this load will not replace it.
        if (delegate != null && delegate.getSwatchColor() != -1) {
            applySwatchColor(delegate.getSwatchColor());
        }

        ImageLoader2.loadImage(getContext(), thumb, new SimpleTarget<Bitmap>() {

            @Override
            public void onLoadStarted(Drawable placeholder) {
                // 默认背景
                coverImage.setImageResource(R.drawable.default_image_bg);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                coverImage.setImageResource(R.drawable.img_book);
                shadowView.setVisibility(View.VISIBLE);

                // On failure the palette runs on the bundled default image, still keyed by thumb.
                Bitmap bookDefault = BitmapFactory.decodeResource(getResources(), R.drawable.img_book);
                applyPalette(thumb, bookDefault);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The layout params are resized before the bitmap is set.
                adjustCoverSize(resource);

                coverImage.setImageBitmap(resource);
                shadowView.setVisibility(View.VISIBLE);

                applyPalette(thumb, resource);
            }
        }, Priority.IMMEDIATE);

        // With the shop button shown, the share button gets 10dp left padding, otherwise 20dp; its
        // right padding is kept.
        if (existShop) {
            shopView.setVisibility(VISIBLE);
            shareView.setPadding(DensityUtil.dp2px(10), 0, shareView.getPaddingRight(), 0);
        } else {
            shopView.setVisibility(GONE);
            shareView.setPadding(DensityUtil.dp2px(20), 0, shareView.getPaddingRight(), 0);
        }
    }

    /**
     * 应用拾色器
     *
     * @param key    当前显示的key
     * @param bitmap 当前显示的bitmap
     */
    private void applyPalette(String key, Bitmap bitmap) {
        // The color is stored in the delegate even when applySwatchColor ignores it because a
        // color was already applied.
        new PaletteHelper().getPaletteSwatchColor(key, bitmap, new PaletteHelper.PaletteCallback() {
            @Override
            public void onPaletteSwatchColorLoaded(int swatchColor) {
                if (delegate != null) {
                    delegate.storeSwatchColor(swatchColor);
                }
                applySwatchColor(swatchColor);
            }
        });
    }

    private void applySwatchColor(int swatchColor) {
        if (colorPending) {
            colorPending = false;
            rootView.setBackgroundColor(swatchColor);
            if (paletteCallback != null) {
                paletteCallback.onPaletteSwatchColorLoaded(swatchColor);
            }
        }

    }

    /**
     * 调整封面大小
     */
    private void adjustCoverSize(Bitmap bitmap) {
        // Portrait (ratio below 1): width is ratio × 175dp, rounded and capped at 165dp, and
        // height is left as laid out; for example 300x400 gives about 131dp. Otherwise width is
        // 165dp and height is 165dp / ratio, capped at 175dp; for example 400x300 gives about
        // 124dp. The placeholder takes the same size, only its width in the portrait case.
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        FrameLayout.LayoutParams lp, lpPlaceHolder;
        if(ratio < 1) {
            lp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
            int calWidth = (int) (ratio * IMAGE_MAX_HEIGHT + 0.5f);
            lp.width = Math.min(calWidth, IMAGE_MAX_WIDTH);

            lpPlaceHolder = (FrameLayout.LayoutParams) placeHolderView.getLayoutParams();
            lpPlaceHolder.width = lp.width;
        } else {
            lp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
            int calHeight = (int) ((float) IMAGE_MAX_WIDTH / ratio + 0.5f);
            lp.width = IMAGE_MAX_WIDTH;
            lp.height = Math.min(calHeight, IMAGE_MAX_HEIGHT);

            lpPlaceHolder = (FrameLayout.LayoutParams) placeHolderView.getLayoutParams();
            lpPlaceHolder.height = lp.height;
            lpPlaceHolder.width = lp.width;
        }
        coverImage.setLayoutParams(lp);
        placeHolderView.setLayoutParams(lpPlaceHolder);
    }

    /**
     * Lets the host keep the swatch color; render treats -1 from getSwatchColor as no stored
     * color.
     */
    public interface SwatchDelegate {
        int getSwatchColor();

        void storeSwatchColor(int swatchColor);
    }
}
