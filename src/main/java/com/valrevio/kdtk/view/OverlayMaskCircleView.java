/*
 * Draws a translucent overlay over a screen-sized rectangle with a transparent circle cut out at
 * the top-right corner. The radius, the right padding from the XML attribute, the colour and the
 * screen size are read once in initAttributes. onDraw builds the path from these values on each
 * draw.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;

/**
 * 全部覆盖并在右上角开圆孔
 */
public class OverlayMaskCircleView extends View {

	private static final float CIRCLE_RADIUS_DP = 22.5f;

	private int overlayColor;
	private Paint paint;
	/**
	 * Display pixels, not the view's measured size, so the mask spans a whole screen from the
	 * view's top-left corner.
	 */
	private int screenWidth;
	private int screenHeight;
	private int circleRadius;
	private int circlePaddingRight;

	public OverlayMaskCircleView(Context context) {
		super(context);
		initAttributes(null);
	}

	public OverlayMaskCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	public OverlayMaskCircleView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawOverlay(canvas);

	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.OverlayMaskCircleView, 0, 0);
		// Defaults to 0 when the attribute is absent, including when attrs is null.
		circlePaddingRight = (int) ta.getDimension(
				R.styleable.OverlayMaskCircleView_overlaycircle_paddingRight,
				0.0f);
		ta.recycle();
		circleRadius = DensityUtil.dp2px(CIRCLE_RADIUS_DP);
		paint = new Paint();
		overlayColor = ContextCompat.getColor(getContext(), R.color.black_alpha_percent_65);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	private void drawOverlay(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(overlayColor);
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		RectF bg = new RectF(0, 0, screenWidth, screenHeight);
		path.addRect(bg, Path.Direction.CW);
		// circle radius is 22.5dp; the opposite direction cuts the hole
		path.addCircle(screenWidth - circleRadius - circlePaddingRight,
				circleRadius, circleRadius, Path.Direction.CCW);
		canvas.drawPath(path, paint);
	}

}
