/*
 * Draws a circular countdown: a grey ring, a progress arc over it and the remaining whole seconds
 * in the middle. start() sets the position and total in milliseconds and schedules a background
 * Timer. Its task adds 1000 ms per tick until the total is reached, then cancels itself. Progress,
 * limits and the timer are shared between the UI thread and the timer thread under the view's
 * monitor, and each change calls postInvalidate so onDraw repaints from the current values.
 */
package com.nordaza.ads.instreamad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.nordaza.ads.commonlib.util.AdUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RoundProgressBar extends View {

	private boolean running = false;
	/**
	 * 画笔对象
	 */
	private Paint paint = new Paint();

	/**
	 * 圆环的颜色
	 */
	private int circleColor = Color.GRAY;

	/**
	 * 圆环进度的颜色
	 */
	private int circleProgressColor = Color.WHITE;

	/**
	 * 中间倒计时数字的颜色
	 */
	private int textColor = Color.WHITE;

	/**
	 * 中间倒计时数字的字号
	 */
	private float textSize;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/*
	 * 时间进度条
	 */
	private int progress;
	/**
	 * Both this and progress are in milliseconds: onDraw divides the remainder by 1000 for the
	 * label, and the timer adds 1000 per tick.
	 */
	private int maxProgress;

	private boolean showText;

	
	/**
	 * 0 draws a ring arc with the seconds label; 1 draws a filled pie without a label.
	 */
	private int style;

	private Timer timer;

	/**
	 * Marks the one live tick task; a task that finds itself replaced exits without touching
	 * progress.
	 */
	private TimerTask progressTask;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public RoundProgressBar(Context context) {
		this(context, null);

	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		textSize = AdUtils.sp2px(context, 10);
		roundWidth = 8;
		maxProgress = 15;
		showText = true;
		style = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth() / 2; // 获取圆心的x坐标
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		/**
		 * 画剩余秒数
		 */
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// Example: maxProgress 15000 and progress 4000 leave 11000 ms, shown as 11; integer
		// division also shows 11999 ms as 11.
		int leftTime = maxProgress - progress;
		int percent = leftTime / 1000; // 剩余毫秒数换算成秒
		float textWidth = paint.measureText("" + percent); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		// The label is skipped once the countdown reaches zero, and always in style 1.
		if (showText && leftTime != 0 && style == 0) {
			canvas.drawText("" + percent, centre - textWidth / 2, centre + textSize / 2, paint); // 画出剩余秒数
		}

		/**
		 * 画圆弧 ，画圆环的进度
		 */

		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(circleProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		switch (style) {
		case 0:
			paint.setStyle(Paint.Style.STROKE);
			if(maxProgress > 0){
				// The sweep starts at twelve o'clock (-90 degrees) and runs clockwise; 4000 of
				// 15000 gives 360*4000/15000 = 96 degrees. The maxProgress guard avoids division
				// by zero.
				canvas.drawArc(oval, -90, 360 * progress / maxProgress, false, paint); // 根据进度画圆弧
			}
			break;
		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Style 1 draws nothing at zero progress.
			if (progress != 0)
				if(maxProgress > 0){
					canvas.drawArc(oval, -90, 360 * progress / maxProgress, true, paint); // 根据进度画圆弧
				}
			break;
		}

	}

	public synchronized void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * Clamps only above maxProgress, so maxProgress must be set first; postInvalidate lets this
	 * run off the UI thread, such as from the timer.
	 */
	public synchronized void setProgress(int progress) {
		if (progress > maxProgress) {
			progress = maxProgress;
		}

		this.progress = progress;
		this.postInvalidate();
	}

	public synchronized int getProgress() {
		return this.progress;
	}

	/**
	 * 更新进度，每秒递增1000ms
	 * 
	 * @param progress
	 */
	private synchronized void updateProgress(int progress) {
		// Called only from the timer task; a negative value throws instead of being clamped.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}

		if (progress > maxProgress) {
			progress = maxProgress;
		}

		if (progress <= maxProgress) {
			this.progress = progress;
			this.postInvalidate();
		}

	}

	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.circleProgressColor = cricleProgressColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	/**
	 * Order matters: stop() cancels any earlier schedule before the new bounds are set. A
	 * cancelled Timer or TimerTask cannot be scheduled again, which is why stopTimer nulls both
	 * and they are recreated here.
	 */
	public synchronized void start(int progress, int maxProgress) {
		if (progress < 0) {
			// A negative start position forces maxProgress to 0, so no timer is scheduled below.
			maxProgress = 0;
		}

		if (progress > maxProgress) {
			progress = maxProgress;
		}

		stop();

		setMaxProgress(maxProgress);
		setProgress(progress);

		if (maxProgress > 0) {
			if (this.timer == null) {
				this.timer = new Timer();
			}

			if (this.progressTask == null) {
				this.progressTask = new ProgressTask();
			}

			running = true;
			// First tick after 800 ms, then one per second, each adding 1000 ms.
			timer.schedule(progressTask, 800, 1000);

		}

		// Only INVISIBLE is undone; a GONE bar stays hidden.
		if (this.getVisibility() == View.INVISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	public void stop() {
		stopTimer();
	}

	public synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}

		running = false;
	}

	private class ProgressTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so it takes the same lock as the synchronized setters.
			synchronized (RoundProgressBar.this) {
				// A task cancelled or replaced after this run began returns here instead of
				// advancing the new countdown.
				if (progressTask != this) {
					return;
				}

				progress = progress + 1000;

				RoundProgressBar.this.updateProgress(progress);

				// Example: with maxProgress 15000 and a start at 0, progress reaches 15000 on the
				// fifteenth tick and the timer ends.
				if (progress >= maxProgress) {
					stopTimer();
				}
			}

		}

	}

}
