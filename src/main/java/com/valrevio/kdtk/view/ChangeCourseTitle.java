/*
 * A course title made of a text and an arrow that rotates to show an open or closed state, plus a
 * loading state while the course changes. The arrow's tag holds 0 or 1. onChangeCourseClick flips
 * the tag and starts a rotation. onAnimationEnd then picks the arrow image from the tag and allows
 * clicks again. changeCourseIng hides the arrow, stores the old title in the text's tag, and shows
 * the new title with an animated drawable. stopAnimDrawable stops that drawable and shows the
 * arrow again.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.DrawableUtil;

/**
 * 修改课程科目的title
 */
public class ChangeCourseTitle extends LinearLayout implements Animation.AnimationListener {

    private TextView titleText;
    private ImageView arrowView;
    /**
     * This is false while a rotation is running. It blocks a second toggle until onAnimationEnd.
     */
    private boolean clickable = true;

    public ChangeCourseTitle(Context context) {
        super(context);
        initView(context);
    }

    public ChangeCourseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChangeCourseTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 显示箭头
     */
    public void showArrow() {
        arrowView.setVisibility(VISIBLE);
    }

    /**
     * 显示/改变科目
     *
     * @param title 科目名称
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.change_course_title, this);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.arrowView = (ImageView) findViewById(R.id.iv_arrow);
    }

    public void stopAnimDrawable() {

        Drawable[] preDrawables = this.titleText.getCompoundDrawables();
        // Index 1 is the top compound drawable. The cast assumes it is the AnimationDrawable set
        // by changeCourseIng.
        if (preDrawables[1] != null) {
            ((AnimationDrawable) preDrawables[1]).stop();
        }
        this.titleText.setCompoundDrawables(null, null, null, null);
        // resetArrow hides the arrow and resets it to tag 0 with the normal image. The next line
        // makes it visible again.
        this.resetArrow();
        this.arrowView.setVisibility(VISIBLE);
    }

    //重置箭头
    private void resetArrow() {
        this.arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        this.arrowView.setTag(0);
        this.arrowView.setImageResource(R.drawable.actionbar_ic_arrows_normal);
    }

    public void changeCourseIng(String title) {
        resetArrow();
        // The previous title is kept in the text view's tag before the new one replaces it.
        titleText.setTag(titleText.getText().toString());
        titleText.setText(title);
        AnimationDrawable aniDrawable = (AnimationDrawable) DrawableUtil.setDrawables(titleText, R.drawable.loading1, 2);
        int d = DisplayUtil.dipToPixels(getResources(), 3);
        int Top = DisplayUtil.dipToPixels(getResources(), 3);
        int l = DisplayUtil.dipToPixels(getResources(), 22);
        int t = DisplayUtil.dipToPixels(getResources(), 22);
        // The bounds run from 3 dp to 22 dp on both axes, giving a 19 dp square inset by 3 dp.
        aniDrawable.setBounds(d, Top, l, t);
        aniDrawable.start();
    }

    public boolean onChangeCourseClick() {
        // When UserManager reports isAnyMouse, this returns true without rotating or toggling the
        // tag.
        if (UserManager.getInstance().isAnyMouse()){
            return true;
        }
        // This returns false while an animation is attached or clicks are blocked, so taps during
        // a rotation are ignored.
        if (this.arrowView.getAnimation() != null || !clickable) {
            return false;
        }
        clickable = false;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_change_course);
        anim.setDuration(400);
        anim.setAnimationListener(this);

        // The tag toggles between 0 and 1. A tag that has never been set is not 1, so the first
        // tap sets it to 1.
        if (Integer.valueOf(1).equals(this.arrowView.getTag())) {
            this.arrowView.setTag(0);
        } else {
            this.arrowView.setTag(1);
        }
        this.arrowView.startAnimation(anim);
        return true;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The image is swapped only after the rotation finishes. Tag 1 shows the selected arrow
        // and tag 0 the normal one.
        if (Integer.valueOf(1).equals(this.arrowView.getTag())) {
            this.arrowView.setImageResource(R.drawable.actionbar_ic_arrows_select);
        } else {
            this.arrowView.setImageResource(R.drawable.actionbar_ic_arrows_normal);
        }
        clickable = true;
        this.arrowView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
