/*
 * Hosts a ClassifyFragment in R.id.fl_container, passing the launching intent's extras as its
 * arguments, and turns the option view into an icon-only search button. onCreate must set the
 * content view before it looks up the container and the option view. setupSearchView runs on every
 * creation, while the fragment is added only once.
 */
package com.valrevio.lesson.classify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity;
import com.valrevio.lesson.R;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.mediator.FragmentTags;

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_book);
        setTitleText("全部分类");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // After recreation the fragment manager restores the earlier fragment here, so adding only
        // on null avoids stacking a duplicate.
        if (fragment == null) {
            fragment = new ClassifyFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        setupSearchView();
    }

    private void setupSearchView() {
        TextView mSearch = (TextView) findViewById(R.id.option);
        mSearch.setBackgroundResource(R.drawable.selector_button);
        mSearch.setText("");
        FragmentTags.setCompoundDrawables(mSearch, R.drawable.ic_lesson_search, 0, 0, 0);
        mSearch.setVisibility(View.VISIBLE);
        mSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ContentNavigator.open(this, 2, 0);
    }
}
