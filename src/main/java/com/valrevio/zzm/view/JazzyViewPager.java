package com.valrevio.zzm.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager for book pages: a page turned away slides off while the next one comes up from
 * behind, a little smaller at first. Touches with several fingers (zooming a page) that ViewPager's
 * own tracking can't follow are ignored instead of failing.
 */
public class JazzyViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.85f;

    public JazzyViewPager(Context context) {
        super(context);
        init();
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position <= -1f || position >= 1f || position <= 0f) {
                    // Off screen, or the page going away to the left: as it is.
                    page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
                    page.setTranslationX(0f);
                    page.setScaleX(1f);
                    page.setScaleY(1f);
                } else {
                    // The page coming up: held in place under the one sliding away, growing to
                    // full size.
                    page.setAlpha(1f - position);
                    page.setTranslationX(page.getWidth() * -position);
                    float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range after a multi-finger gesture
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
