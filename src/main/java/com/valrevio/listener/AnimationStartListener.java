package com.valrevio.listener;

import android.view.animation.Animation;

/**
 * An animation listener for those who only care when the animation starts.
 */
public abstract class AnimationStartListener implements Animation.AnimationListener {

    @Override
    public abstract void onAnimationStart(Animation animation);

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
