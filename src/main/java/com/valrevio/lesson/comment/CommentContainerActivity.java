/*
 * Picks one of three fragments from the intent's integer "type" extra and shows it in a container
 * built in code rather than inflated. The same extra, read again through getType, decides whether
 * leaving the screen plays the out_to_bottom exit animation.
 */
package com.valrevio.lesson.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.valrevio.common.fragment.EmptyFragment;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.lesson.R;

public class CommentContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        // The id lets the fragment manager find and restore the fragment in this container after
        // recreation.
        layout.setId(R.id.fl_container);
        setContentView(layout);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            // The "type" extra defaults to 0, which falls to EmptyFragment.
            switch (getType()) {
                case 1:
                    fragment = new CommentFragment();
                    break;
                case 2:
                    fragment = new CommentListFragment();
                    break;
                default:
                    fragment = new EmptyFragment();
                    break;
            }
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getType() == 1) {
            // This runs after super has begun finishing the activity, so it replaces the default
            // transition: no enter animation for the screen below and out_to_bottom for this one.
            // Only type 1 gets it.
            overridePendingTransition(0, R.anim.out_to_bottom);
        }
    }

    private int getType() {
        return getIntent().getIntExtra("type", 0);
    }

}
