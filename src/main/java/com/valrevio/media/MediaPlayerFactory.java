package com.valrevio.media;

import android.content.Context;

import com.valrevio.base.tool.Logger;

/**
 * Makes the player a PlayerConfig asks for. The platform player (android.media.MediaPlayer) plays
 * every player type: the other engines the types name are not part of the app.
 */
public class MediaPlayerFactory {

    private static final String TAG = "MediaPlayerFactory";

    private MediaPlayerFactory() {
    }

    public static MediaPlayerEngine createMediaPlayer(Context context, PlayerConfig config) {
        if (config == null) {
            config = new PlayerConfig();
        }
        Logger.d(TAG, "createMediaPlayer type " + config.playerType);
        return new SystemMediaPlayerEngine(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, config);
    }
}
