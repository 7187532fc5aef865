/*
 * A TextView that reports its measured width and height to a MeasureCallback once after each text
 * change. setText raises a pending flag, and the next onMeasure clears it, measures normally and
 * passes getMeasuredWidth and getMeasuredHeight to the delegate.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MeasureTextView extends TextView {

	private MeasureCallback delegate;
	private boolean measurePending;

	public MeasureCallback getDelegate() {
		return delegate;
	}

	public void setDelegate(MeasureCallback delegate) {
		this.delegate = delegate;
	}

	public interface MeasureCallback {
		/**
		 * 测量完成的回调
		 */
		public void getMeasureWidthHeight(int width, int height);
	}

	
	public MeasureTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	public MeasureTextView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	public MeasureTextView(Context context) {

		super(context);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a pending text change the measure runs as usual and no callback fires, so
		// repeated layout passes stay quiet.
		if (!measurePending) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			measurePending = false;

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// The flag is consumed even when no delegate is set, so a delegate set later waits for
			// the next setText.
			if (delegate != null) {
				int width = getMeasuredWidth();
				int height = getMeasuredHeight();
				delegate.getMeasureWidthHeight(width, height);
			}
		}
	}


	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);

		measurePending = true;
	}
}
