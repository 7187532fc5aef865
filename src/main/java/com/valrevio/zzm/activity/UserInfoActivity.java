/*
 * Hosts UserInfoFragment in a FrameLayout built in code and forwards every onActivityResult to
 * that fragment.
 */
package com.valrevio.zzm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.UserInfoFragment;

public class UserInfoActivity extends BaseActivity3 {

    private UserInfoFragment fragment;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // Fitting system windows is switched on only on KitKat and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            frameLayout.setFitsSystemWindows(true);
        }
        // The container needs this id so the fragment transaction below can target it.
        frameLayout.setId(R.id.container);
        setContentView(frameLayout);
        fragment = new UserInfoFragment();
        // replace runs on every onCreate, so the field always refers to the fragment that was just
        // added.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
