/*
 * Draws a countdown ring: a full circle, an arc swept in proportion to progress over maxProgress,
 * and the whole seconds left in the middle, treating both values as milliseconds. startProgress
 * sets the range and start point, then schedules a Timer task that adds 1000 each second. The task
 * redraws through postInvalidate from the timer thread until progress reaches the maximum. The
 * instance monitor guards progress, maxProgress, timer and progressTask between the UI thread and
 * that timer thread.
 */
package com.nordaza.ads.video.widget;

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

/**
 * 圆形进度条
 * 
 */
public class RoundProgressBar extends View {
	/**
	 * True from a startProgress call that schedules the timer until stop.
	 */
	private boolean running = false;
	/**
	 * Replaced after each stop, since a TimerTask can be scheduled only once; the running task
	 * compares itself with this field to tell whether it is stale.
	 */
	private TimerTask progressTask;

	/**
	 * 画笔对象
	 */
	private Paint paint;

	/**
	 * 圆环的颜色
	 */
	private int circleColor;

	/**
	 * 圆环进度的颜色
	 */
	private int progressColor;

	/**
	 * 中间进度文字的颜色
	 */
	private int textColor;

	/**
	 * 中间文字字体大小
	 */
	private float textSize;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 进度
	 */
	private int progress;

	/**
	 * 	最大进度
	 */
	private int maxProgress;

	/**
	 * 是否显示中间的字
	 */
	private boolean showText;

	/**
	 * 设置进度显示风格，空心环形还是实心扇形
	 */
	private int style;

	/**
	 * Created anew after each stop, since a cancelled Timer cannot schedule again.
	 */
	private Timer timer;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		circleColor = Color.GRAY;
		progressColor = Color.WHITE;
		textColor = Color.WHITE;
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
		// Half the width serves as both centre coordinates, so the ring fits a square view. The
		// stroke straddles the radius, hence the half-stroke inset: width 100 with roundWidth 8
		// gives centre 50 and radius 46.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		/**
		 * 画中间的剩余时间
		 */
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// 只显示剩余时间
		int remainMillis = (maxProgress - progress);
		// With maxProgress 10000 and progress 3000, 7000 ms remain and 7 is drawn; integer
		// division drops the fraction, so 999 ms shows 0.
		int remainlSecond = remainMillis/1000;
		float textWidth = paint.measureText(remainlSecond + ""); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		// The number is drawn only in the ring style and only while time remains. The y offset of
		// half the text size roughly centres the digits vertically.
		if (showText && remainMillis != 0 && style == 0) {
			canvas.drawText(remainlSecond + "", centre - textWidth / 2, centre
					+ textSize / 2, paint);
		}

		/**
		 * 画圆弧 ，画圆环的进度
		 */
		// 设置进度是实心还是空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(progressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre
				- radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

		switch (style) {

		case 0:
			paint.setStyle(Paint.Style.STROKE);
			if (maxProgress > 0) {
				// The sweep starts at -90, the top of the ring, and runs clockwise. Progress 3000
				// of 10000 gives 360*3000/10000 = 108 degrees. The maxProgress check avoids
				// dividing by zero.
				canvas.drawArc(oval, -90, 360 * progress / maxProgress, false, paint); // 根据进度画圆弧
			}
			break;

		case 1:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// Filled-sector style; a progress of 0 draws nothing.
			if (progress != 0 && maxProgress > 0) {
				canvas.drawArc(oval, -90, 360 * progress  / maxProgress, true, paint); // 根据进度画圆弧
			}
			break;

		default:
			break;
		}
	}

	public synchronized void setMaxProgress(int max) {
		maxProgress = max;
	}

	public synchronized void setProgress(int progress) {
		// Clamps only from above; unlike setProgressInternal, a negative value is not rejected
		// here.
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		this.progress = progress;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Called from the timer task; it rejects negative values with IllegalArgumentException and
	 * clamps to maxProgress.
	 */
	private synchronized void setProgressInternal(int tempProgress) {
		if (tempProgress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (tempProgress > maxProgress) {
			tempProgress = maxProgress;
		}
		if (tempProgress <= maxProgress) {
			this.progress = tempProgress;
			postInvalidate();
		}
	}

	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.progressColor = cricleProgressColor;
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

	public synchronized void startProgress(int time, int duration) {
		int progress;
		int maxTime = duration;
		// A negative time forces the maximum to 0, so no timer is scheduled; otherwise time is
		// clamped to duration.
		if (time < 0) {
			maxTime = 0;
		}
		progress = time > maxTime ? maxTime : time;
		// Stopping first clears the old timer and task, so the checks below build fresh ones. For
		// example, startProgress(3000, 10000) schedules ticks after 800 ms and then every 1000 ms,
		// and reaches 10000 on the seventh tick.
		reset();
		// 先设置最大进度，避免进度被旧的最大值截断
		setMaxProgress(maxTime);
		setProgress(progress);
		if (maxTime > 0) {
			if (timer == null) {
				timer = new Timer();
			}
			if (progressTask == null) {
				progressTask = new ProgressTask();
			}
			running = true;
			timer.schedule(progressTask, 800, 1000);
		}
		// An INVISIBLE bar is made visible; GONE is left unchanged.
		if (getVisibility() == View.INVISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	public void reset() {
		stop();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Cancels and drops both the timer and the task so the next startProgress builds new ones;
	 * with nothing running it only clears running.
	 */
	public synchronized void stop() {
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
	
	private class ProgressTask extends TimerTask{
		
		@Override
		public void run() {
			synchronized (RoundProgressBar.this) {
				// A task that stop has cancelled may still run once. If startProgress has
				// installed a new task since, this one returns without touching progress.
				if (progressTask != this) {
					return;
				}
				// The field is advanced before clamping, so the last tick can push it past
				// maxProgress until setProgressInternal brings it back, all under the same lock.
				progress = progress + 1000;
				setProgressInternal(progress);
				if (progress >= maxProgress) {
					// Reaching the maximum ends the countdown by cancelling this timer from inside
					// its own task.
					stop();
				}
			}
		}
	}
}
