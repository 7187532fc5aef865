package com.valrevio.slider.library.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the slider's page transformers. Before a subclass's onTransform every page is put back
 * to rest (no scale, rotation or pivot change; fully shown), and while the pager is not paging
 * (isPagingEnabled false) a page is moved against the pager's scroll so the pages stack in place;
 * pages more than one page away are hidden when hideOffscreenPages says so.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * Applies the effect to the page; position is where the page stands relative to the current
     * one: 0 centred, -1 one page to the left, 1 one to the right.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        onPreTransform(view, position);
        onTransform(view, position);
        onPostTransform(view, position);
    }

    /**
     * Whether pages more than one page away are hidden.
     */
    protected boolean hideOffscreenPages() {
        return true;
    }

    /**
     * Whether the pages slide as the pager scrolls (true) or stay in place for the effect to move
     * them (false).
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected void onPreTransform(View view, float position) {
        final float width = view.getWidth();

        ViewHelper.setRotationX(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setPivotX(view, 0);
        ViewHelper.setPivotY(view, 0);
        ViewHelper.setTranslationY(view, 0);
        ViewHelper.setTranslationX(view, isPagingEnabled() ? 0f : -width * position);

        if (hideOffscreenPages()) {
            ViewHelper.setAlpha(view, position <= -1f || position >= 1f ? 0f : 1f);
        } else {
            ViewHelper.setAlpha(view, 1f);
        }
    }

    protected void onPostTransform(View view, float position) {
    }
}
