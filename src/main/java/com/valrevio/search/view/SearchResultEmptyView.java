/*
 * Shows the empty state of a search result. initView inflates a layout and keeps its tip text,
 * description text and scan button. The two show methods restyle those views, either for an empty
 * lesson search or for a look-forward message. Click listeners set on this view go only to the
 * scan button.
 */
package com.valrevio.search.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.search.R;

/**
 * 搜索结果无数据的视图
 *
 */
public class SearchResultEmptyView extends BaseCustomView {

    private TextView tvTip;
    private TextView tvDesc;
    private Button btnScan;

    public SearchResultEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchResultEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultEmptyView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_search_result_empty, this);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        btnScan = (Button) findViewById(R.id.btn_scan);
    }

    /**
     * Listeners go to the scan button rather than the whole view, so taps elsewhere in the empty
     * view do nothing; btnScan must already be assigned by initView.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        btnScan.setOnClickListener(l);
    }

    public void showLessonEmptyTip() {
        tvTip.setText(R.string.search_lesson_tip_empty);
        tvDesc.setText(R.string.try_scan_lesson);
    }

    /**
     * Hides both the description and the scan button, so a listener set earlier has no visible
     * target; showLessonEmptyTip does not restore the visibility, size, color or drawable changed
     * here.
     */
    public void showLookForwardTip() {
        tvTip.setTextSize(13);
        FragmentTags.setCompoundDrawables(tvTip, 0, R.drawable.icon_empty_data, 0, 0);
        tvTip.setTextColor(FragmentTags.getColor(R.color.color_66));
        tvTip.setText(R.string.search_tip_look_forward);
        tvDesc.setVisibility(GONE);
        btnScan.setVisibility(GONE);
    }
}
