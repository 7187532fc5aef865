package com.valrevio.kdtk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.util.ServiceUtil;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.List;

/**
 * Opens the audio player screen (AudioPlayerActivity): with a list of resources to play and the
 * index to start at, or, from the background player's bar, on what the player service plays.
 * The list goes to the screen through BeanManager under AUDIO_LIST_KEY (the screen's
 * AudioPlayerActivity.AUDIO_LIST_KEY), the index as the extra INDEX_TO_PLAY_ON_CREATE_KEY.
 */
public class AudioActivityLauncher {

    /** The player screen, named here so the bar (kdtk.view) does not depend on the screen's code. */
    static final String PLAYER_ACTIVITY = "com.valrevio.kdtk.activity.AudioPlayerActivity";
    /** Same key as AudioPlayerActivity.AUDIO_LIST_KEY. */
    public static final String AUDIO_LIST_KEY = "audio_list";
    /** Same key as AudioPlayerActivity.INDEX_TO_PLAY_ON_CREATE_KEY. */
    public static final String INDEX_TO_PLAY_ON_CREATE_KEY = "index_to_play_on_create";
    /** Extra: the screen was opened from the background player's bar. */
    public static final String EXTRA_FROM_BG = "isFromBg";
    /** Extra: where the player was opened from (for the statistics). */
    public static final String EXTRA_FROM = "from";

    private final Context context;
    private List<ResourceDTO> resources;
    private int itemToPlay;

    public AudioActivityLauncher(Context context) {
        this.context = context;
    }

    public void setResourcesToPlay(List<ResourceDTO> resources) {
        this.resources = resources;
    }

    public void setItemToPlay(int index) {
        this.itemToPlay = index;
    }

    /**
     * Opens the player on the list set, at the index set.
     */
    public void launch() {
        launchFrom(null);
    }

    public void launchFrom(String from) {
        BeanManager.addParam(AUDIO_LIST_KEY, resources);
        Intent intent = playerIntent();
        intent.putExtra(INDEX_TO_PLAY_ON_CREATE_KEY, itemToPlay);
        if (from != null) {
            intent.putExtra(EXTRA_FROM, from);
        }
        start(intent);
    }

    /**
     * Opens the player on what the background player plays (no new list): an open player screen
     * comes to the front.
     */
    public void launchFromBg() {
        Intent intent = playerIntent();
        intent.putExtra(INDEX_TO_PLAY_ON_CREATE_KEY, ServiceUtil.getCurrentItemIndex());
        intent.putExtra(EXTRA_FROM_BG, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        start(intent);
    }

    private Intent playerIntent() {
        Intent intent = new Intent();
        intent.setClassName(context, PLAYER_ACTIVITY);
        return intent;
    }

    private void start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
