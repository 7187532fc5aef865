package com.valrevio.zzm.lesson.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.activity.AudioActivityLauncher;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the lesson audio player (LessonAudioPlayerActivity): on one lesson's audio, or, from the
 * background player's bar, on what the player service plays. The audio goes to the screen as a
 * list of one under AudioActivityLauncher.AUDIO_LIST_KEY, the lesson as the extra "entityId".
 */
public class LessonAudioLauncher {

    static final String PLAYER_ACTIVITY = "com.valrevio.zzm.lesson.audio.LessonAudioPlayerActivity";
    public static final String EXTRA_ENTITY_ID = "entityId";

    private final Context context;
    private ResourceDTO resource;
    private Long lessonId;

    public LessonAudioLauncher(Context context) {
        this.context = context;
    }

    public void setResourcesToPlay(ResourceDTO resource, Long lessonId) {
        this.resource = resource;
        this.lessonId = lessonId;
    }

    public void launch() {
        List<ResourceDTO> list = new ArrayList<ResourceDTO>();
        if (resource != null) {
            list.add(resource);
        }
        BeanManager.addParam(AudioActivityLauncher.AUDIO_LIST_KEY, list);
        Intent intent = playerIntent();
        intent.putExtra(AudioActivityLauncher.INDEX_TO_PLAY_ON_CREATE_KEY, 0);
        if (lessonId != null) {
            intent.putExtra(EXTRA_ENTITY_ID, lessonId.longValue());
        }
        start(intent);
    }

    /**
     * Opens the player on what the background player plays: an open player comes to the front.
     */
    public void launchFromBg() {
        Intent intent = playerIntent();
        intent.putExtra(AudioActivityLauncher.EXTRA_FROM_BG, true);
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
