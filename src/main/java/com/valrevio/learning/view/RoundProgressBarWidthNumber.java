/*
 * Draws a circular progress ring with a moving end dot, a fixed label and a "shown/total" count in
 * its centre. It builds on the paint, stroke widths and colours of BaseRoundProgressBar. onMeasure
 * fixes the square size and radius and creates textPaint, which onDraw needs, so drawing depends
 * on a prior measure pass. setProgressAnimated turns a current/total pair into a 0–100 progress
 * animated by ProgressAnimation. Each animation frame updates the progress and the displayed count
 * together.
 */
package com.valrevio.learning.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Transformation;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.learning.R;

public class RoundProgressBarWidthNumber extends BaseRoundProgressBar {
    /**
     * Starts at 30 dp, may be overridden by the radius attribute, and is recomputed in every
     * onMeasure from the final size.
     */
    private int radius = dp(30);
    private int maxValue;
    private Paint textPaint;
    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);
        radius = (int) ta.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, radius);
        ta.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // This large size is used for the centre count. The smaller label uses textPaint.
        paint.setTextSize(sp(45));
    }

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    private int strokeSpace;
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for the thicker of the two strokes is reserved so the ring is not clipped at the
        // edges.
        strokeSpace = Math.max(progressStrokeWidth,bgStrokeWidth);
        int expectSize =   radius * 2 + strokeSpace + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(expectSize, widthMeasureSpec);
        int height = resolveSize(expectSize, heightMeasureSpec);
        int realWidth = Math.min(width, height);
        // Example: with a 90 px radius, 12 px stroke and no padding, the wanted size is 192 px. If
        // the parent allows only 150 px, the radius becomes (150 - 12) / 2 = 69 px.
        radius = (realWidth  - getPaddingLeft() - getPaddingRight()-strokeSpace) / 2;
        textPaint = new Paint();
        textPaint.setTextSize(sp(15));
        textPaint.setColor(context.getResources().getColor(R.color.white));
        setMeasuredDimension(realWidth, realWidth);

    }

    private int shownValue = 0;
    private float lastProgress = 0;
    private int lastCurrent = 0;
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        String str0 = "已完成";
        // Example: progress 25 of max 100 gives 90 degrees. The arc starts at -90, the top of the
        // circle, and sweeps clockwise.
        float angle = getProgress()*1f/getMax()*360;
        canvas.save();
        // Shifts the origin by half the stroke so the circle centred at (radius, radius) stays
        // inside the padded, stroked area.
        canvas.translate(getPaddingLeft() + strokeSpace / 2, getPaddingTop() + strokeSpace / 2);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(bgColor);
        paint.setStrokeWidth(bgStrokeWidth);
        paint.setShader(null);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressStrokeWidth);
        SweepGradient sweepGradient = new SweepGradient(getMeasuredWidth()/2, getMeasuredHeight()/2,
                new int[]{Color.parseColor("#FDBE00"),Color.parseColor("#FAAF00"),Color.parseColor("#FDA300"),Color.parseColor("#FDBE00")}, null);
        paint.setShader(sweepGradient);
        Matrix matrix = new Matrix();
        // The gradient is rotated by the sweep angle around the view centre, so its start moves
        // with the end of the arc.
        matrix.setRotate(angle,getMeasuredWidth()/2, getMeasuredHeight()/2);
        sweepGradient.setLocalMatrix(matrix);
        canvas.drawArc(new RectF(0, 0,
                radius * 2, radius * 2), -90, angle, false, paint);
        // The progress thresholds here assume a 0–100 scale, which ProgressAnimation always
        // produces.
        if(getProgress()>10){
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FFFFFF"));
            if(getProgress()>90){
                // fade the end dot out over the last 10 percent
                float ratio = (100-getProgress())*1f/10;
                // Example: progress 95 gives ratio 0.5 and alpha 128, so hex "80" and colour
                // "#80FFFFFF". At progress 100, alpha is 0, and "0" is padded to "00".
                ratio = (float) (Math.round(ratio * 100) / 100.0);
                int alpha = Math.round(ratio*255);
                String hexString = Integer.toHexString(alpha).toUpperCase();
                if(hexString.length()==1)
                    hexString = "0"+hexString;
                String hexColor = "#"+hexString+"FFFFFF";
                paint.setColor(Color.parseColor(hexColor));
            }
            // Places the dot at the arc's end on the circle. At 90 degrees, x = 2r and y = r, the
            // rightmost point.
            canvas.drawCircle((float) Math.sin(angle*3.14/180) * radius + radius,
                    radius - (float) Math.cos(angle*3.14/180) * radius, DensityUtil.dipToPxFloat(2.5f), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setShader(null);
        float str0Width = textPaint.measureText(str0);
        canvas.drawText(str0,radius-str0Width/2, radius-DensityUtil.dipToPx(24),textPaint);
        String str = shownValue+"/"+maxValue;
        float textWidth = paint.measureText(str);
        // Half of ascent plus descent is negative, so subtracting it moves the baseline down and
        // centres the count vertically on the circle.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(str, radius-textWidth/2, radius - textHeight, paint);
        canvas.restore();
    }

    @TargetApi(8)
    @RequiresApi(api = 4)
    public void setProgressAnimated(int current,int total) {
        // A zero total is ignored, which avoids dividing by zero below.
        if(total==0) return;
        lastCurrent = current;
        // Until the animation runs, the count shows the previous fraction scaled to the new total.
        shownValue = (int) (lastProgress *total);
        maxValue = total;
        invalidate();
        float progress = (float) (current*1.0)/total;
        // When the fraction is unchanged, only the count is redrawn and no animation starts.
        if(lastProgress==progress) return;
        clearAnimation();
        if(progressAnimation!=null){
            progressAnimation.cancel();
            progressAnimation = null;
        }
        progressAnimation = new ProgressAnimation();
        progressAnimation.cancel();
        progressAnimation.setFillAfter(true);
        // The range is in whole percent. Example: going from 0.2 to 0.6 animates from 20 to 60.
        progressAnimation.setRange((int) (lastProgress*100),(int) (progress*100));
        // Longer for larger targets. Example: a fraction of 0.6 gives 500 + 600 = 1100 ms.
        progressAnimation.setDuration((long) (500+1000*progress));
        progressAnimation.setInterpolator(new AnticipateInterpolator());
        startAnimation(progressAnimation);
        // Stored only once a new animation starts, so the next call animates from this value.
        lastProgress = progress;
    }
    private ProgressAnimation progressAnimation;

    class ProgressAnimation extends Animation{
        private int startValue;
        private int endValue;
        public ProgressAnimation(){
        }
        public void setRange(int start,int end){
            startValue = start;
            endValue = end;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The anticipate interpolator dips below zero at the start, so values are clamped to
            // 0–100 before use.
            int currentProgress = (int) (startValue+(endValue-startValue)*interpolatedTime);
            if(currentProgress>100) currentProgress=100;
            if(currentProgress<0) currentProgress=0;
            setProgress(currentProgress);
            shownValue = (int) (currentProgress*1.0/100* maxValue);
            // Truncating the percentage can leave the count one short. Example: 7 of 9 gives 77%
            // and 6.93, so 6 is shown mid-animation; the final frame shows the exact 7.
            if(interpolatedTime>=1&&lastCurrent>shownValue){
                shownValue = lastCurrent;
                invalidate();
            }
        }
    }
}
