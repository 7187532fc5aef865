/*
 * Draws the reading focus frame as a purple outlined rectangle with a soft shadow. It moves the
 * frame to a new rectangle either at once through setFrame or over one second through animateTo.
 * The animation does not transform the view itself: each step computes an in-between rectangle and
 * passes it to setFrame, which updates the frame and redraws.
 */
package com.valrevio.clickread.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valrevio.clickread.R;
import com.valrevio.kdtk.util.DensityUtil;

/**
 * 阅读蒙版效果的View
 */
public class FrameMask extends View {

    /* 阅读聚焦框的位置信息 */
    private RectF frameRect;
    /* 聚焦框画笔 */
    private Paint paint;

    /**
     * 阅读框的位置切换动画，从一个RectF过渡到另一个RectF
     */
    class FrameAnimation extends Animation {

        /* 起始的聚焦框位置 */
        private RectF fromRect;
        /* 最终的聚焦框位置 */
        private RectF toRect;

        public FrameAnimation(RectF from, RectF to) {
            this.fromRect = from;
            this.toRect = to;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float percent, Transformation t) {
            // Each edge moves linearly with the interpolated fraction; for example, left going
            // from 0 to 100 is 25 at 0.25.
            float top = fromRect.top + (toRect.top - fromRect.top) * percent;
            float left = fromRect.left + (toRect.left - fromRect.left) * percent;
            float right = fromRect.right + (toRect.right - fromRect.right) * percent;
            float bottom = fromRect.bottom + (toRect.bottom - fromRect.bottom) * percent;

            setFrame(top, left, right, bottom);
        }
    }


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

        // A software layer is used because shadow layers on shapes are not drawn under hardware
        // acceleration on older platform versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setShadowLayer(DensityUtil.dpToPx(2), 1, 1, getResources().getColor(R.color.black_alpha_percent_35));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(getResources().getColor(R.color.color_purple));
        paint.setStrokeWidth(DensityUtil.dpToPxFloat(1.5f));
        canvas.drawRect(frameRect, paint);
    }

    public void animateTo(RectF rectF) {
        // The start is a copy because every animation step changes frameRect itself. Any running
        // animation is cleared first, so the new one starts from wherever the frame currently is.
        FrameAnimation mAnim = new FrameAnimation(new RectF(frameRect), rectF);
        clearAnimation();
        // Fill-after keeps the final rectangle once the animation ends.
        mAnim.setFillAfter(true);

        mAnim.setDuration(1000);
        mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(mAnim);
    }

    public void setFrame(float top, float left, float right, float bottom) {
        // RectF.set takes left first, so the top and left arguments swap places here.
        frameRect.set(left, top, right, bottom);

        // 更新阅读框
        postInvalidate();
    }
}
