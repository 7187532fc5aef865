/*
 * Hosts a single fragment chosen by the integer "type" extra of the launching intent, inside a
 * FrameLayout built in code. Point-task screens also get translucent system bars tinted with a
 * drawable. Fragment classes are looked up by string key through BeanManager and created by
 * reflection. An unknown type or a failed lookup shows EmptyFragment.
 */
package com.valrevio.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.common.fragment.EmptyFragment;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.mediator.R;

/**
 * fragment容器
 *
 */

public class FragContainerActivity extends BaseActivity3 {
    /**
     * Values read from the "type" intent extra; any other value, including the default 0 when the
     * extra is absent, selects EmptyFragment.
     */
    public static final int TYPE_POINT_TASK = 0x01;
    public static final int TYPE_POINT_RANKING = 0x02;
    public static final int TYPE_JOUR_LIST = 0x03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout rootFl = new FrameLayout(this);
        // The root needs this id so that findFragmentById and the add transaction below both
        // target it.
        rootFl.setId(R.id.fl_container);

        if (getType() == TYPE_POINT_TASK && supportsTranslucentBars()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            rootFl.setFitsSystemWindows(true);
        }

        setContentView(rootFl);


        // After recreation the fragment manager has already restored the fragment into the
        // container, so a new one is created only when none is found.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            switch (getType()){
                case TYPE_POINT_TASK:
                    fragment = createFragment("pointtask.PointTaskFragment");
                    break;

                case TYPE_POINT_RANKING:
                    fragment = createFragment("pointtask.ranking.PointRankingFragment");
                    break;

                case TYPE_JOUR_LIST:
                    fragment = createFragment("pointtask.jourList.PointJourListFragment");
                    break;

                default:
                    fragment = new EmptyFragment();

            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, fragment)
                    .commitAllowingStateLoss();

        }

        // Tinting runs after setContentView because the tint manager works on the window's decor.
        if(getType() == TYPE_POINT_TASK && supportsTranslucentBars()) {
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintResource(R.drawable.shape_point_task_bg);
        }
    }

    //确定fragment的类型
    private int getType() {
        return getIntent().getIntExtra("type", 0);
    }

    private Fragment createFragment(String key) {
        Fragment fragment = null;
        try {
            // The key names a bean registered with BeanManager that is expected to be a Fragment
            // class. newInstance needs a public no-argument constructor, and any failure,
            // including a missing key or a wrong type, falls back to EmptyFragment.
            Class<Fragment> fragmentClazz = (Class<Fragment>) BeanManager.getBean(key);
            fragment = fragmentClazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            fragment = new EmptyFragment();
        }
        return fragment;
    }
}
