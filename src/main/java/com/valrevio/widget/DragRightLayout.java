/*
 * Lets the user drag the whole content to the right and then let go. If the drag passes half the
 * screen width, the content bounces off to the left edge of the screen and a listener is told
 * once. Otherwise it bounces back to its origin. Touch moves use scrollTo with a negative x so the
 * content moves right. Release animations run on a Scroller with a BounceInterpolator, stepped by
 * computeScroll. computeScroll also fires the completion callback once the fly-out scroll has
 * finished.
 */
package com.valrevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class DragRightLayout extends FrameLayout {

	/**弹动动画*/
	private Scroller scroller;
	/* 屏幕宽度 */
	private int screenWidth = 0;
	 /* 触摸按下状态时的坐标 */
	private int downX = 0;
	/* 触摸抬起状态时的坐标 */
	private int upX;
	/**滑动距离*/
	private int deltaX;
	/**完成滑动*/
	private boolean dragComplete = false;
	/**上下文对象*/
	private Context context;
	/**
	 * 滑动完成监听事件
	 */
	public interface OnDragCompleteListener{
		void onDragComplete();
	}

	private OnDragCompleteListener dragListener;

	public DragRightLayout(Context context) {
		super(context);
		this.context = context;
		initScroller();
	}

	public DragRightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initScroller();
	}

	/**
	 * 初始化弹动滑动
	 */
	private void initScroller(){
		 Interpolator polator = new BounceInterpolator();
		 scroller = new Scroller(context, polator);
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics dm = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(dm);
		 // The threshold and fly-out distance use the display width, not the width of this view.
		 screenWidth = dm.widthPixels;
	}

	public void setOnDragCompleteListener(OnDragCompleteListener listener){

		this.dragListener = listener;
	}

	/**
	 * 开始弹动动画
	 * @param startX
	 * @param dx
	 * @param duration
	 */
	public void startBounceAnim(int startX, int dx, int duration) {
		// invalidate starts redraws, and each redraw calls computeScroll, which advances the
		// Scroller.
		scroller.startScroll(startX, 0, dx, 0, duration);
		invalidate();
	}

	/**
	 * 按下记录坐标，移动时向右拖动，抬起时弹回或滑出
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				// Returning true on DOWN claims the gesture, so the following MOVE and UP events
				// arrive here.
				return true;
			case MotionEvent.ACTION_UP:
				upX = (int) event.getX();
				deltaX = upX - downX;
				if (deltaX > 0) {
					// On a 1080 px screen, a release after 600 px of rightward drag passes the 540
					// px threshold and flies out; 400 px bounces back.
					if (Math.abs(deltaX) > (screenWidth / 2) ) {
						// The scroll moves by a further -screenWidth from its current offset.
						// Starting at scrollX -600, it ends at -1680.
						startBounceAnim(getScrollX(), - screenWidth, 1000);
						dragComplete = true;
					}
					else{
						// A scroll delta of -getScrollX() always brings the offset back to 0.
						startBounceAnim(getScrollX(), -getScrollX(), 1200);
					}
				}
				else{
					// Leftward or zero drags also snap back to 0. MOVE never scrolls for them, so
					// the content was not shifted in this gesture.
					startBounceAnim(getScrollX(), -getScrollX(), 1200);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				upX = (int) event.getX();
				deltaX = upX - downX;
				if(deltaX > 0){
					// Only rightward drags move the content. A negative scroll offset draws the
					// children shifted to the right.
					scrollTo(-deltaX, 0);
				}
				break;
			default:
				break;
		}
		// UP and MOVE fall through to the FrameLayout handling; DOWN has already returned.
		return super.onTouchEvent(event);
	}

	/**
	 * 计算弹动偏移
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		// While the Scroller is still running, each frame applies its current offset and posts
		// another redraw.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		else{
			// computeScroll runs on every draw. Clearing dragComplete before the callback makes
			// the listener fire only once per fly-out.
			if(dragComplete && dragListener != null){
				dragComplete = false;
				dragListener.onDragComplete();
			}
		}
	}

}
