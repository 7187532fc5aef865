/*
 * Draws several stacked wave curves whose height follows the last volume passed to update, and
 * keeps them moving by shifting a shared phase on every draw. Each onDraw builds waveCount paths
 * from the same phase. The first is stroked with the thicker mainPaint and the rest with the
 * thinner, partly transparent otherPaint. The view then advances the phase and calls invalidate,
 * so it redraws frame after frame while shown. The line color comes from a resource at
 * construction and can be replaced with setLineColor.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valrevio.kdtk.R;

/**
 * 传入音量的波形图(AmplitudeWaveView)
 */
public class AmplitudeWaveView extends View {

	private static final float MIN_AMPLITUDE = 0.3f;

	private float mainStrokeWidth = 3;

	private float otherStrokeWidth = 1;

	/**
	 * 初始默认音量
	 */
	private float amplitude = 0.3f;

	/**
	 * 同一时刻波形图的个数
	 */
	private int waveCount = 4;

	/**
	 * 波形图X坐标频率
	 */
	private float waveFrequency = 0.1875f;

	private float phaseStep = -0.2f;

	private float phase = phaseStep;

	private Paint otherPaint;

	private Paint mainPaint;

	private Path wavePath;

	private int lineColor;

	/**
	 * 绘制波形时，每隔 pointSpacing 个像素绘制一个点
	 */
	private int pointSpacing = 30;

	private float lastX, lastY;

	public AmplitudeWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public AmplitudeWaveView(Context context) {
		this(context, null);
	}

	public AmplitudeWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initPaints() {
		lineColor = getResources().getColor(R.color.red_c);
		mainPaint = new Paint();
		mainPaint.setStrokeWidth(mainStrokeWidth);
		mainPaint.setAntiAlias(true);
		mainPaint.setStyle(Paint.Style.STROKE);
		mainPaint.setColor(lineColor);

		otherPaint = new Paint();
		otherPaint.setStrokeWidth(otherStrokeWidth);
		otherPaint.setAntiAlias(true);
		otherPaint.setStyle(Paint.Style.STROKE);
		otherPaint.setColor(lineColor);

		wavePath = new Path();
	}

	/**
	 * 传入音量的当前值
	 * 
	 * @param amplitude
	 *            当前值，最小 0.3
	 */
	public void update(float amplitude) {
		// Values below 0.3 become 0.3, so the waves never go flat. There is no invalidate here
		// because onDraw already schedules the next frame itself.
		this.amplitude = Math.max(amplitude, MIN_AMPLITUDE);
	}

	/**
	 * 设置波形图颜色
	 * 
	 * @param color 颜色
	 */
	public void setLineColor(int color) {
		lineColor = color;
		mainPaint.setColor(lineColor);
		otherPaint.setColor(lineColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		for (int i = 0; i < waveCount; i++) {
			float baseY = (float) height / 2.0f;
			float halfW = (float) width / 2.0f;
			// vRoom is a quarter of half the height minus 4 px. For example, a height of 200 gives
			// 100 / 4 - 4 = 21.
			float vRoom = baseY / 4.0f - 4.0f;
			// For 4 waves, w takes the values 1, 0.75, 0.5 and 0.25. Later waves get a smaller
			// weight.
			float w = (1.0f - 1.0f * i / waveCount);
			// a = amplitude * (1.5w - 0.5) gives 1, 0.625, 0.25 and -0.125 times the amplitude, so
			// the last wave is small and inverted.
			float a = amplitude * (1.5f * w - 0.5f);
			// alpha = 1/3 + 2w/3, capped at 1. With 4 waves this gives 1, about 0.83, about 0.67
			// and 0.5.
			float alpha = (float) Math.min(1.0, 0.3333333f + 2.0f * (w / 3.0f));

			// The first wave uses mainPaint, whose alpha is never changed here.
			if (0 != i) {
				otherPaint.setAlpha((int) (alpha * 0xFF));
			}
			wavePath.reset();
			// The bound is width + pointSpacing, so the last point lands at or past the right edge
			// and the curve reaches it.
			for (int x = 0; x < pointSpacing + width; x += pointSpacing) {
				float rx = (float) x;
				// y is the squared distance from the horizontal center as a fraction of half the
				// width: 0 in the middle, 1 at both edges. The factor (1 - y) below therefore pins
				// each wave to baseY at the ends.
				float y = (float) Math.pow((1.0f / halfW) * (rx - halfW), 2.0);
				double SinX = x * 180 * waveFrequency / (Math.PI * width) + phase;
				float newY = baseY + (1 - y) * vRoom * a * (float) Math.sin(SinX);

				if (x == 0)
					wavePath.moveTo(x, newY);
				else
					wavePath.lineTo(x, newY);

				lastX = x;
				lastY = newY;
			}
			if (i == 0)
				canvas.drawPath(wavePath, mainPaint);
			else
				canvas.drawPath(wavePath, otherPaint);
		}

		// The phase drops by 0.2 each frame, which slides the waves. invalidate requests the next
		// frame, keeping the animation going.
		phase += phaseStep;// 更新相位
		invalidate();
	}
}
