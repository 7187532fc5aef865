/*
 * Toggles mute on the STREAM_MUSIC volume through AudioManager: a click drops the stream to 0
 * after saving the current level, and a second click restores that level, with the icon swapped to
 * match. pressMuted records that this widget's page is muted, so onEnterPage can re-apply the mute
 * and onLeavePage can restore the saved volume. onVolumeChanged, also used for headset events,
 * brings these fields back in line when the volume changes outside the widget.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.Logger2;

/**
 * 静音按钮
 *
 */
public class SoundWidget extends ImageView implements View.OnClickListener {

    private Context context;

    private AudioManager audioManager;

    private Bitmap soundIcon;
    private Bitmap muteIcon;
    private boolean silent = false;

    /**
     * 退出当前页面前,是否处于静音状态
     */
    private boolean pressMuted = false;
    /**
     * 退出当前页面前，声音大小
     */
    private int savedVolume = 5;

    public SoundWidget (Context context) {
        super(context);
        // If AudioManager access throws, no icon is set, but the scale type and click handling
        // below are still applied.
        try {
            this.context = context;
            audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
            boolean isVolumeZero = isVolumeZero();
            if (isVolumeZero) {
                silent = true;
                loadMuteIcon();
                setImageBitmap(muteIcon);
            } else {
                silent = false;
                // 默认音量大小
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                loadSoundIcon();
                setImageBitmap(soundIcon);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setOnClickListener(this);
    }

    public AudioManager getmAudioManager() {
        return audioManager;
    }

    public void setmAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public int getmIndex() {
        return savedVolume;
    }

    public void setmIndex(int mIndex) {
        this.savedVolume = mIndex;
    }

    private void loadSoundIcon() {
        if (soundIcon == null) {
            soundIcon = BitmapUtils.loadBitmap(context, "v_sound.png");
        }
    }

    private void loadMuteIcon() {
        if (muteIcon == null) {
            muteIcon = BitmapUtils.loadBitmap(context, "v_nosound.png");
        }
    }

    public void toggleMute() {
        // The choice rests on the live volume rather than pressMuted, so a stream already at 0 for
        // any reason is raised to savedVolume on click.
        if (isVolumeZero()) {
            unmute();
            pressMuted = false;
        } else {
            // The level is saved before muting so a later click can restore it.
            savedVolume = getVolume();
            mute();
            pressMuted = true;
        }
    }

    private void mute() {
        showMuteIcon();
        // Flags 0 means the system volume panel is not shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    private void unmute() {
        showSoundIcon();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    private void showMuteIcon() {
        loadMuteIcon();
        setImageBitmap(muteIcon);
    }

    private void showSoundIcon() {
        loadSoundIcon();
        setImageBitmap(soundIcon);
    }

    /**
     *  音量改变
     */
    public void onVolumeChanged() {
        int volume = getVolume();
        Logger2.log("volumeChange isPressMute " + pressMuted + " volume " + volume);
        if (volume <= 0) {
            // At zero, a mute not made by this widget still marks the page muted and sets
            // savedVolume to 5, so a later unmute has a non-zero level to restore.
            if (pressMuted) {
                mute();
            } else {
                // 系统静音
                mute();
                // 置页面为静音
                pressMuted = true;
                savedVolume = 5;
            }
        } else {
            // The volume was raised outside the widget while muted: that level becomes the saved
            // one, and the page counts as unmuted.
            if (pressMuted) {
                showSoundIcon();
                savedVolume = getVolume();
                pressMuted = false;
            } else {
                showSoundIcon();
            }
        }
    }

    /**
     *  进入当前页
     */
    public void onEnterPage() {
        Logger2.log( "enterPage " + pressMuted);
        // The mute holds only while on this page: entering re-applies zero and leaving restores
        // savedVolume, and neither changes pressMuted.
        if (pressMuted) {
            mute();
        }
    }

    /**
     *  退出当前页
     */
    public void onLeavePage() {
        Logger2.log( "leaveViewPage " + pressMuted);
        if (pressMuted) {
            unmute();
        }
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) ;
    }

    /**
     * 判断当前音量为零
     * @return 当前音量为零时，返回true
     */
    private boolean isVolumeZero() {
        int maxVolume = getVolume();
        if (maxVolume <= 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        toggleMute();
    }

    public void onHeadsetPlugged() {
        onVolumeChanged();
        Logger2.log( "handset plug");
    }

    public void onHeadsetUnplugged() {
        onVolumeChanged();
        Logger2.log( "handset unplug");
    }
}
