/*
 * A TextView that reports the full line count of new text, then shows at most two lines. After
 * each setText, the first onMeasure measures with no line limit and sends getLineCount to the
 * LineCountCallback. It then caps the text at two lines with an end ellipsis and measures again,
 * so the final size matches what is shown.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private LineCountCallback delegate;//行数计数器代理方法
	
	
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		
		super.setText(text, type);
		
		
		lineCountPending = true;
	
		
	
	}

	/**
	 * 行数计数器，是否等待测量行数
	 */
	private boolean lineCountPending;

	public LineCountCallback getDelegate() {
		return delegate;
	}

	public void setDelegate(LineCountCallback delegate) {
		this.delegate = delegate;
	}


	/**
	 * getMyLineCount has an empty body, so a caller subclasses and overrides it to get the count.
	 */
	public static class LineCountCallback{
		/**
		 * 得到行数
		 * @param linesCount
		 */
		public void getMyLineCount(int linesCount){
			
		}
	}


	
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

	public MyTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	public MyTextView(Context context) {

		super(context);

	}
	
	/**
	 * 是否截断文本显示
	 */
	private boolean ellipsizeEnabled = true;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
	
		
		if (!lineCountPending) {
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			
		} else {
			// Example: text that wraps to 5 lines reports 5, then is drawn as 2 lines ending in an
			// ellipsis.
			lineCountPending = false;
			//设置不限制最大行
			setMaxLines(Integer.MAX_VALUE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int lineCount = getLineCount();
			
			if (delegate != null) {
				delegate.getMyLineCount(lineCount);
			}
			
			// The two-line cap and the ellipsis stay on the view, so later measures without a new
			// setText keep them.
			setMaxLines(2);
			setEllipsize(TextUtils.TruncateAt.END);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			

		}
	}


}
