package com.valrevio.kdtk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevio.kdtk.R;

/**
 * Fragment whose page is the layout getLayoutId() names, kept in rootView. When the page is made
 * the fragment finds its views (initView(), initViews()) and wires them (bindActions()); once its
 * activity is created it loads its data (initData()).
 */
public class BaseFragment extends Fragment {

    protected View rootView;
    /**
     * The activity the fragment is attached to.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId, container, false);
        initView();
        initViews();
        bindActions();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * The page's layout; 0 for a fragment that makes its page in onCreateView itself.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void bindActions() {
    }

    protected void initData() {
    }

    /**
     * The string, or "" once the fragment is no longer attached (late callbacks).
     */
    protected String getStringSafe(int resId) {
        return isAdded() ? getString(resId) : "";
    }

    /**
     * Writes the text into the page's title view (id title).
     */
    protected void renderTitle(String title) {
        if (rootView != null) {
            View titleView = rootView.findViewById(R.id.title);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(title);
            }
        }
    }
}
