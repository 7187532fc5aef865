/*
 * A RecyclerView that tracks at most one item whose slide_view child is expanded, keeping its
 * adapter position in slidePosition, or null when none is open. The slide view is shown and hidden
 * by animating its top margin between minus its height and 0. That slide view's parent must
 * therefore be a LinearLayout. Callers set the position and run enterAnimator when an item opens;
 * any touch-down on the list while one is open collapses it and consumes the event.
 */
package com.valrevio.zzm.note;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valrevio.zzm.R;

/**
 * 收缩编辑框的Recyclerview
 *
 *
 */
public class SlideRecyclerView extends RecyclerView {

  /**
   * Adapter position of the open item, or null; both exit methods unbox it, so call them only
   * while it is set.
   */
  private Integer slidePosition;

  public SlideRecyclerView(Context context, @Nullable AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public SlideRecyclerView(Context context) {
    super(context);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    boolean ifTouchEventHandle = false;
    // Consuming the down event means the tap that closes an open item does not also start a scroll
    // of the list.
    if (e.getAction() == MotionEvent.ACTION_DOWN
        && slidePosition != null) {
      exitSlideViewWithAnim();
      ifTouchEventHandle = true;
    } else {
      ifTouchEventHandle = super.onTouchEvent(e);
    }
    return ifTouchEventHandle;
  }

  public void setSlidePosition(Integer slidePosition) {
    this.slidePosition = slidePosition;
  }

  public Integer getSlidePosition() {
    return slidePosition;
  }

  /**
   * 带动画的退出编辑状态
   */
  public void exitSlideViewWithAnim() {
    final RecyclerView.LayoutManager manager = getLayoutManager();
    // findViewByPosition returns null when the item is off screen; the position is cleared anyway,
    // so the list no longer treats any item as open.
    View slideItemView = manager.findViewByPosition(slidePosition);
    slidePosition = null;
    if (null != slideItemView) {
      final View editLayout = slideItemView.findViewById(R.id.slide_view);
      if (editLayout != null) {
        animateHideSlideView(editLayout);
      }
    }
  }

  /**
   * 不带动画的退出编辑状态
   */
  public void exitSlideViewWithoutAnim() {
    final RecyclerView.LayoutManager manager = getLayoutManager();
    View slideItemView = manager.findViewByPosition(slidePosition);
    // Unlike the animated exit, slidePosition is cleared here only when both the item view and its
    // slide view are found.
    if (null != slideItemView) {
      View editLayout = slideItemView.findViewById(R.id.slide_view);
      if (editLayout != null) {
        LinearLayout.LayoutParams lp =
            (LinearLayout.LayoutParams) editLayout.getLayoutParams();
        // A negative top margin equal to the height moves the view fully above its slot, the same
        // end state that animateHideSlideView reaches.
        lp.topMargin = -editLayout.getHeight();
        editLayout.setLayoutParams(lp);
        editLayout.setVisibility(GONE);
        slidePosition = null;
      }
    }
  }

  public void enterAnimator(final View view) {
    // Posting defers the work so that getHeight is read after the view has been laid out.
    view.post(new Runnable() {
      @Override
      public void run() {
        // For a 60px view the margin runs from -60 to 0 over 150ms, sliding it down into place.
        ValueAnimator showAnim =
            ValueAnimator.ofInt(-view.getHeight(), 0);
        showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator arg0) {
            int curHeight = (Integer) arg0.getAnimatedValue();
            LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = curHeight;
            view.setLayoutParams(lp);
          }
        });
        showAnim.setDuration(150);
        showAnim.start();
      }
    });
  }

  private void animateHideSlideView(final View view) {
    ValueAnimator hideAnim = ValueAnimator.ofInt(0, -view.getHeight());
    hideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
        int curHeight = (Integer) animation.getAnimatedValue();
        LinearLayout.LayoutParams lp =
            (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = curHeight;
        view.setLayoutParams(lp);
      }
    });
    hideAnim.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator arg0) {
      }

      @Override
      public void onAnimationRepeat(Animator arg0) {
      }

      @Override
      public void onAnimationEnd(Animator arg0) {
        // Hiding only at the end keeps the view visible while its margin moves; GONE then removes
        // it from layout.
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator arg0) {
      }
    });
    hideAnim.setDuration(150);
    hideAnim.start();
  }

}
