/*
 * Draws an upload overlay on an image, holding a percentage label, a vertical progress bar and a
 * tappable failure layout with an optional tip. setUploadProgress hides the failure layout and
 * shows the percentage, filling the bar inversely to progress. showUploadFail fills the bar again,
 * swaps in the failure layout with the caller's retry listener, and hides the tip text when the
 * image is too small to hold it.
 */
package com.valrevio.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

/**
 * 图片上传状态视图
 */
public class ImageUploadStateView extends RelativeLayout {

    /**
     * 能显示重试消息的图片的最小宽度
     */
    private static final int    MIN_IMAGE_WIDTH  = 50;
    /**
     * 能显示重试消息的图片的最小高度
     */
    private static final int    MIN_IMAGE_HEIGHT = 50;
    /**
     * 上传进度百分比文字
     */
    private TextView            progressText;
    /**
     * 图片上传失败提示信息
     */
    private TextView            failTipsView;
    /**
     * 进度条
     */
    private VerticalProgressBar progressBar;
    /**
     * 图片上传失败提示布局
     */
    private LinearLayout        failLayout;

    public ImageUploadStateView(Context context) {
        super(context);
        init(context);
    }

    public ImageUploadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 初始化视图
    public void init(Context context) {
        // Attaches the layout to this view, so the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_image_upload_state, this, true);
        progressText = (TextView) findViewById(R.id.tv_upload_progress);
        failTipsView = (TextView) findViewById(R.id.tv_upload_fail_tips);
        progressText.setText("0%");
        progressBar = (VerticalProgressBar) findViewById(R.id.progress_upload);
        progressBar.setMax(100);
        // The bar starts full while the label reads 0%, matching the inverse mapping in
        // setUploadProgress.
        progressBar.setProgress(100);
        failLayout = (LinearLayout) findViewById(R.id.layout_upload_fail);
    }

    /**
     * 设置图片上传进度
     * 
     * @param progress
     *            图片已上传完成百分比0～100
     */
    public void setUploadProgress(int progress) {
        failLayout.setVisibility(GONE);
        progressText.setVisibility(VISIBLE);
        progressText.setText(String.valueOf(progress) + "%");
        // The bar shows the remaining share; 30% uploaded sets it to 70, and 100% empties it.
        progressBar.setProgress(100 - progress);
    }

    /**
     * 显示图片上传失败界面
     * 
     * @param listener
     *            重试监听器
     * @param imgWidth
     *            图片像素宽度
     * @param imgHeight
     *            图片像素高度
     */
    public void showUploadFail(OnClickListener listener, int imgWidth, int imgHeight) {
        // The bar is filled again on failure, the same state as before any progress was reported.
        progressBar.setProgress(100);
        progressText.setVisibility(GONE);
        failLayout.setVisibility(VISIBLE);
        failLayout.setOnClickListener(listener);
        // Each pixel size is compared against UiUtils.d2p of 50; if either side is smaller, only
        // the tip is hidden and the failure layout stays visible and clickable for retry.
        if (imgWidth < UiUtils.d2p(MIN_IMAGE_WIDTH) || imgHeight < UiUtils.d2p(MIN_IMAGE_HEIGHT)) {
            failTipsView.setVisibility(GONE);
            return;
        }
        failTipsView.setVisibility(VISIBLE);
    }
}
