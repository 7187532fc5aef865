/*
 * Hosts RecommendListFragment in a FrameLayout built in code and passes it the intent extras as
 * arguments. After recreation it reuses the fragment already in the container, so only one is ever
 * added.
 */
package com.valrevio.zzm.bookdetail;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;

public class RecommendListActivity extends BaseActivity3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The id lets findFragmentById and the transaction below locate this container.
        frameLayout.setId(R.id.fl_container);
        setContentView(frameLayout);

        RecommendListFragment fragment = (RecommendListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if(fragment == null) {
            fragment = new RecommendListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }
}
