package com.valrevio.kdtk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;

/**
 * A row of a settings section: a label on the left (layout attribute cellLabel), a text on the
 * right (a value such as the cache size or the version) and a divider line under it. The row is
 * tapped as a whole.
 */
public class SectionTextItemCell extends LinearLayout {

    private TextView labelView;
    private TextView contentView;
    private View divider;

    public SectionTextItemCell(Context context) {
        super(context);
        init(context, null);
    }

    public SectionTextItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SectionTextItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setClickable(true);
        int padding = dp(15);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, padding, 0);
        row.setMinimumHeight(dp(50));

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelView.setTextColor(0xff222222);
        row.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(0xff999999);
        contentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        contentView.setVisibility(GONE);
        row.addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(0xffe5e5e5);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.leftMargin = padding;
        addView(divider, dividerParams);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.cellLabel}, 0, 0);
            labelView.setText(a.getString(0));
            a.recycle();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public String getLabel() {
        CharSequence label = labelView.getText();
        return label == null ? "" : label.toString();
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    /**
     * Makes room for the right-hand text, in the smaller size of a value, before it is known.
     */
    public void renderContentSize() {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setVisibility(VISIBLE);
    }

    /**
     * The right-hand text.
     */
    public void renderContent(CharSequence content) {
        contentView.setText(content);
        contentView.setVisibility(VISIBLE);
    }

    /**
     * The last row of a section has no line under it.
     */
    public void removeDivider() {
        divider.setVisibility(GONE);
    }
}
