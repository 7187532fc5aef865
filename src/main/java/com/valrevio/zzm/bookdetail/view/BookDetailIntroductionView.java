/*
 * Shows the book description folded to two lines, with an expand/collapse toggle when the text
 * would take more than two lines. render measures the text against the screen width minus 12dp per
 * side and then either hides the toggle or shows it collapsed. Clicks on the description or on the
 * toggle area switch between expand and collapse, and expanded records which state is current.
 */
package com.valrevio.zzm.bookdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;

/**
 * 书籍详情的介绍视图
 */

public class BookDetailIntroductionView extends BaseButtonView implements View.OnClickListener {

    private TextView descView;
    private TextView expandView;

    private View expandLayout;

    /**
     * Set only by expand and collapse; onClick reads it to choose the opposite state.
     */
    private boolean expanded;

    public BookDetailIntroductionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookDetailIntroductionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailIntroductionView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_book_detail_introduction, this);

        descView = (TextView) findViewById(R.id.tv_desc);
        expandView = (TextView) findViewById(R.id.tv_expand);
        expandLayout = findViewById(R.id.fl_expand);

        descView.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
    }

    public void render(String desc) {
        // 文本描述
        if (TextUtils.isEmpty(desc)) {
            // Empty or null text falls back to a placeholder string, which is measured the same
            // way.
            desc = UiUtils.getString(R.string.label_empty_book_desc);
        }
        UiUtils.setText(descView, desc);

        // 计算行数
        int textMargin = DensityUtil.dp2px(12);
        // Assumes the text spans the screen minus 12dp on each side, for example 360dp minus 24dp,
        // which is 336dp; if the layout's margins differ, the line count and with it the toggle
        // decision shift.
        int textWidth = UiUtils.getScreenWidth() - textMargin * 2;
        int lineCount = UiUtils.getTextLineCount(descView, desc, textWidth);

        // 调整视图
        if (lineCount <= 2) {
            setExpandEnable(false);
        } else {
            setExpandEnable(true);
            // Every render resets to collapsed, even if an earlier description had been expanded.
            collapse();
        }
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        // 标识
        expanded = true;

        // TextView
        descView.setMaxLines(Integer.MAX_VALUE);

        // Expand button
        DrawableUtil.setDrawables(expandView, R.drawable.icon_arrow_up_blue, 0);
        expandView.setText(UiUtils.getString(R.string.collapse));
    }

    private void collapse() {
        // 标识
        expanded = false;

        // TextView
        descView.setMaxLines(2);

        // Expand button
        DrawableUtil.setDrawables(expandView, R.drawable.icon_arrow_down_blue, 0);
        expandView.setText(UiUtils.getString(R.string.expand));
    }

    /**
     * Disabling both views stops onClick for short texts, so maxLines cannot be changed there.
     * With the toggle gone, descView gets 15dp bottom padding instead of 0.
     */
    private void setExpandEnable(boolean enable) {
        // view
        descView.setEnabled(enable);
        expandLayout.setEnabled(enable);
        expandLayout.setVisibility(enable ? View.VISIBLE : View.GONE);

        // padding
        descView.setPadding(descView.getPaddingLeft(),
                descView.getPaddingTop(),
                descView.getPaddingRight(),
                enable ? 0 : DensityUtil.dp2px(15));
    }
}
