package com.valrevio.kdtk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valrevio.kdtk.view.AudioBackgroundPlayView;
import com.valrevio.service.MediaPlayerService;

/**
 * Keeps a screen's background-play bar in step with the background player: the player's local
 * broadcasts show or hide the bar, name the playing item and give its play state. Register it with
 * registerReceiver(); the screen unregisters it from LocalBroadcastManager when it goes.
 */
public class ReaderReceiver extends BroadcastReceiver {

    /**
     * Sent by the player with the extra "isShow" when the bar should appear or go away.
     */
    public static final String ACTION_BG_VISIBLE = "com.valrevio.audio.bg.visible";

    private final Activity activity;
    private AudioBackgroundPlayView backgroundPlayView;

    public ReaderReceiver(Activity activity) {
        this.activity = activity;
    }

    /**
     * The bar to update; until one is set the broadcasts are ignored.
     */
    public void setBackgroundPlayView(AudioBackgroundPlayView backgroundPlayView) {
        this.backgroundPlayView = backgroundPlayView;
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BG_VISIBLE);
        filter.addAction(MediaPlayerService.ACTION_META_CHANGED);
        filter.addAction(MediaPlayerService.ACTION_PLAY_STATE_CHANGED);
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (backgroundPlayView == null || activity.isFinishing()) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_BG_VISIBLE.equals(action)) {
            if (intent.getBooleanExtra("isShow", false)) {
                backgroundPlayView.show();
            } else {
                backgroundPlayView.hide();
            }
        } else if (MediaPlayerService.ACTION_META_CHANGED.equals(action)) {
            backgroundPlayView.render(intent.getStringExtra("title"));
        } else if (MediaPlayerService.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            backgroundPlayView.renderState(intent.getStringExtra("playState"),
                    intent.getBooleanExtra("isPlaying", false));
        }
    }
}
