/*
 * Hosts one WebFragment in R.id.frame_layout, built from an intent and stored under a fixed tag.
 * initView reuses a fragment the manager already holds under that tag, so a recreated activity
 * keeps its page, while onNewIntent always replaces it with a fresh one. The back key closes the
 * activity only when the fragment agrees.
 */
package com.valrevio.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;

public class WebActivity extends ShareBaseActivity {

    private static final String TAG = "WebActivity";
    private static final String FRAGMENT_TAG = "tag_fragment";

    /**
     * Fetched in onCreate before setContentView, so initView and onNewIntent can use it.
     */
    private FragmentManager fragmentManager;

    private FragmentTransaction transaction;

    private WebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_common);
    }


    @Override
    protected void initView() {
        // A fragment restored after recreation is found by its tag and kept. Only when none exists
        // is one built from the launching intent.
        fragment = (WebFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = createFragment(getIntent());

            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame_layout, fragment, FRAGMENT_TAG);
            transaction.commitAllowingStateLoss();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent always replaces the current fragment. getIntent() still returns the
        // launching intent, because setIntent is not called here.
        transaction = fragmentManager.beginTransaction();
        fragment = createFragment(intent);
        transaction.replace(R.id.frame_layout, fragment, FRAGMENT_TAG);
        transaction.commitAllowingStateLoss();
    }

    private WebFragment createFragment(Intent intent) {
        return WebFragment.newInstance(intent);

    }

    @Override
    public void onBackPressed() {
        // fragment返回true时才关闭页面
        if (fragment != null && fragment.onBackPressed()) {
            // The "outToBottom" extra is read from getIntent() and swaps in a slide-down exit
            // animation after the close starts. If the fragment is null or returns false, back
            // does nothing.
            super.onBackPressed();
            if (getIntent().hasExtra("outToBottom")) {
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        }
    }
}
