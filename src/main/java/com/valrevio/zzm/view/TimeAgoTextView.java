/*
 * Shows how long ago, or how far ahead, a reference time in epoch milliseconds lies. The time
 * comes from an XML string attribute or from setReferenceTime, and -1 means nothing is shown. A
 * ReferenceTimeUpdater refreshes the text on the main handler and reposts itself. Its interval
 * grows with the distance from now: one minute, then an hour, a day or a week. Attach, detach and
 * visibility changes start and stop it, and the scheduled flag guards removal. Only the reference
 * time is saved and restored with the view state.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrevio.zzm.R;

/** A custom text view that shows relative timestamps, such as "3 min. ago". */
public class TimeAgoTextView extends TextView {

	/**
	 * -1 means unset, and updateText then leaves the current text alone.
	 */
	private long referenceTime;
	private String referenceTimeText;
	private Handler handler = new Handler();
	private ReferenceTimeUpdater updater;
	private boolean scheduled = false;

	public TimeAgoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs(context, attrs);
	}

	public TimeAgoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		// getString(0) gives null when the attribute is missing. Long.valueOf then throws
		// NumberFormatException, so a missing or non-numeric value becomes -1.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimeAgoTextView, 0, 0);

		try {
			this.referenceTimeText = typedArray.getString(0);
		} finally {
			typedArray.recycle();
		}
		try {
			this.referenceTime = Long.valueOf(this.referenceTimeText);
		} catch (NumberFormatException e) {
			this.referenceTime = -1;
		}
		// Even for -1 an updater is created and scheduled; it keeps running but changes no text.
		this.setReferenceTime(this.referenceTime);
	}

	public void setReferenceTime(long referenceTime) {
		this.referenceTime = referenceTime;
		// The old runnable's pending posts must be removed before it is replaced, because
		// removeCallbacks matches only the same instance and the old chain would otherwise repost
		// forever.
		this.stopUpdates();
		this.updater = new ReferenceTimeUpdater(this.referenceTime);
		this.startUpdates();
		// display immediately, also called from ReferenceTimeUpdater
		this.updateText();
	}

	private void updateText() {
		if (this.referenceTime != -1) {
			this.setText(this.getRelativeTimeDisplayString());
		}
	}

	private CharSequence getRelativeTimeDisplayString() {
		long now = System.currentTimeMillis();
		// A difference from 0 to 60000 ms gives the just_now string. Anything else, including
		// future times, goes to DateUtils rounded to minutes in abbreviated form. For example,
		// 90000 ms ago is shown as a one-minute span.
		long difference = now - this.referenceTime;
		return difference >= 0 && difference <= 60000 ? this.getResources().getString(R.string.just_now)
				: DateUtils.getRelativeTimeSpanString(this.referenceTime, now, DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_ALL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.startUpdates();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.stopUpdates();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			this.stopUpdates();
		} else {
			this.startUpdates();
		}
	}

	private void startUpdates() {
		// Posting runs the updater at once; after that it reschedules itself.
		this.handler.post(this.updater);
		this.scheduled = true;
	}

	private void stopUpdates() {
		// The flag keeps repeated stops cheap and marks whether a chain was started.
		if (this.scheduled) {
			this.handler.removeCallbacks(this.updater);
			this.scheduled = false;
		}
	}

	private class ReferenceTimeUpdater implements Runnable {
		private long refTime;

		ReferenceTimeUpdater(long refTime) {
			this.refTime = refTime;
		}

		@Override
		public void run() {
			// abs makes future times slow down the same way. For example, 3 hours away is more
			// than HOUR_IN_MILLIS, so the text refreshes hourly; 2 days away refreshes daily.
			long difference = Math.abs(System.currentTimeMillis() - this.refTime);
			long interval = DateUtils.MINUTE_IN_MILLIS;
			// Increase the interval depending on how large the reference is
			if (difference > DateUtils.WEEK_IN_MILLIS) {
				interval = DateUtils.WEEK_IN_MILLIS;
			} else if (difference > DateUtils.DAY_IN_MILLIS) {
				interval = DateUtils.DAY_IN_MILLIS;
			} else if (difference > DateUtils.HOUR_IN_MILLIS) {
				interval = DateUtils.HOUR_IN_MILLIS;
			}
			TimeAgoTextView.this.updateText();
			// Reposting itself keeps the refresh going until stopUpdates removes this instance.
			TimeAgoTextView.this.handler.postDelayed(this, interval);
		}
	}

	// overriding saving of internal state
	@Override
	public Parcelable onSaveInstanceState() {
		// Only referenceTime is added to the base state; the displayed text is rebuilt from it.
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.referenceTime = this.referenceTime;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Any other state type goes to TextView unchanged.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			// Setting the time also refreshes the text and replaces the updater.
			this.setReferenceTime(ss.referenceTime);
		}
	}

	static public class SavedState extends BaseSavedState {
		private long referenceTime;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeLong(this.referenceTime);
		}

		/**
		 * Fields are read in the same order writeToParcel wrote them: base state first, then the
		 * long.
		 */
		private SavedState(Parcel in) {
			super(in);
			this.referenceTime = in.readLong();
		}

		/**
		 * Parcelable needs this static CREATOR to rebuild SavedState from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
