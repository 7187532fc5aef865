/*
 * Overlays a list with one of three states: a progress wheel while loading, a tip with an optional
 * drawable when there is no data, or a click-to-retry tip with an icon after an error. Every show
 * and render method makes the view visible and toggles its child views, and hide makes it gone.
 * networkError records whether the error state is the current one. Clicks registered through
 * setOnClickListener reach only the tip layout, so a retry handler fires on the tip rather than
 * anywhere on the view.
 */
package com.valrevio.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.mediator.R;
import com.valrevio.mediator.ResourceHelper;

/**
 * 用在列表中的无数据，加载中，错误提示的视图
 */
public class LoadingDataTipsView extends RelativeLayout {

    private ProgressWheel progressWheel;

    private LinearLayout errorTipsLayout;

    private TextView tipText;

    private ImageView iconView;

    /**
     * True only after showError; every empty-state method resets it to false.
     */
    private boolean networkError;

    public LoadingDataTipsView(Context context) {
        super(context);
        initView(context, null);
    }

    public LoadingDataTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoadingDataTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_loading_data_tips, this, true);

        progressWheel = (ProgressWheel) findViewById(R.id.loading_data_progress);
        errorTipsLayout = (LinearLayout) findViewById(R.id.layout_network_error_tips);
        tipText = (TextView) findViewById(R.id.tv_empty_tip);
        iconView = (ImageView) findViewById(R.id.iv_icon);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingDataTipsView, 0, 0);

            String emptyText = typedArray.getString(R.styleable.LoadingDataTipsView_empty_text);
            int emptyDrawable = typedArray.getResourceId(R.styleable.LoadingDataTipsView_empty_drawable, -1);
            int emptyColor = typedArray.getColor(R.styleable.LoadingDataTipsView_empty_color, ResourceHelper.getColor(R.color.color_47));

            typedArray.recycle();

            // XML attributes preset the empty text, drawable and color; a drawable of -1 means
            // none.
            renderEmpty(emptyText, emptyDrawable, emptyColor);
        }

        // Hides the view even though renderEmpty above just made it visible, so the view starts
        // gone until a show method is called.
        setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Overridden so that the listener goes to the tip layout, not to this view.
        errorTipsLayout.setOnClickListener(l);
    }

    public void showError() {
        setVisibility(VISIBLE);
        errorTipsLayout.setVisibility(VISIBLE);
        progressWheel.setVisibility(GONE);
        // renderEmpty hides the icon and clears networkError, so both must be set after this call,
        // not before it.
        renderEmpty(getResources().getString(R.string.click_to_retry), -1, ResourceHelper.getColor(R.color.color_99), 14);

        iconView.setVisibility(VISIBLE);
        networkError = true;
    }

    /**
     * Another name for showError(), for screens that speak of the retry the tip offers.
     */
    public void showRetry() {
        showError();
    }

    /**
     * Another name for showError(), for screens that speak of a load that failed.
     */
    public void showLoadFailed() {
        showError();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Another name for hide(), for screens that speak of their loading.
     */
    public void hideLoading() {
        hide();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        errorTipsLayout.setVisibility(GONE);
        progressWheel.setVisibility(VISIBLE);
    }

    /**
     * Keeps whatever text and drawable the tip last had; only the visibility and the flag change.
     */
    public void showEmpty() {
        setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        progressWheel.setVisibility(GONE);
        errorTipsLayout.setVisibility(VISIBLE);
        networkError = false;
    }

    /**
     * Shows the text as the empty tip, with the built-in empty-data icon.
     */
    public void showEmpty(String text) {
        // A color of -1 makes renderEmpty fall back to color_47.
        renderEmpty(text, R.drawable.icon_empty_data, -1);
    }

    /**
     * Unlike the other render methods, this one leaves the tip's color and text size as they were.
     */
    public void renderEmpty(int resId) {
        setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        progressWheel.setVisibility(GONE);
        errorTipsLayout.setVisibility(VISIBLE);
        networkError = false;

        tipText.setCompoundDrawablePadding(DensityUtil.dp2px(20));
        ResourceHelper.setCompoundDrawablesWithIntrinsicBounds(tipText, 0, R.drawable.icon_empty_data, 0, 0);
        tipText.setText(resId);
    }

    public void renderEmpty(int emptyTextRes, int emptyDrawableRes, int emptyColorRes){
        // Resolves the text and color resources first; the drawable id passes through unchanged,
        // so -1 still means no drawable.
        renderEmpty(getResources().getString(emptyTextRes), emptyDrawableRes, ResourceHelper.getColor(emptyColorRes));

    }

    public void renderEmpty(String emptyText, int emptyDrawable, int emptyColor) {
        renderEmpty(emptyText,emptyDrawable, emptyColor, 14);
    }

    public void renderEmpty(String emptyText, int emptyDrawable, int emptyColor, int emptySize) {
        setVisibility(VISIBLE);
        errorTipsLayout.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        progressWheel.setVisibility(GONE);

        // A null or empty text keeps the previous tip text.
        if (!TextUtils.isEmpty(emptyText)) {
            tipText.setText(emptyText);
        }

        // A drawable sits above the text with 20 dp between them; -1 clears both the drawable and
        // the padding.
        if (emptyDrawable != -1) {
            int padding = DensityUtil.dp2px(20);
            tipText.setCompoundDrawablePadding(padding);
            ResourceHelper.setCompoundDrawablesWithIntrinsicBounds(tipText, 0, emptyDrawable, 0, 0);
        } else {
            tipText.setCompoundDrawablePadding(0);
            ResourceHelper.setCompoundDrawablesWithIntrinsicBounds(tipText, 0, 0, 0, 0);
        }

        // -1 selects the default color_47.
        if (emptyColor != -1) {
            tipText.setTextColor(emptyColor);
        }else{
            tipText.setTextColor(ResourceHelper.getColor(R.color.color_47));
        }

        // The size is in scaled pixels; the shorter overloads pass 14.
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, emptySize);


        networkError = false;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    /**
     * Shows the string resource as the empty tip, with the built-in empty-data icon.
     */
    public void showEmpty(int resId) {
        showEmpty(getResources().getString(resId));
    }

    /**
     * The tip's text view, for callers that style it themselves.
     */
    public TextView getEmptyTip() {
        return tipText;
    }

    /**
     * The loading progress view.
     */
    public View getLoadDataProgress() {
        return progressWheel;
    }

    /**
     * The network-error icon.
     */
    public ImageView getIcon() {
        return iconView;
    }

    /**
     * The layout holding the tip (it takes the retry clicks).
     */
    public LinearLayout getLayoutTips() {
        return errorTipsLayout;
    }
}
