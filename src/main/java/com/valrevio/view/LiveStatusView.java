/*
 * Shows a lesson's live-broadcast status as an icon plus a text label, inflated from
 * view_live_status. setLiveStatus picks the label and icon for live, announced or playback status
 * and hides the view for anything else. updateAnimation only toggles visibility and the live
 * animation without changing the icon. applyTint switches to a transparent background with a red
 * label and tints the current animation.
 */
package com.valrevio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.LiveDTO;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

/**
 * 课程直播状态view
 * 
 */
public class LiveStatusView extends BaseCustomView {

	private ImageView animView;
	private TextView statusText;

	public LiveStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LiveStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveStatusView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_live_status, this);

		animView = (ImageView) findViewById(R.id.iv_anim);
		statusText = (TextView) findViewById(R.id.tv_live_status);
	}

	/**
	 * Casts the current drawable to AnimationDrawable, so it expects the image view to hold an
	 * animation when called.
	 */
	public void applyTint() {
		findViewById(R.id.view_root).setBackgroundColor(
				Color.TRANSPARENT);
		statusText.setTextSize(12);
		statusText.setTextColor(FragmentTags.getColor(R.color.color_fa3b3b));

		AnimationDrawable anim = (AnimationDrawable) animView.getDrawable();

		DrawableCompat.setTint(anim,
				FragmentTags.getColor(R.color.color_fa3b3b));
	}

	public void setLiveStatus(Integer liveStatus) {
		setVisibility(VISIBLE);
		// Constant-first equals handles a null status, which falls through to the hidden case.
		if (LiveDTO.LIVE_STATUS_LIVE.equals(liveStatus)) {
			statusText.setText(getResources().getString(R.string.live_now));
			// The live animation resource is set before startAnimation, whose cast needs an
			// AnimationDrawable.
			animView.setImageResource(R.drawable.anim_live_now);
			startAnimation();
		} else if (LiveDTO.LIVE_STATUS_CREATE.equals(liveStatus)) {
			statusText.setText(getResources().getString(R.string.live_announce));
			animView.setImageResource(R.drawable.ic_direct_seeding_herald);
		} else if (LiveDTO.LIVE_STATUS_PLAY_BACK.equals(liveStatus)) {
			statusText.setText(getResources().getString(R.string.live_playback));
			animView.setImageResource(R.drawable.ic_direct_seeding_playback);
		} else {
			setVisibility(GONE);
		}
	}

	/**
	 * Leaves the icon and text unchanged, so starting the animation depends on the current
	 * drawable already being an AnimationDrawable.
	 */
	public void updateAnimation(Integer liveStatus) {
		boolean isLiving = LiveDTO.LIVE_STATUS_LIVE.equals(liveStatus);
		if (isLiving) {
			setVisibility(VISIBLE);
			startAnimation();
		} else {
			setVisibility(GONE);
			stopAnimation();
		}
	}

	private void startAnimation() {
		AnimationDrawable anim = (AnimationDrawable) animView.getDrawable();
		anim.start();
	}

	private void stopAnimation() {
		// Guarded because setLiveStatus may have replaced the animation with a static icon.
		if (animView.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) animView.getDrawable()).stop();
		}
	}

}
