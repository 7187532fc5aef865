/*
 * A ViewPager that moves ahead one page every 5 seconds, wraps from the last page back to the
 * first, and pauses while a finger is down. Each handled message schedules the next one, so a
 * single startScroll keeps the cycle running until stopScroll removes the pending messages.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerViewPager extends ViewPager {

	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent arg0) {
		int action = arg0.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A press cancels the pending advance, and a release or cancel schedules a new one.
			stopScroll();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startScroll();
			break;
		}
		return super.dispatchTouchEvent(arg0);
	}

	private static final int scrollMessage = 0;
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == scrollMessage) {
				int currentItem = getCurrentItem();
				// With 4 pages, item 3 moves to (3+1)%4 = 0.
				setCurrentItem((currentItem + 1) % getAdapter().getCount());
				startScroll();
			}
		}
	};

	public void startScroll() {
		// A single page has nothing to rotate, so no message is queued.
		if (getAdapter().getCount() > 1) {
			scrollHandler.sendEmptyMessageDelayed(scrollMessage, 5000);
		}
	}

	public void stopScroll() {
		scrollHandler.removeCallbacksAndMessages(null);
	}
}
