/*
 * Lets the user choose which player handles video (ExoPlayer or IjkMediaPlayer) and audio
 * (ExoPlayer, MediaPlayer or IjkMediaPlayer). On open, each group marks the type stored in
 * AppSettings, or, if none is stored, the type UserManager derives from the server. A tap stores
 * the new type code and posts a PlayerSwitchEvent. The select helpers keep exactly one item marked
 * in each group.
 */
package com.valrevio.kdtk.activity;

import android.os.Bundle;
import android.view.View;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.compat.VersionUtils;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.event.PlayerSwitchEvent;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventUtil;
import com.valrevio.kdtk.view.PlayerSwitchItemView;

/**
 * 高级设置设置界面
 */
public class AdvancedSettingActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * One item per player option; which one is marked is changed only through the select helpers
     * below.
     */
    private PlayerSwitchItemView videoExoItem;

    private PlayerSwitchItemView videoIjkItem;
    private PlayerSwitchItemView audioExoItem;
    private PlayerSwitchItemView audioMediaItem;
    private PlayerSwitchItemView audioIjkItem;

    /**
     * Stores the chosen player types as codes: 1 MediaPlayer, 2 ExoPlayer, 3 IjkMediaPlayer; a
     * value of 0 or below counts as never chosen.
     */
    private AppSettings playerSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerSettings = AppSettings.getInstance();
        setContentView(R.layout.activity_advanced_setting);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_advanced_setting);
        videoExoItem = (PlayerSwitchItemView) findViewById(R.id.item_exoplayer_for_video);
        videoIjkItem = (PlayerSwitchItemView) findViewById(R.id.item_ijkplayer_for_video);
        audioExoItem = (PlayerSwitchItemView) findViewById(R.id.item_exoplayer_for_audio);
        audioMediaItem = (PlayerSwitchItemView) findViewById(R.id.item_mediaplayer_for_audio);
        audioIjkItem = (PlayerSwitchItemView) findViewById(R.id.item_ijkplayer_for_audio);

        videoExoItem.render("ExoPlayer", "支持倍速播放，适用于部分手机");
        videoIjkItem.render("IjkMediaPlayer", "系统6.0以上支持倍速播放(默认)");
        audioExoItem.render("ExoPlayer", "支持倍速播放，适用于部分手机");
        audioMediaItem.render("MediaPlayer", "系统6.0以上支持倍速播放，适用于部分机型");
        audioIjkItem.render("IjkMediaPlayer", "系统6.0以上支持倍速播放(默认)");

        videoExoItem.setOnClickListener(this);
        videoIjkItem.setOnClickListener(this);
        audioExoItem.setOnClickListener(this);
        audioMediaItem.setOnClickListener(this);
        audioIjkItem.setOnClickListener(this);

        // Runs after rendering, so the first selection shown reflects the stored or server-derived
        // choice.
        refreshVideoPlayer();
        refreshAudioPlayer();
    }

    /**
     * When jellyBean_16Up() returns false, MediaPlayer is shown, whatever the stored value.
     */
    private void refreshAudioPlayer() {
        // 默认使用Media
        if (!VersionUtils.jellyBean_16Up()) {
            selectAudioMedia();
            return;
        }
        int audioPlayerType = playerSettings.getUseAudioPlayerType();
        boolean hasSwitchedPlayer = audioPlayerType > 0;
        if (!hasSwitchedPlayer) {
            // The server-derived type is only displayed here and is not written back to
            // playerSettings.
            audioPlayerType = UserManager.getInstance().makeAudioPlayerTypeFromServer();
        }
        // Example: stored 0 and a server value of 4 show ExoPlayer; an unknown value such as 5
        // falls to IjkMediaPlayer.
        switch (audioPlayerType) {
            case 1:
                selectAudioMedia();
                break;
            case 2:
                selectAudioExo();
                break;
            case 3:
                selectAudioIjk();
                break;
            case 4:
                selectAudioExo();
                break;
            default:
                selectAudioIjk();
                break;
        }
    }

    private void refreshVideoPlayer() {
        if (!VersionUtils.jellyBean_16Up()) {
            selectVideoIjk();
            return;
        }
        int videoPlayerType = playerSettings.getUseVideoPlayerType();
        boolean hasSwitchedPlayer = videoPlayerType > 0;
        if (!hasSwitchedPlayer) {
            videoPlayerType = UserManager.getInstance().makeVideoPlayerTypeFromServer();
        }
        // Only 2 selects ExoPlayer for video; every other value, including 1, shows
        // IjkMediaPlayer.
        switch (videoPlayerType) {
            case 2:
                selectVideoExo();
                break;
            case 3:
                selectVideoIjk();
                break;
            default:
                selectVideoIjk();
                break;
        }

    }

    @Override
    public void onClick(View view) {
        handlePlayerSelection(view.getId());
    }

    /**
     * Each branch stores the same code that the refresh methods map back to that item, so
     * reopening the screen shows the same choice. ExoPlayer is stored only when jellyBean_16Up()
     * is true; otherwise a toast is shown and nothing changes.
     */
    private void handlePlayerSelection(int vId) {
        if (R.id.item_exoplayer_for_video == vId) {
            if (VersionUtils.jellyBean_16Up()) {
                selectVideoExo();
                playerSettings.setUseVideoPlayerType(2);
                // The event is posted after the setting is stored.
                EventUtil.postEvent(new PlayerSwitchEvent());
            } else {
                CustomToast.showToast(getString(R.string.error_can_not_change_exoplayer));
            }
        } else if (R.id.item_ijkplayer_for_video == vId) {
            selectVideoIjk();
            playerSettings.setUseVideoPlayerType(3);
            EventUtil.postEvent(new PlayerSwitchEvent());
        } else if (R.id.item_exoplayer_for_audio == vId) {
            if (VersionUtils.jellyBean_16Up()) {
                selectAudioExo();
                playerSettings.setUseAudioPlayerType(2);
                EventUtil.postEvent(new PlayerSwitchEvent());
            } else {
                CustomToast.showToast(getString(R.string.error_can_not_change_exoplayer));
            }
        } else if (R.id.item_mediaplayer_for_audio == vId) {
            selectAudioMedia();
            playerSettings.setUseAudioPlayerType(1);
            EventUtil.postEvent(new PlayerSwitchEvent());
        } else if (R.id.item_ijkplayer_for_audio == vId) {
            selectAudioIjk();
            playerSettings.setUseAudioPlayerType(3);
            EventUtil.postEvent(new PlayerSwitchEvent());
        }
    }

    private void selectVideoExo() {
        videoExoItem.setSelected(true);
        videoIjkItem.setSelected(false);
    }

    private void selectVideoIjk() {
        videoExoItem.setSelected(false);
        videoIjkItem.setSelected(true);
    }

    /**
     * Each select helper marks one item and clears the others in its group.
     */
    private void selectAudioExo() {
        audioExoItem.setSelected(true);
        audioMediaItem.setSelected(false);
        audioIjkItem.setSelected(false);
    }

    private void selectAudioMedia() {
        audioMediaItem.setSelected(true);
        audioExoItem.setSelected(false);
        audioIjkItem.setSelected(false);
    }

    private void selectAudioIjk() {
        audioIjkItem.setSelected(true);
        audioMediaItem.setSelected(false);
        audioExoItem.setSelected(false);
    }
}
