/*
 * Hosts one plan fragment chosen by the "fragType" extra, values 1 to 5, and passes the intent
 * extras to it as arguments. Back presses go to PlanCheckinFragment's own handler when that
 * fragment is shown.
 */
package com.valrevio.learning;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.learning.fragment.PlanTaskFragment;

public class LearningPlanContainerActivity extends ShareBaseActivity {
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        // The id lets the fragment be added to this container and found again after recreation.
        frameLayout.setId(R.id.fl_container);
        setContentView(frameLayout);

        // A restored fragment is reused, and the field still points to it for onBackPressed.
        fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            switch (getFragType()) {
                case 1:
                    fragment = new PlanOverviewFragment();
                    break;
                case 2:
                    fragment = new PlanTaskFragment();
                    break;
                case 3:
                    fragment = new PlanCheckinFragment();
                    break;
                case 4:
                    fragment = new PlanSettingsFragment();
                    break;
                case 5:
                    fragment = new PlanSummaryFragment();
                    break;
            }
            // An unknown type, such as the default 0, leaves the container empty.
            if (fragment != null) {
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed fully replaces the default back behaviour, so that fragment decides
        // whether the activity closes.
        if (fragment != null && fragment instanceof PlanCheckinFragment) {
            ((PlanCheckinFragment) fragment).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private int getFragType() {
        return getIntent().getIntExtra("fragType", 0);
    }

}
