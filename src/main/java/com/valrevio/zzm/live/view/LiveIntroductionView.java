/*
 * Intro panel of a live room, with a lecturer photo, a lecturer line and a scrollable description,
 * plus an expand/collapse toggle and loading and reload states. render fills it from a LiveDTO and
 * keeps the DTO in liveInfo. renderExpand and renderCollapse reuse liveInfo to rewrite the
 * lecturer line, and showOrHideError checks it before letting an error replace content. The panel
 * starts expanded because initView calls renderExpand. render reads the expanded flag, so a
 * refresh keeps the current lecturer format.
 */
package com.valrevio.zzm.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.kdtk.view.MeasureTextView;

/**
 * 直播间的简介部分
 */
public class LiveIntroductionView extends BaseCustomView {

    private ImageView loadingView, thumbView;
    private TextView reloadView, expandButton, lecturerView;
    private MeasureTextView descView;
    private View descScrollView, introContainer;
    private LiveDTO liveInfo;
    /**
     * Set true by renderExpand, including its call during initView, and false by renderCollapse.
     */
    private boolean expanded;

    public LiveIntroductionView(Context context) {
        super(context);
    }

    public LiveIntroductionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveIntroductionView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_live_introduction, this);
        expandButton = (TextView) findViewById(R.id.tv_expand);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        descView = (MeasureTextView) findViewById(R.id.tv_desc);
        descScrollView = findViewById(R.id.sv_desc);
        lecturerView = (TextView) findViewById(R.id.tv_lecturer);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        reloadView = (TextView) findViewById(R.id.tv_reload_introduction);
        introContainer = findViewById(R.id.ll_container_introduce);

        // Runs before any data arrives, so liveInfo is null and the lecturer text is left alone;
        // only the expanded layout and flag are set.
        renderExpand();
        descView.setDelegate(new MeasureTextView.MeasureCallback() {
            @Override
            public void getMeasureWidthHeight(int measureWidth, int measureHeight) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descScrollView.getLayoutParams();
                // 描述高度超过阈值时加大底部间距
                int threshold = UiUtils.hasNavBar() ? 260 : 262;
                // Example: with a nav bar the cutoff is 260 dp. A description measuring under that
                // gets a 12 dp bottom margin, and anything taller gets 56 dp.
                params.bottomMargin = measureHeight < DensityUtil.dp2px(threshold) ? DensityUtil.dp2px(12) : DensityUtil.dp2px(56);
                descScrollView.setLayoutParams(params);
            }
        });
    }

    /**
     * Only the reload text and the expand toggle receive the listener, not this view itself.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        reloadView.setOnClickListener(l);
        expandButton.setOnClickListener(l);
    }

    public void render(LiveDTO liveDTO) {
        liveInfo = liveDTO;
        // The photo loads asynchronously, so the placeholder, error drawable or bitmap may reach
        // thumbView after render has returned.
        ImageLoader2.loadImage(getContext(), liveDTO.getPhoto(), R.drawable.ic_course_lecturer_default, new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                thumbView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                thumbView.setImageDrawable(placeholder);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                thumbView.setImageBitmap(resource);
            }
        });
        UiUtils.setText(descView, UiUtils.getString(R.string.live_desc_prefix, liveDTO.getDescription()));
        // Expanded shows the bare teacher name and collapsed adds the lecture_prefix string,
        // matching what renderExpand and renderCollapse write.
        UiUtils.setText(lecturerView, expanded ? liveDTO.getTeacher()
                : UiUtils.getString(R.string.lecture_prefix, liveDTO.getTeacher()));

        hideLoading();
        showOrHideError(false);
    }

    /**
     * Hides the toggle while the spinner runs. The unchecked cast assumes the loading image's
     * drawable is an AnimationDrawable.
     */
    public void startLoading() {
        showOrHideError(false);
        expandButton.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        ((AnimationDrawable)loadingView.getDrawable()).start();
    }

    /**
     * The reload prompt only appears when no DTO has been rendered yet. Once liveInfo is set,
     * show=true just hides the prompt and the old content stays.
     */
    public void showOrHideError(boolean show) {
        if (show && liveInfo == null) {
            hideLoading();
            reloadView.setVisibility(VISIBLE);
            expandButton.setVisibility(INVISIBLE);
        } else {
            reloadView.setVisibility(GONE);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Also makes the expand toggle visible again, after startLoading or the error branch hid it.
     */
    private void hideLoading() {
        expandButton.setVisibility(VISIBLE);
        ((AnimationDrawable)loadingView.getDrawable()).stop();
        loadingView.setVisibility(GONE);
    }

    public void renderExpand() {
        descScrollView.setVisibility(VISIBLE);
        expandButton.setText(R.string.collapse);
        if(liveInfo != null) {
            UiUtils.setText(lecturerView, liveInfo.getTeacher());
        }
        introContainer.setPadding(0, DensityUtil.dp2px(12), 0, 0);
        // 向上箭头
        DrawableUtil.setDrawables(expandButton, R.drawable.ic_arrow_up_small, 0);

        thumbView.setVisibility(VISIBLE);
        // setTextSize takes sp by default: 17 when expanded, 13 when collapsed.
        lecturerView.setTextSize(17);
        lecturerView.setTextColor(0xffffffff);
        lecturerView.setSingleLine(false);

        expanded = true;
    }

    /**
     * Mirror of renderExpand: the photo and description leave the layout, and the lecturer line
     * becomes one grey line with the prefix.
     */
    public void renderCollapse() {
        descScrollView.setVisibility(GONE);
        expandButton.setText(R.string.expand);
        if(liveInfo != null) {
            UiUtils.setText(lecturerView, UiUtils.getString(R.string.lecture_prefix, liveInfo.getTeacher()));
        }
        introContainer.setPadding(0, 0, 0, 0);
        DrawableUtil.setDrawables(expandButton, R.drawable.ic_arrow_down_small, 0);

        thumbView.setVisibility(GONE);
        lecturerView.setTextSize(13);
        lecturerView.setTextColor(UiUtils.getColor(R.color.color_99));
        lecturerView.setSingleLine(true);

        expanded = false;
    }
}
