/*
 * Full-screen splash layout: an image filling the view, a countdown label at the top right and a
 * skip button at the bottom right, both hidden at first. Attaching to a window starts a
 * java.util.Timer that ticks once a second on a background thread and posts each UI update to the
 * main thread through a shared Handler. Each tick shows the skip button once enough time has
 * passed and refreshes the label. When the count reaches zero, the tick tells the listener and
 * stops. Clicks on the image and the skip button are routed to the listener by view ID.
 */
package com.nordaza.ads.splash.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.splash.listener.SplashAdViewListener;

import java.util.Timer;
import java.util.TimerTask;

public class SplashAdView extends RelativeLayout implements View.OnClickListener {

    /**
     * Eight values give RoundRectShape the x and y radius of each of the four corners; both label
     * backgrounds share them.
     */
    private static float [] cornerRadii = new float [] {10, 10, 10, 10,
            10, 10, 10 ,10};
    /**
     * Static, so every instance posts to the same main-thread handler; timer ticks run off the
     * main thread and must not touch views directly.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private SplashAdViewListener listener;
    private SplashImageView splashImage = null;
    private TextView countdownView = null;
    private TextView skipButton = null;
    /**
     * Decremented on the timer thread and read on the main thread; starts at 5, but startCountdown
     * replaces it with the listener's delay.
     */
    private int remainingSeconds;
    private Timer countdownTimer;
    private TimerTask countdownTask;

    public SplashAdView(Context context, SplashAdViewListener splashListener) {
        super(context);
        remainingSeconds = 5;
        // These IDs are what onClick switches on, so a view's ID and its case label must change
        // together.
        setId(2307686);
        listener = splashListener;
        splashImage = new SplashImageView(context);
        splashImage.setOnClickListener(this);
        splashImage.setId(2306867);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(splashImage, -1, -1);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1)); // MATCH_PARENT

        addCountdownView(context);
        addSkipButton(context);
    }

    private void addCountdownView(Context context) {
        countdownView = new TextView(context);
        countdownView.setId(2306321);
        countdownView.setOnClickListener(this);
        countdownView.setText(remainingSeconds + "s");
        countdownView.setTextColor(Color.WHITE);
        countdownView.setTextSize(16);
        int padding = AdUtils.dpToPx(context, 8);
        ShapeDrawable bgShape = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
        // ARGB with alpha 0x80, giving a roughly half-transparent dark background.
        bgShape.getPaint().setColor(0x80232323);
        bgShape.setPadding(padding, padding, padding, padding);
        countdownView.setBackgroundDrawable(bgShape);
        countdownView.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.rightMargin = params.topMargin = AdUtils.dpToPx(context, 40);
        countdownView.setVisibility(View.INVISIBLE);

        addView(countdownView, params);
    }

    private void addSkipButton(Context context) {
        skipButton = new TextView(context);
        skipButton.setId(2307413);
        skipButton.setOnClickListener(this);
        skipButton.setText("跳过>");
        skipButton.setTextColor(Color.WHITE);
        skipButton.setTextSize(16);
        int padding = AdUtils.dpToPx(context, 8);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
        drawable.getPaint().setColor(0x80232323);
        drawable.setPadding(padding, padding, padding, padding);
        skipButton.setBackgroundDrawable(drawable);
        skipButton.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.rightMargin = params.bottomMargin = AdUtils.dpToPx(context, 40);
        skipButton.setVisibility(View.INVISIBLE);

        addView(skipButton, params);
    }

    private void updateCountdownText() {
        if (countdownView != null) {
            if (countdownView.getVisibility() != View.VISIBLE) {
                countdownView.setVisibility(View.VISIBLE);
            }
            countdownView.setText(remainingSeconds + "s");
        }
    }

    // 跳过控制开启且已展示时长达到可跳过时长时才允许跳过
    private boolean canSkip() {
        // Example: with delay 5 and skip 3, skipping is allowed once remainingSeconds falls to 2,
        // since 5 - 2 = 3; any skip control value other than 1 disables it.
        if (listener != null && listener.getSkipControl() == 1
                && listener.getDelay() - remainingSeconds >= listener.getSkip()) {
            Logger2.debug("mSplashListener.getDelay() " + listener.getDelay() + "  mCount " +
                    remainingSeconds + " mSplashListener.getSkip()  " + listener.getSkip() + "  SplashListener.getSkipControl()  " + listener.getSkipControl());
            return true;
        }
        return false;
    }

    public void setSplashImage(BitmapDrawable backImg) {
        splashImage.setImageDrawable(backImg);
    }

    private void startCountdown() {
        if (listener != null) {
            remainingSeconds = listener.getDelay();
        }
        updateCountdownText();
        scheduleCountdown();
        // Delay 0 makes the first tick run at once, then every 1000 ms.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    private void scheduleCountdown() {
        // Cancelling first means a second attach replaces the old timer instead of running two at
        // once.
        cancelCountdown();
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The skip button is made visible only here, so it appears on the first
                        // tick after canSkip becomes true.
                        if (canSkip() && skipButton != null && skipButton.getVisibility() != View.VISIBLE) {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                        updateCountdownText();
                        // On the tick where the count reaches zero or below, the listener is told
                        // and the timer is stopped.
                        if (remainingSeconds <= 0) {
                            if (listener != null) {
                                listener.onCountdownFinish();
                            }
                            cancelCountdown();
                        }
                    }
                });
                // This decrement runs on the timer thread right after posting, independent of when
                // the posted update runs on the main thread.
                remainingSeconds--;
            }
        };
    }

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hiding the skip button on detach means a later attach shows it only after canSkip holds
        // again.
        if (skipButton != null) {
            skipButton.setVisibility(View.INVISIBLE);
        }
        if (listener != null) {
            listener.onViewDetached();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCountdown();
        if (listener != null) {
            listener.onViewAttached();
        }
    }

    @Override
    public void onClick(View v) {
        // The countdown label also has this listener, but its ID has no case, so its clicks do
        // nothing.
        switch (v.getId()) {
            case 2307413:
                //skip 的点击事件
                if (listener != null) {
                    // A skip click before canSkip allows it is only logged.
                    if (canSkip()) {
                        listener.onSkipClick();
                    } else {
                        Logger2.debug("暂时无法跳过");
                    }
                }
                break;
            case 2306867:
                // 广告点击事件
                if (listener != null) {
                    listener.onAdClick();
                }
                break;
        }
    }
}
