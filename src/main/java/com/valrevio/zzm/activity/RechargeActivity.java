/*
 * Builds the recharge screen in code. A RelativeLayout root holds a full-size frame placed below
 * the bar_top view, and the common header-with-shadow layout is inflated into the same root. A
 * RechargeFragment is then put into the frame, and the title bar gets its text in initTitleBar.
 */
package com.valrevio.zzm.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.RechargeFragment;

public class RechargeActivity extends BaseActivity3 {
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(this);
        // Guarded to API 19 and above, which matches the NewApi suppression on this method.
        if(Build.VERSION.SDK_INT >= 19){
        	root.setFitsSystemWindows(true);
        }
        FrameLayout contentFrame = new FrameLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // RelativeLayout resolves this rule among siblings at layout time, so bar_top can come
        // from the header that is inflated afterwards.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.bar_top);
        contentFrame.setLayoutParams(layoutParams);
        // The frame needs this id before the fragment transaction below targets it.
        contentFrame.setId(R.id.container_frame);
        root.addView(contentFrame);
        View.inflate(this, R.layout.view_common_head_shadow, root);
        setContentView(root);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new RechargeFragment()).commit();
    }
    
    @Override
    protected void initTitleBar() {
    	setBarTitle("充值");
    }
}
