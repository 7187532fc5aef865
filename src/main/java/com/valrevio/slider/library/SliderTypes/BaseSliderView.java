package com.valrevio.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * When you want to customize SliderView, you must extend this class
 */
public abstract class BaseSliderView {

	protected Context mContext;
	private Bundle bundle;

	protected OnSliderClickListener mOnSliderClickListener;

	/**
	 * The context is kept for subclasses and for getContext().
	 */
	public BaseSliderView(Context context) {
		mContext = context;
	}

	/**
	 * the view shown for this slider
	 * 
	 * @return
	 */
	public abstract View getView();

	/**
	 * When you want to implement your own slider view, please call this method
	 * in the end in getView() method
	 * 
	 * @param targetView
	 */
	public void bindEventAndShow(final View targetView) {
		// The listener field is read when the click happens, not at bind time. A listener set
		// after binding still receives clicks, and a null listener makes clicks do nothing.
		targetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
	}

	public Bundle getBundle() {
		return bundle;
	}

	public Context getContext() {
		return mContext;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Set a listener to get a click event.
	 * 
	 * @param l
	 * @return
	 */
	public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
		// Returns this so calls can be chained.
		mOnSliderClickListener = l;
		return this;
	}

	/**
	 * Slider Click event
	 */
	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}
}
