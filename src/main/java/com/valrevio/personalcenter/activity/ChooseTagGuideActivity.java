/*
 * Shows a one-screen guide for choosing tags. The continue button records through ContentNavigator
 * that the guide was shown and then closes the screen. Back presses are swallowed, so that button
 * is the only way out.
 */
package com.valrevio.personalcenter.activity;

import android.os.Bundle;
import android.view.View;

import com.valrevio.kdtk.BaseActivity;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.personalcenter.R;

public class ChooseTagGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tag_guide);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.btn_go_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNavigator.markGuideShown(ChooseTagGuideActivity.this, true);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
