/*
 * Shows a full-screen ad image from a BannerDTO passed in the intent, and closes itself after a
 * countdown or on any tap. onCreate reads the banner and starts the countdown. Each timer callback
 * lowers secondsLeft and then either re-arms the timer or finishes. Tapping the image opens the
 * banner's target and records a tracking event before closing, while tapping the skip label only
 * closes.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BannerDTO;
import com.valrevio.core.CountdownTimer;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.zzm.navigation.BannerNavigator;
import com.valrevio.zzm.R;

public class AdShowActivity extends BaseActivity implements View.OnClickListener {
    private int secondsLeft;
    private BannerDTO banner;
    private TextView skipView;

    /**
     * secondsLeft starts at 5, so the first four callbacks call startCountdown again and the fifth
     * drops it to 0 and finishes; the timer is re-armed one step at a time.
     */
    private CountdownTimer countdownTimer = new CountdownTimer(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (--secondsLeft == 0) {
                finish();
            } else {
                startCountdown();
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        banner = (BannerDTO) getIntent().getSerializableExtra("bannerDTO");
        // Finishing here, before setContentView, leaves skipView null and never starts the
        // countdown.
        if (banner == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_show_ad);
        ImageView mImage = (ImageView) findViewById(R.id.iv_image);
        skipView = (TextView) findViewById(R.id.tv_skip);
        ImageLoader.load(this, banner.getImgUrl(), mImage);

        secondsLeft = 5;
        startCountdown();

        mImage.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    private void startCountdown() {
        countdownTimer.start(1, 1000L);
        skipView.setText(FragmentTags.getText("", new Object[] {}));
    }

    @Override
    public void finish() {
        // Every exit path (timeout, tap, missing banner) goes through here, so all of them share
        // the same exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.out_to_hidden);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_image == v.getId() && banner != null) {
            BannerNavigator.startResultActivityByBannerActionType(this, banner);
            EventTracker.getInstance().track(391, banner.getId(),
                    banner.getName());
        }

        // Any click, on the image or on the skip label, stops the countdown and then closes the
        // screen.
        countdownTimer.cancel(null);
        finish();
    }
}
