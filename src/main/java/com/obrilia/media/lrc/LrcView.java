/*
 * Shows timed lyric rows, with the current row highlighted at mid-height and its neighbours drawn
 * above and below, wrapping any row wider than the view. Rows come from LrcParser, reading either
 * a file path or a string, and are set through setLrc. During playback, setPosition maps the
 * player time to a row. A one-finger vertical drag moves the current row and, on release, seeks
 * the SeekablePlayer to that row's time. A two-finger pinch shifts every text size within the
 * min/max bounds. touchMode ties these together: any mode other than idle stops time updates, and
 * scaling ignores drag moves until the finger is lifted.
 */
package com.obrilia.media.lrc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obrilia.media.LrcController;
import com.obrilia.media.SeekablePlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**歌词显示控件，提供文本绘制、文件读取等功能
 */
public class LrcView extends View implements LrcController
{
	/**
	 * Values for touchMode; only STATE_IDLE lets seekLrcToTime move the row, and only
	 * STATE_DRAGGING draws the seek line.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SCALING = 2;

	protected String lrcText, lrcPath;
	protected List<LrcRow> lrcRows;
	protected SeekablePlayer player;

	protected int touchSlop = 10;
	protected float touchDownY;

	/**
	 * Index of the highlighted row, which onDraw reads with lrcRows.get directly; seekLrc's bounds
	 * check and the clamps in handleDragMove keep it in range.
	 */
	protected int currentRow = 0;

	/**
	 * Horizontal inset at both ends of the seek line drawn while dragging.
	 */
	protected int seekLineOffsetX = 0;


	protected int touchMode = 0;

	protected PointF firstPointer = new PointF();
	protected PointF secondPointer = new PointF();
	/**
	 * Set on every ACTION_DOWN, so that the first two-pointer move of a gesture records pointer
	 * positions before any scale step is measured.
	 */
	protected boolean scaleArmed = false;

	protected Paint paint;
	/**
	 * Bounds checked against highlightTextSize only, when a pinch changes the sizes.
	 */
	protected int maxTextSize, minTextSize;
	protected int seekLineColor;
	protected int seekLineTextColor;
	protected int seekLineTextSize;
	protected int normalTextSize;
	protected int normalTextColor;
	protected int highlightTextSize;
	protected int highlightTextColor;
	protected int linePaddingY;



	public LrcView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(normalTextSize);
	}

	////默认属性初始化
	protected void initAttributes(AttributeSet attrs)
	{
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		// Sizes are converted from sp to pixels with the display metrics, and the cast drops any
		// fraction.
		maxTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, dm);
		minTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, dm);

		normalTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
		// ARGB colour with alpha 0x33, so rows other than the current one are drawn faint.
		normalTextColor = 0x33333333;

		highlightTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
		highlightTextColor = 0xFF00FFDE;

		seekLineTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
		seekLineTextColor = 0xFF5FBF60;
		seekLineColor = 0xFF5FBF60;

		linePaddingY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, dm);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int vh = getHeight();
		int vw = getWidth();

		if (lrcRows == null || lrcRows.size() == 0)
			return;

		int rowX = vw / 2;

		String currentText = lrcRows.get(currentRow).text;
		// Baseline of the highlighted row's first line, placed one highlight text size above the
		// vertical middle.
		int rowY = vh / 2 - highlightTextSize;

		paint.setColor(highlightTextColor);
		paint.setTextSize(highlightTextSize);
		paint.setTextAlign(Paint.Align.CENTER);

		List<String> sentences = splitLines(currentText);

		// Height of the highlighted block, using the same per-line step as drawLines so the rows
		// below start right after it; two lines at 42px text and 24px padding give 132.
		int hight_high = sentences.size() * (normalTextSize + linePaddingY);
		drawLines(canvas, rowX, rowY, sentences);


		//绘制上下拖动的线和文字
		if (touchMode == STATE_DRAGGING)
		{
			paint.setColor(seekLineColor);
			// The seek line sits 5px below the highlighted baseline, and the row's subText is
			// drawn left-aligned just beneath it.
			canvas.drawLine(seekLineOffsetX, rowY + 5, vw - seekLineOffsetX, rowY + 5, paint);

			paint.setColor(seekLineTextColor);
			paint.setTextSize(seekLineTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(lrcRows.get(currentRow).subText, 0, rowY + 5 + seekLineTextSize, paint);
		}

		paint.setColor(normalTextColor);
		paint.setTextSize(normalTextSize);
		paint.setTextAlign(Paint.Align.CENTER);

		// Walks upward from the highlighted row, placing each earlier row's block so that it ends
		// where the previous one began, until the top edge or the first row is reached.
		int drawY = rowY;
		int index = currentRow - 1;
		while (drawY > 0 && index >= 0)
		{
			String text = lrcRows.get(index).text;
			sentences = splitLines(text);
			int hight = sentences.size() * (normalTextSize + linePaddingY);

			drawLines(canvas, rowX, drawY - hight, sentences);

			drawY -= hight;
			index--;
		}

		// Rows after the current one are stacked downward from the end of the highlighted block
		// until the bottom edge or the last row.
		drawY = rowY + hight_high;
		index = currentRow + 1;

		while (drawY < vh && index < lrcRows.size())
		{
			String text = lrcRows.get(index).text;

			sentences = splitLines(text);

			int hight = sentences.size() * (normalTextSize + linePaddingY);
			drawLines(canvas, rowX, drawY, sentences);
			drawY += hight;
			index++;
		}

	}

	protected void drawLines(Canvas canvas, int rowX, int rowY, List<String> lines)
	{
		for (int i = 0; i < lines.size(); i++)
		{
			// Baselines step by normalTextSize + linePaddingY; colour, size and alignment come
			// from whatever the caller last set on paint.
			canvas.drawText(lines.get(i), rowX, rowY + i * (normalTextSize + linePaddingY), paint);
		}
	}

	/**
	 * Measures with the paint's current text size, so callers set the size before splitting; a
	 * width of 0 before layout sends every non-empty text down the wrapping path.
	 */
	protected List<String> splitLines(String text)
	{
		////按可用宽度将一句歌词分割成多行
		List<String> sentences = new ArrayList<String>();

		float size = paint.measureText(text);

		/**可用宽度需扣除内边距和一个字号的余量
		 */
		int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight() - (int) paint.getTextSize();

		//如果长度小于一定的长度，直接存储
		if (size < maxWidth)
		{
			// Text narrower than the width limit, which is the view width minus padding minus one
			// text size, is kept as a single line.
			sentences.add(text);
			return sentences;
		}

		// Per-character advance widths, so the text can be cut greedily at the first character
		// reached once the running total hits maxWidth.
		float[] width = new float[text.length()];
		paint.getTextWidths(text, width);

		int total = 0;
		int startPos = 0;
		for (int i = 0; i < width.length; i++)
		{
			// For maxWidth 100 and 30px characters, the totals after indices 0 to 3 are 30, 60, 90
			// and 120, so at index 4 the substring 0 to 4 is emitted and a new line starts.
			if (total < maxWidth)
			{
				float w = width[i];
				total += w;
			}
			else
			{
				String sub = text.substring(startPos, i);
				sentences.add(sub);
				startPos = i;
				total = 0;
			}
		}

		// Whatever follows the last cut becomes the final line.
		if (startPos < width.length)
		{
			String sub = text.substring(startPos);
			sentences.add(sub);
		}

		return sentences;
	}

	/**seek to 行
	 */
	public void seekLrc(int row, boolean seekPlayer)
	{
		// Out-of-range rows and a null list are ignored, which leaves currentRow unchanged.
		if (lrcRows != null && row >= 0 && row < lrcRows.size())
		{
			LrcRow lrcRow = lrcRows.get(row);
			currentRow = row;

			invalidate();
			// The player is moved only when asked to; time-driven updates pass false so playback
			// is not re-seeked.
			if (player != null && seekPlayer)
				player.seekTo((int) lrcRow.time);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event)
	{
		// Once rows exist, every event is consumed so that the view receives the whole gesture.
		boolean consume = true;
		if (lrcRows == null || lrcRows.size() == 0)
		{
			return super.onTouchEvent(event);
		}

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				//arm to scaling mode, in case the user does two finger scaling
				touchDownY = event.getY();
				scaleArmed = true;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a finished drag seeks the player; a release after scaling, or a tap, just
				// returns to idle.
				if (touchMode == STATE_DRAGGING)
				{
					seekLrc(currentRow, true);
				}
				touchMode = STATE_IDLE;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Any move with two pointers goes to scaling, and later one-pointer moves are
				// ignored until up or cancel.
				if (event.getPointerCount() == 2)
				{
					handleTwoPointers(event);
					break;
				}
				if (touchMode != STATE_SCALING)
				{
					handleDragMove(event);
				}
				break;
		}

		return consume;

	}

	protected void handleTwoPointers(MotionEvent event)
	{
		//can not do two finger scaling in drag mode
		if (touchMode == STATE_DRAGGING)
		{
			// A drag turned into a pinch ends in STATE_SCALING, so on release the player is not
			// seeked to the dragged row.
			touchMode = STATE_SCALING;
			return;
		}

		if (scaleArmed)
		{
			// First two-pointer move: positions are recorded so that the following
			// computeScaleStep sees no change and returns 0.
			touchMode = STATE_SCALING;
			invalidate();
			scaleArmed = false;
			setTwoPointerLocation(event);
		}

		int scaleSize = computeScaleStep(event);
		if (scaleSize != 0)
		{
			setNewFontSize(scaleSize);
			invalidate();
		}

		// Positions are refreshed on every move, so a change under 10px between two moves gives a
		// step of 0 and is dropped.
		setTwoPointerLocation(event);
	}

	protected void handleDragMove(MotionEvent event)
	{
		float y = event.getY();
		float offsetY = y - touchDownY;

		//do not move touch slop
		if (Math.abs(offsetY) < touchSlop)
			return;

		touchMode = STATE_DRAGGING;
		// Rows to move are the drag distance divided by the text size, truncated: at 42px, -100
		// moves two rows forward, because dragging up advances.
		int rowMove = Math.abs((int) offsetY / normalTextSize);

		if (offsetY < 0)
			currentRow += rowMove;
		else if (offsetY > 0)
			currentRow -= rowMove;

		currentRow = Math.max(0, currentRow);
		currentRow = Math.min(currentRow, lrcRows.size() - 1);

		// touchDownY is reset only when at least one row moved, so small moves add up until they
		// span a row.
		if (rowMove > 0)
		{
			touchDownY = y;
			invalidate();
		}
	}

	protected void setTwoPointerLocation(MotionEvent event)
	{
		firstPointer.x = event.getX(0);
		firstPointer.y = event.getY(0);

		secondPointer.x = event.getX(1);
		secondPointer.y = event.getY(1);
	}

	protected void setNewFontSize(int scaleSize)
	{
		// All three sizes move together, and a step is rejected whole when it would push
		// highlightTextSize past a bound: at 70 with a maximum of 87, a step of +20 is refused.
		if (scaleSize > 0 && highlightTextSize + scaleSize <= maxTextSize || scaleSize < 0 && highlightTextSize + scaleSize >= minTextSize)
		{
			normalTextSize += scaleSize;
			seekLineTextSize += scaleSize;
			highlightTextSize += scaleSize;
		}
	}

	protected int computeScaleStep(MotionEvent event)
	{
		float x1 = event.getX(0);
		float y1 = event.getY(0);

		float x2 = event.getX(1);
		float y2 = event.getY(1);

		float oldXOffset = Math.abs(firstPointer.x - secondPointer.x);
		float newXoffset = Math.abs(x2 - x1);

		float oldYOffset = Math.abs(firstPointer.y - secondPointer.y);
		float newYoffset = Math.abs(y2 - y1);

		// The axis whose finger gap changed more sets the direction; the step is that change
		// divided by 10, truncated: a gap going from 200 to 235 with a 5px vertical change gives
		// +3.
		float scaleOffset = Math.max(Math.abs(newXoffset - oldXOffset), Math.abs(newYoffset - oldYOffset));
		boolean zoomin = false;
		if (scaleOffset == Math.abs(newXoffset - oldXOffset))
			zoomin = newXoffset > oldXOffset;
		else
			zoomin = newYoffset > oldYOffset;

		int scaleSize = zoomin ? (int) (scaleOffset / 10) : -(int) (scaleOffset / 10);

		return scaleSize;
	}


	public List<LrcRow> getLrcRows()
	{
		return lrcRows;
	}

	public String getLrcPath()
	{
		return lrcPath;
	}

	public String getLrcText()
	{
		return lrcText;
	}

	public void setLrc(List<LrcRow> lrcRows)
	{
		this.lrcRows = lrcRows;
		invalidate();
	}

	/**移动到对应的时间
	 * @param time
	 */
	public void seekLrcToTime(long time)
	{
		// Time updates are ignored while dragging or scaling, so playback does not pull the row
		// away from the user's finger.
		if (lrcRows == null || lrcRows.size() == 0 || touchMode != STATE_IDLE)
			return;

		for (int i = 0; i < lrcRows.size(); i++)
		{
			LrcRow current = lrcRows.get(i);
			LrcRow next = i + 1 == lrcRows.size() ? null : lrcRows.get(i + 1);

			// Row i matches when time lies in the range from its time up to, but not including,
			// the next row's time; the last row matches only strictly after its time. A time
			// before the first row matches nothing, and the row stays put. With times 0, 5000 and
			// 9000, a time of 6000 selects row 1.
			if ((time >= current.time && next != null && time < next.time)
					|| (time > current.time && next == null))
			{
				seekLrc(i, false);
				return;
			}
		}
	}

	@Override
	public void setPosition(long time)
	{
		seekLrcToTime(time);
	}

	@Override
	public void setLrcPath(String path)
	{
		// The path is stored even when the file is missing or unreadable; in those cases the shown
		// rows stay as they were, and exceptions are only printed.
		this.lrcPath = path;
		try
		{
			File file = new File(path);
			if (file.exists())
			{
				// Bytes are decoded with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				try
				{
					List<LrcRow> lrcRows = LrcParser.getLrcRows(br);
					setLrc(lrcRows);
				}
				finally
				{
					br.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setLrcText(String text)
	{
		// Empty or null text is stored but leaves the current rows displayed.
		lrcText = text;
		if (!TextUtils.isEmpty(text))
		{
			BufferedReader br = new BufferedReader(new StringReader(text));
			List<LrcRow> lrcRows = LrcParser.getLrcRows(br);
			setLrc(lrcRows);
		}
	}

	@Override
	public void setPlayer(SeekablePlayer player)
	{
		this.player = player;
	}

	/**
	 * These setters only store the value; nothing redraws until the next invalidate, and sizes are
	 * in pixels.
	 */
	public void setMaxTextSize(int maxTextSize)
	{
		this.maxTextSize = maxTextSize;
	}

	public void setMinTextSize(int minTextSize)
	{
		this.minTextSize = minTextSize;
	}

	public void setSeekLineColor(int mSeekLineColor)
	{
		this.seekLineColor = mSeekLineColor;
	}

	public void setSeekLineTextColor(int mSeekLineTextColor)
	{
		this.seekLineTextColor = mSeekLineTextColor;
	}

	public void setSeekLineTextSize(int mSeekLineTextSize)
	{
		this.seekLineTextSize = mSeekLineTextSize;
	}

	public void setNormalTextSize(int mNormalTextSize)
	{
		this.normalTextSize = mNormalTextSize;
	}

	public void setNormalTextColor(int mNormalTextColor)
	{
		this.normalTextColor = mNormalTextColor;
	}

	public void setHighlightTextSize(int mHighlightTextSize)
	{
		this.highlightTextSize = mHighlightTextSize;
	}

	public void setHignlightTextColor(int mHignlightTextColor)
	{
		this.highlightTextColor = mHignlightTextColor;
	}

	public void setLinePaddingY(int mLinePadding)
	{
		this.linePaddingY = mLinePadding;
	}
}
