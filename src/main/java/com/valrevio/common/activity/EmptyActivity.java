/*
 * Shows a blank screen whose title, tip text and icon above the tip come from the "title", "tip"
 * and "icon" intent extras. Each value is applied only when it is present, so a missing extra
 * leaves what the layout defines.
 */
package com.valrevio.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

/**
 * 空页面,按传入的参数显示标题、提示文字和图标
 */
public class EmptyActivity extends BaseActivity2 {

    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
    }

    @Override
    protected void initViews() {
        tipView = (TextView) findViewById(R.id.tv_empty_tip);
        String title = getIntent().getStringExtra("title");
        String tip = getIntent().getStringExtra("tip");
        // -1 means no icon; only positive values are used as drawable resource ids.
        int icon = getIntent().getIntExtra("icon", -1);

        if (!TextUtils.isEmpty(tip)) {
            tipView.setText(tip);
        }
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        if (icon > 0) {
            Drawable drawable = UiUtils.getDrawable(icon);
            UiUtils.setCompoundDrawablesWithIntrinsicBounds(tipView, null, drawable, null, null);
        }
    }
}
