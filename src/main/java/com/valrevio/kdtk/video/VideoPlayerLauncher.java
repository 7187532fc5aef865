package com.valrevio.kdtk.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrevio.base.beanmanager.BeanManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the video player (VideoPlayerActivity) on a list of videos. The player takes its
 * parameters from BeanManager: a bundle under "video_params" (the source, "from", and the index to
 * play, "position") and the list under VideoPlayerActivity.VIDEO_LIST_KEY.
 */
public final class VideoPlayerLauncher {

    /**
     * Sources ("from") the player tells apart: a book's resources (the book's banner ad may show),
     * the downloaded videos of the offline screens. 3, 7 and 8 are sources the player shows in
     * landscape only.
     */
    public static final int FROM_BOOK = 0;
    public static final int FROM_OFFLINE = 2;

    private VideoPlayerLauncher() {
    }

    public static void start(Context context, List<PlayItem> items, int position, int from) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("from", from);
        params.putInt("position", Math.max(0, Math.min(position, items.size() - 1)));
        BeanManager.addParam("video_params", params);
        BeanManager.addParam(VideoPlayerActivity.VIDEO_LIST_KEY, new ArrayList<PlayItem>(items));

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
