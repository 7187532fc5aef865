package com.valrevio.zzm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valrevio.zzm.R;

/**
 * The home screen's first tab: its title bar over a child page (the book shelf), which the home
 * screen hands over with setChild() before the tab is shown.
 */
public class HomeFragment extends BaseFragment {

    private Fragment child;

    public void setChild(Fragment child) {
        this.child = child;
    }

    public Fragment getChild() {
        return child;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        renderTitle(getString(R.string.title_shelf));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.layout_home_child);
        if (child == null) {
            // Made again by the system after its state was saved: the child came back with it.
            child = shown;
        } else if (shown != child) {
            getChildFragmentManager().beginTransaction().replace(R.id.layout_home_child, child).commit();
        }
    }
}
