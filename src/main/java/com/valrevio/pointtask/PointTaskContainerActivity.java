/*
 * Hosts one point-task fragment, chosen by the intent's "type" extra, inside a FrameLayout built
 * in code. Type 1 opens the study plan task, 2 chapter practice, 3 final practice and 4 the share
 * task, and any other value gets an empty fragment. A missing extra means 4. Translucent, tinted
 * system bars apply only to type 1, and only when the base class allows them.
 */
package com.valrevio.pointtask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrevio.kdtk.BaseActivity;

public class PointTaskContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = new FrameLayout(this);
        // The id has to be set before the fragment manager looks up or adds into this container,
        // and a restored fragment is reattached by it.
        contentView.setId(R.id.fl_container);

        // 沉浸式状态栏和导航栏
        if ( useTranslucentBars() ) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            contentView.setFitsSystemWindows(true);
        }

        setContentView(contentView);
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // After recreation the saved fragment is already restored into the container, so this
        // check stops a second copy from being added.
        if (fragmentById == null) {
            Fragment fragment;
            switch (getTaskType()) {
                case 1:
                    fragment = new StudyPlanTaskFragment();
                    break;
                case 2:
                    fragment = new com.valrevio.pointtask.chapter.ChapterPracticeTaskFragment();
                    break;
                case 3:
                    fragment = new com.valrevio.pointtask.exam.FinalPracticeTaskFragment();
                    break;
                case 4:
                    fragment = new ShareTaskFragment();
                    break;

                default:
                    fragment = new com.valrevio.common.fragment.EmptyFragment();
            }
            // All intent extras are forwarded, so each fragment reads its own parameters from its
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }

        // 状态栏和导航栏着色
        if (useTranslucentBars()) {
            com.readystatesoftware.systembartint.SystemBarTintManager systemBarTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setNavigationBarTintEnabled(true);
            systemBarTintManager.setTintResource(R.drawable.shape_point_task_bg);
        }
    }

    private int getTaskType() {
        return getIntent().getIntExtra("type", 4);
    }

    @Override
    protected boolean useTranslucentBars() {
        // For example, type 2 yields false even when the base class returns true.
        return super.useTranslucentBars() && 1 == getTaskType();
    }

}
