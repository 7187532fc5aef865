/*
 * Hosts a PlanCheckinFragment in a container built in code and, for that type, tints translucent
 * system bars with a colour the fragment reports. The intent's "type" extra selects the content,
 * and only type 1 adds a fragment and allows translucent bars. The fragment sends colours through
 * tintListener into tintManager, which starts out white.
 */
package com.valrevio.zzm.bookdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.zzm.R;

/**
 * 承载图书详情Fragment的Activity
 */
public class BookDetailContainerActivity extends BaseActivity {

    /**
     * 图书详情容器
     */
    public static final int TYPE_BOOK_DETAIL = 1;

    private SystemBarTintManager tintManager;
    /**
     * Colours reported before tintManager exists are ignored; tintManager is never created when
     * the bars are not translucent.
     */
    private SwatchHelper.TintListener tintListener = new SwatchHelper.TintListener() {
        @Override
        public void onTintChanged(int swatchColor) {
            if (tintManager != null) {
                tintManager.setTintColor(swatchColor);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        // The fixed id lets findFragmentById find a fragment restored after recreation, so a new
        // one is added only when none exists.
        frameLayout.setId(R.id.fl_container);
        if (isTranslucentBars()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            frameLayout.setFitsSystemWindows(true);
        }
        setContentView(frameLayout);

        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.fl_container);

        if (fragment == null) {
            switch (getContainerType()) {
            case TYPE_BOOK_DETAIL:
                fragment = new PlanCheckinFragment();
                // The fragment receives all of the intent's extras as its arguments.
                fragment.setArguments(getIntent().getExtras());
                
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_container, fragment).commitAllowingStateLoss();
                break;

            default:
                break;
            }
        }

        if (isTranslucentBars()) {
            // The listener is attached to the fragment whether it was just added or restored.
            if (fragment instanceof PlanCheckinFragment) {
                ((PlanCheckinFragment) fragment).setTintListener(tintListener);
            }

            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.WHITE);
        }
    }

    private int getContainerType() {
        return getIntent().getIntExtra("type", 0);
    }

    @Override
    protected boolean isTranslucentBars() {
        // A missing "type" extra reads as 0, so such a screen never gets translucent bars.
        return super.isTranslucentBars() && (getContainerType() == TYPE_BOOK_DETAIL);
    }
}
