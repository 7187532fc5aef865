/*
 * Draws a one-dp purple stroked rectangle with a drop shadow and moves it to new bounds.
 * switchFrame starts an animation that, on each frame, interpolates the four edges and passes them
 * to showFrame. showFrame updates the shared frameRect and requests a redraw, so the drawing, not
 * a view transform, carries the motion.
 */
package com.valrevio.zzm.clickread.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;

public class FrameMask extends View {
	private Paint paint;
	private RectF frameRect;

	public FrameMask(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FrameMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FrameMask(Context context) {
		super(context);
		init();
	}

	public void init() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		frameRect = new RectF(0, 0, 0, 0);
		// Software layer so the shadow layer is drawn for the rectangle, which
		// hardware-accelerated rendering does not do for shapes.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint.setShadowLayer(UiUtils.d2p(2), 1, 1, getResources().getColor(R.color.black_alpha_percent_35));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(getResources().getColor(R.color.color_purple));
		paint.setStrokeWidth(UiUtils.d2p(1));
		canvas.drawRect(frameRect, paint);
	}

	public void switchFrame(RectF frame) {
		// The start rect is copied because showFrame mutates frameRect during the animation; using
		// it directly would shift the start point every frame.
		FrameTransitionAnimation mAnim = new FrameTransitionAnimation(new RectF(frameRect), frame);
		// Cancels any running transition so the new one starts from the rectangle's current
		// position.
		clearAnimation();
		mAnim.setFillAfter(true);
		mAnim.setDuration(1000L);
		mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		startAnimation(mAnim);
	}

	/**
	 * Arguments come top first, while RectF.set takes left first, so callers must keep this order.
	 */
	public void showFrame(float top, float left, float right, float bottom) {
		frameRect.set(left, top, right, bottom);
		postInvalidate();
	}

	class FrameTransitionAnimation extends Animation {
		private RectF startRect;
		private RectF endRect;

		public FrameTransitionAnimation(RectF from, RectF to) {
			this.startRect = from;
			this.endRect = to;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Example: start top 0, end top 100 at interpolatedTime 0.25 gives top 25; the other
			// edges work the same way.
			float top = this.startRect.top + (this.endRect.top - this.startRect.top) * interpolatedTime;
			float left = this.startRect.left + (this.endRect.left - this.startRect.left) * interpolatedTime;
			float right = this.startRect.right + (this.endRect.right - this.startRect.right) * interpolatedTime;
			float bottom = this.startRect.bottom + (this.endRect.bottom - this.startRect.bottom) * interpolatedTime;
			FrameMask.this.showFrame(top, left, right, bottom);
		}
	}
}
