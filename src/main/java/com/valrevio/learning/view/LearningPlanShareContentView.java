/*
 * A horizontal row with an icon, a label and a content text, inflated from its own layout. setData
 * fills all three. setContentOnly hides the label and tightens the content text for icon-plus-text
 * rows.
 */
package com.valrevio.learning.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.learning.R;

public class LearningPlanShareContentView extends BaseLinearView {
    private ImageView iconView;
    private TextView labelView;
    private TextView contentView;

    public LearningPlanShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LearningPlanShareContentView(Context context) {
        super(context);
    }
    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // Forces a horizontal, full-width, wrap-height row whatever layout attributes were
        // supplied.
        setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(vlp);
        inflate(context, R.layout.view_learning_plan_share_content, this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        labelView = (TextView) findViewById(R.id.tv_label);
        contentView = (TextView) findViewById(R.id.tv_content);
    }
    public void setData(int icon,CharSequence label,CharSequence content){
        iconView.setImageResource(icon);
        labelView.setText(label);
        contentView.setText(content);
    }

    public void setContentOnly(int icon, CharSequence content) {
        // The cast requires the content text to sit directly inside a LinearLayout in the inflated
        // layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // The top margin is removed because the label above it is hidden.
        params.topMargin=0;
        contentView.setLayoutParams(params);
        labelView.setVisibility(GONE);
        // Adds 4 dp of extra spacing between lines and keeps the line-height multiplier at 1.
        contentView.setLineSpacing(DensityUtil.dipToPx(4), 1f);
        iconView.setImageResource(icon);
        contentView.setText(content);
    }
}
