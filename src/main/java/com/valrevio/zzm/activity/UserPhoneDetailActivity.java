/*
 * Shows PhoneDetailFragment in a plain container and hands it a delegate: closing acts like back,
 * and the button opens UserBindPhoneActivity, which slides in from the bottom.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valrevio.kdtk.activity.UserBindPhoneActivity;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.PhoneDetailFragment;

public class UserPhoneDetailActivity extends BaseActivity3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fl_container);
        setContentView(frameLayout);

        PhoneDetailFragment phoneDetailFragment = new PhoneDetailFragment();
        // Field initializers run when the activity is constructed, so delegate is already non-null
        // by the time onCreate passes it here.
        phoneDetailFragment.setDelegate(delegate);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                phoneDetailFragment).commit();
    }

    private PhoneDetailFragment.PhoneDetailDelegate delegate = new PhoneDetailFragment.PhoneDetailDelegate() {

        @Override
        public void onCloseClick() {
            onBackPressed();
        }

        @Override
        public void onButtonClick() {
            Intent intent = new Intent(UserPhoneDetailActivity.this,
                    UserBindPhoneActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("step", 1);
            startActivity(intent);
            // Exit animation 0 leaves this screen without an animation while the new one enters
            // from the bottom.
            overridePendingTransition(R.anim.in_from_bottom, 0);
        }
    };
}
