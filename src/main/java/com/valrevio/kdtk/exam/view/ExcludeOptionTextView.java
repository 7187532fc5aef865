/*
 * A TextView for an exam option that can be marked as excluded. applyExcludeStyle sets the flag,
 * the text colour and the background, and onDraw draws a diagonal line across the view while the
 * flag is set. The initial flag and the line colour come from XML attributes, and the Paint is
 * built once at construction.
 */
package com.valrevio.kdtk.exam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;

/**
 * 试题选项基础样式下，需要添加排除线的效果的控件
 */
public class ExcludeOptionTextView extends TextView {

	/**
	 * Built once from paintColor in initAttributes, so later changes to paintColor would not reach
	 * it.
	 */
	private Paint paint;
	private int paintColor;

	private boolean excluded = false;

	/**
	 * 标识是否被排除
	 * 
	 * @return true - 被排除 false - 未被排除
	 */
	public boolean isExclude() {
		return excluded;
	}

	/**
	 * 单选游戏试题选项
	 * 
	 * @param exclude - true:排除 false:正常
	 */
	public void setExcludeForSingleOption(boolean exclude) {
		// Single-choice options use circle backgrounds, while setExcludeForMultiOption uses
		// rectangle ones. Both share applyExcludeStyle.
		int bgResId = exclude ? R.drawable.circle_gray_stroke : R.drawable.circle_blue_stroke;
		applyExcludeStyle(exclude, bgResId);
	}

	/**
	 * 多选游戏试题选项
	 * 
	 * @param exclude - true:排除 false:正常
	 */
	public void setExcludeForMultiOption(boolean exclude) {
		int bgResId = exclude ? R.drawable.rect_gray_stroke : R.drawable.rect_blue_stroke;
		applyExcludeStyle(exclude, bgResId);
	}

	private void applyExcludeStyle(boolean shouldExclude, int bgResId) {
		this.excluded = shouldExclude;
		int textColorId = shouldExclude ? R.color.color_cc : R.color.blue_a;
		this.setTextColor(ContextCompat.getColor(getContext(), textColorId));
		this.setBackgroundResource(bgResId);
	}

	public ExcludeOptionTextView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public ExcludeOptionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public ExcludeOptionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * With null attrs, from the one-argument constructor, the defaults apply: a gray line and not
	 * excluded.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		// 读取初始的自定义属性
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExcludeOptionTextView, 0, 0);
		this.paintColor = typedArray.getColor(R.styleable.ExcludeOptionTextView_paintColor, Color.GRAY);
		// The XML flag controls only the line. Text colour and background stay as the layout set
		// them until a setExclude call.
		this.excluded = typedArray.getBoolean(R.styleable.ExcludeOptionTextView_exclude, false);
		typedArray.recycle();

		// 创建画笔
		paint = createPaint();
	}

	private Paint createPaint() {
		// A separate Paint, so the settings below do not touch the TextView's own text paint.
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setColor(this.paintColor);
		paint.setStrokeWidth(DensityUtil.dp2px(1));// dp
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super.onDraw so the line lies over the text, running from the top-left
		// corner to the bottom-right corner of the measured size.
		if (this.excluded) {
			float x = 0;
			float y = 0;
			float endx = getMeasuredWidth();
			float endy = getMeasuredHeight();
			canvas.drawLine(x, y, endx, endy, paint);
		}
	}

}
