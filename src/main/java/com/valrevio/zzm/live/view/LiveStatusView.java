/*
 * Status badge for a live room that shows an icon and label for the live, announced or playback
 * state and hides itself for anything else. renderLiveStatus picks among all three states.
 * renderLiveNow only toggles visibility and animation for the live state, using whatever icon is
 * already set.
 */
package com.valrevio.zzm.live.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.LiveDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.live.LiveUtils;

/**
 * 直播状态
 */
public class LiveStatusView extends BaseCustomView {
    private ImageView statusIcon;
    private TextView statusText;

    public LiveStatusView(Context context) {
        super(context);
    }

    public LiveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_live_status, this);
        statusIcon = (ImageView) findViewById(R.id.iv_anim);
        statusText = (TextView) findViewById(R.id.tv_live_status);
    }

    /**
     * Live is tested through LiveUtils.isLiveNow, the other two states by equality with LiveDTO
     * constants. A null or unknown status ends in GONE; the view is made visible first, so only
     * that last branch hides it.
     */
    public void renderLiveStatus(Integer status) {
        setVisibility(View.VISIBLE);
        if (LiveUtils.isLiveNow(status)) {
            statusText.setText(getResources().getString(R.string.live_now));
            statusIcon.setImageResource(R.drawable.anim_live_now);
            // The animated drawable has to be set first, because startIconAnimation casts the
            // current drawable to AnimationDrawable without checking.
            startIconAnimation();
        } else if (LiveDTO.LIVE_STATUS_CREATE.equals(status)) {
            statusText.setText(getResources().getString(R.string.live_announce));
            statusIcon.setImageResource(R.drawable.ic_direct_seeding_herald);
        } else if (LiveDTO.LIVE_STATUS_PLAY_BACK.equals(status)) {
            statusText.setText(getResources().getString(R.string.live_playback));
            statusIcon.setImageResource(R.drawable.ic_direct_seeding_playback);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Unlike renderLiveStatus, this compares directly with LIVE_STATUS_LIVE and never changes the
     * icon, so starting the animation depends on an animated drawable already being in place.
     */
    public void renderLiveNow(Integer status) {
        boolean isLiveNow = LiveDTO.LIVE_STATUS_LIVE.equals(status);
        if (isLiveNow) {
            setVisibility(View.VISIBLE);
            startIconAnimation();
        } else {
            setVisibility(View.GONE);
            stopIconAnimation();
        }
    }

    private void startIconAnimation() {
    	((AnimationDrawable)statusIcon.getDrawable()).start();
    }

    /**
     * The cast is checked, so calling this while a static status icon is shown does nothing.
     */
    private void stopIconAnimation() {
        if (statusIcon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)statusIcon.getDrawable()).stop();
        }
    }
}
