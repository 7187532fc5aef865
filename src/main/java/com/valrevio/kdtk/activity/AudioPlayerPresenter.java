/*
 * Binds the player screen to MediaPlayerService and relays state both ways. onCreate reads the
 * list and start index, then starts and binds the service. When the connection arrives,
 * onServiceReady either gives the service the new list or rebuilds playList from what the service
 * already plays. After that, the PlaybackListener methods and StateListener push state into the
 * control view, while the timer callbacks are posted to the main thread. onDestroy undoes all of
 * this: it drops the listeners, unbinds and may stop the service. Every handler checks service,
 * since it stays null until connected and again after disconnection or onDestroy.
 */
package com.valrevio.kdtk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valrevio.base.AppConfig;
import com.valrevio.base.application.MrApplication;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.download.OfflineResourceManager;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.media.MediaItem;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.valrevio.media.PlayerListenerAdapter;
import com.valrevio.service.MediaPlayerService;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drives the audio player screens (AudioPlayerActivity, LessonAudioPlayerActivity) through the
 * background player service. The screen is opened with a list of resources (BeanManager, under
 * AudioActivityLauncher.AUDIO_LIST_KEY) and the index to start at (the extra
 * INDEX_TO_PLAY_ON_CREATE_KEY): the service is started, gets the list (a downloaded file plays
 * from the device) and plays from that index. Opened without a list (from the background player's
 * bar) the screen shows what the service plays. The service keeps playing after the screen when
 * background play is allowed (AppSettings); otherwise leaving the screen ends it.
 */
public class AudioPlayerPresenter implements PlayerContract.PlayerPresenter, MediaPlayerService.PlaybackListener {

    private static final String TAG = "AudioPlayerPresenter";

    /** Sleep timer choices, in minutes (0: off). */
    static final int[] TIMER_MINUTES = {0, 10, 20, 30, 60, 90};

    /**
     * Set through setContext before onCreate; when it is an Activity, its intent gives the list
     * options and it is also required for share content.
     */
    private Context context;
    /**
     * setMainPlayView must come before onCreate, because onCreate and several click handlers call
     * mainView without a null check.
     */
    private PlayerContract.PlayerView mainView;
    /**
     * Null until attachControlView and after a matching detach; every use checks it first.
     */
    private PlayerContract.ControlView controlView;

    /**
     * A copy of the list the screen was opened with, or rebuilt from the service's playlist once
     * connected; null before that when opened without a list.
     */
    private List<ResourceDTO> playList;
    /**
     * Clamped into the list's range whenever a list exists; without a list it is taken unchecked
     * from the intent.
     */
    private int startIndex;
    /** The screen was opened with a new list, to be handed to the service. */
    private boolean newList;
    /** The list is a lesson's audio (the screen was opened for a lesson, extra "entityId"). */
    private boolean lessonAudio;

    /**
     * Set only by onServiceConnected and cleared on disconnection and in onDestroy.
     */
    private MediaPlayerService service;
    /**
     * Holds what bindService returned, so onDestroy only unbinds after a bind that succeeded.
     */
    private boolean bound;
    /**
     * Set first in onDestroy; a late connection and runnables already posted check it so they do
     * not touch a finished screen.
     */
    private boolean destroyed;

    private TelephonyManager telephonyManager;
    /**
     * Records that a call, not the user, paused playback, so the end of the call resumes only that
     * kind of pause.
     */
    private boolean pausedByCall;

    /**
     * A single instance, so onDestroy can remove the same object it registered.
     */
    private final StateListener stateListener = new StateListener();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection arriving after onDestroy is ignored, and so is a binder that is not the
            // service's LocalBinder.
            if (destroyed || !(binder instanceof MediaPlayerService.LocalBinder)) {
                return;
            }
            service = ((MediaPlayerService.LocalBinder) binder).getService();
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Handlers become no-ops until a new connection; the listeners are registered again
            // only through onServiceReady.
            service = null;
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (service == null) {
                return;
            }
            // Ringing or off-hook pauses only audio that is playing. If the user paused before the
            // call, isPlaying is false, pausedByCall stays false, and going idle resumes nothing.
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (service.isPlaying()) {
                    pausedByCall = true;
                    service.pause();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                pausedByCall = false;
                service.resumePlayback();
            }
        }
    };

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setMainPlayView(PlayerContract.PlayerView view) {
        this.mainView = view;
        // Gives the screen its way back to this presenter for its own button handlers.
        view.setPresenter(this);
    }

    @Override
    public void attachControlView(PlayerContract.ControlView view) {
        this.controlView = view;
        // Fills the new controls at once; before the service connects this does nothing, and
        // onServiceReady refreshes them later.
        refreshControls();
    }

    @Override
    public void detachControlView(PlayerContract.ControlView view) {
        // Clears only the view that is attached, so detaching an older view after a newer one was
        // attached keeps the newer one.
        if (controlView == view) {
            controlView = null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-Activity context has no intent, which means no background flag, no lesson flag and
        // a start index of 0.
        Intent intent = context instanceof android.app.Activity ? ((android.app.Activity) context).getIntent() : null;
        Object list = BeanManager.obtainParam(AudioActivityLauncher.AUDIO_LIST_KEY);
        boolean fromBg = intent != null && intent.getBooleanExtra(AudioActivityLauncher.EXTRA_FROM_BG, false);
        // When the screen is opened from the background bar, any list left in BeanManager is
        // ignored. An empty list leaves newList false, so the screen behaves as if it had no list.
        if (list instanceof List && !fromBg) {
            playList = new ArrayList<ResourceDTO>((List<ResourceDTO>) list);
            newList = !playList.isEmpty();
        }
        lessonAudio = intent != null && intent.hasExtra("entityId");
        startIndex = intent == null ? 0 : intent.getIntExtra(AudioActivityLauncher.INDEX_TO_PLAY_ON_CREATE_KEY, 0);
        // Example: a list of 3 with index 5, or with index -1, starts at 0.
        if (playList != null && (startIndex < 0 || startIndex >= playList.size())) {
            startIndex = 0;
        }
        Intent serviceIntent = new Intent(context, MediaPlayerService.class);
        if (newList) {
            // started as well as bound: it plays on after the screen when background play is allowed
            context.startService(serviceIntent);
        }
        // Without a new list the bind does not create the service. If the bind fails, nothing is
        // playing, so the screen shows a message and closes.
        bound = context.bindService(serviceIntent, connection, newList ? Context.BIND_AUTO_CREATE : 0);
        if (!newList && !bound) {
            mainView.showToast("没有正在播放的音频");
            mainView.exit();
        }
    }

    /**
     * The service is at hand: it gets the new list, or the screen shows what it plays.
     */
    private void onServiceReady() {
        // Registered on every connection and removed again in onDestroy.
        service.setPlaybackListener(this);
        service.addPlayerListener(stateListener);
        service.setOnAudioNotificationContentClickedListener(new MediaPlayerService.OnNotificationContentClickListener() {
            @Override
            public void onAudioNotificationContentClicked() {
                if (mainView != null) {
                    mainView.launchActivity();
                }
            }
        });
        // Reopening the same list at the same index leaves the service playing instead of
        // restarting that item.
        if (newList && isPlayingList()) {
            // the service already plays this list at this place (the screen came back, or the
            // same audio was opened again): it goes on
            newList = false;
        }
        if (newList) {
            newList = false;
            // Each item goes through makeItem, so a completed download plays from the device.
            List<MediaItem> items = new ArrayList<MediaItem>();
            for (ResourceDTO resource : playList) {
                items.add(makeItem(resource));
            }
            // The lesson flag and the list reach the service before play starts the item at
            // startIndex.
            service.setLessonAudio(lessonAudio);
            service.setPlaylist(items);
            service.play(startIndex);
        } else {
            // Rebuilt from the service so that getPlayList matches what plays; an item without a
            // resource adds a null entry.
            playList = new ArrayList<ResourceDTO>();
            if (service.getPlaylist() != null) {
                for (MediaItem item : service.getPlaylist()) {
                    playList.add(item.getResourceDTO());
                }
            }
            // With no current item there is nothing to show, so the screen exits and the refresh
            // is skipped.
            if (service.getCurrentItem() == null) {
                mainView.exit();
                return;
            }
        }
        refreshControls();
    }

    /**
     * Whether the service plays the list the screen was opened with, at the index it was opened at.
     */
    private boolean isPlayingList() {
        List<MediaItem> items = service.getPlaylist();
        // Cheap checks come first. Example: opened on [A,B,C] at 1 while the service plays [A,B,C]
        // at 1 gives true; the same list at index 2 gives false, so the list is replaced and
        // starts again at 1.
        if (service.getCurrentItem() == null || items == null || items.size() != playList.size()
                || service.getCurrentItemIndex() != startIndex) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            ResourceDTO playing = items.get(i).getResourceDTO();
            ResourceDTO asked = playList.get(i);
            // Resources are matched by id, and a missing id or resource counts as a different
            // item.
            if (playing == null || asked == null || playing.getId() == null || !playing.getId().equals(asked.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The item of a resource: its downloaded file when the download is complete, else its address.
     */
    static MediaItem makeItem(ResourceDTO resource) {
        String dataUri = null;
        Long length = null;
        MrApplication application = MrApplication.getInstance();
        // Without the application or its offline manager, every item streams.
        OfflineResourceManager offline = application == null ? null : application.getOfflineResourceManager();
        if (offline != null && resource.getId() != null) {
            ResourceTaskEntity task = offline.getResourceTaskEntity(resource.getId());
            // Only a complete task whose path names an existing regular file plays locally; its
            // total length goes to the item as well.
            if (task != null && ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus())
                    && task.getLocalPath() != null && new File(task.getLocalPath()).isFile()) {
                dataUri = task.getLocalPath();
                length = task.getTotalLength();
            }
        }
        // A null dataUri leaves the item to its resource's address.
        MediaItem item = new MediaItem(resource, dataUri);
        item.setItemType(MediaItem.ItemType.AUDIO);
        item.setFileLength(length);
        return item;
    }

    /**
     * Pulls the whole state from the service; used on attach, on resume and when the service
     * becomes ready.
     */
    private void refreshControls() {
        if (service == null) {
            return;
        }
        MediaItem item = service.getCurrentItem();
        if (item != null && mainView != null) {
            mainView.setTitle(item.getTitle());
            ResourceDTO resource = item.getResourceDTO();
            // Sharing stays enabled unless getCanShare is explicitly FALSE; null counts as
            // allowed.
            mainView.setShareEnable(resource != null && !Boolean.FALSE.equals(resource.getCanShare()));
        }
        if (controlView != null) {
            List<MediaItem> items = service.getPlaylist();
            // Without a playlist the count shown is 0.
            controlView.setItem(item, service.getCurrentItemIndex(), items == null ? 0 : items.size());
            controlView.setPlaying(service.isPlaying());
            MediaPlayerEngine.PlayerState state = service.getState();
            controlView.setLoading(state == MediaPlayerEngine.PlayerState.PREPARING
                    || state == MediaPlayerEngine.PlayerState.BUFFERING);
            controlView.setProgress(service.getPosition(), service.getDuration());
            controlView.setLoopMode(service.getLoopMode());
        }
        if (mainView != null) {
            long left = service.getCountDownDuration();
            // A negative time left is shown as 0.
            mainView.setCountDownTime(left > 0 ? left : 0);
        }
    }

    @Override
    public void onResume() {
        refreshControls();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Set before anything else, so callbacks still queued see the screen as gone.
        destroyed = true;
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
        if (service != null) {
            // Detached so the service, which may keep running, no longer calls into this screen.
            service.setPlaybackListener(null);
            service.removePlayerListener(stateListener);
            service.setOnAudioNotificationContentClickedListener(null);
        }
        if (bound) {
            bound = false;
            // unbindService throws IllegalArgumentException for a connection it does not know;
            // this is logged and teardown goes on.
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.w(TAG, "not bound");
            }
        }
        // The service is stopped only after unbinding, so that no binding is left to keep it
        // alive.
        if (!AppSettings.getInstance().isAllowBackgroundPlay()) {
            // no background play: the player ends with its screen
            context.stopService(new Intent(context, MediaPlayerService.class));
        }
        service = null;
    }

    @Override
    public void initTelephonyManager() {
        // Registers at most once per presenter.
        if (telephonyManager != null) {
            return;
        }
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // Without permission to read the phone state the listener is refused;
                // telephonyManager stays null, so calls are not handled and onDestroy skips it.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                telephonyManager = null;
            }
        }
    }

    @Override
    public void onPlayClicked() {
        if (service == null) {
            return;
        }
        // A suspended playback is released first; otherwise resumePlayback alone would not start
        // it again.
        if (service.isPlaybackSuspended()) {
            service.setPlaybackSuspended(false);
        }
        service.resumePlayback();
    }

    @Override
    public void onPauseClicked() {
        if (service != null) {
            service.pause();
        }
    }

    @Override
    public void onNextClicked() {
        if (service != null) {
            List<MediaItem> items = service.getPlaylist();
            // Example: with 3 items at index 2, the user gets the "last one" message whatever the
            // loop mode.
            if (items != null && service.getCurrentItemIndex() < items.size() - 1) {
                service.playNext();
            } else {
                mainView.showToast("已经是最后一个了");
            }
        }
    }

    @Override
    public void onPreviousClicked() {
        if (service != null) {
            // At index 0 the user gets the "first one" message instead of wrapping around.
            if (service.getCurrentItemIndex() > 0) {
                service.playPrevious();
            } else {
                mainView.showToast("已经是第一个了");
            }
        }
    }

    @Override
    public void onSeekTo(long position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    /**
     * Loop modes in turn: in order (stop at the end), the list over and over, the item over and
     * over.
     */
    @Override
    public void onLoopModeClicked() {
        if (service == null) {
            return;
        }
        int mode;
        // Cycles stop-at-end, all, one, then back to stop-at-end; any other value also goes to
        // stop-at-end.
        switch (service.getLoopMode()) {
            case MediaPlayerService.LOOP_STOP_AT_END:
                mode = MediaPlayerService.LOOP_ALL;
                mainView.showToast("列表循环");
                break;
            case MediaPlayerService.LOOP_ALL:
                mode = MediaPlayerService.LOOP_ONE;
                mainView.showToast("单曲循环");
                break;
            default:
                mode = MediaPlayerService.LOOP_STOP_AT_END;
                mainView.showToast("顺序播放");
                break;
        }
        service.setLoopMode(mode);
        // The controls are updated directly and do not wait for a refresh.
        if (controlView != null) {
            controlView.setLoopMode(mode);
        }
    }

    @Override
    public void onShareClicked() {
        mainView.showSharePanel();
    }

    /**
     * Offers the sleep timer's choices; the one chosen starts (or, "off", stops) the timer.
     */
    @Override
    public void onCountDownClicked() {
        if (service == null) {
            return;
        }
        OptionDialog dialog = new OptionDialog(context);
        List<String> options = new ArrayList<String>();
        // Option positions match TIMER_MINUTES, so the chosen index picks the minutes, and index 0
        // means off.
        for (int minutes : TIMER_MINUTES) {
            options.add(minutes == 0 ? "不开启" : minutes + "分钟");
        }
        dialog.setOptions(options);
        dialog.addOnOptionListener(new OnOptionListener() {
            @Override
            public void onOption(int optionIndex) {
                if (service == null || optionIndex < 0 || optionIndex >= TIMER_MINUTES.length) {
                    return;
                }
                // Any running timer stops first, and the service keeps the chosen index.
                service.stopCountDown();
                service.setTimerCountDownIndex(optionIndex);
                int minutes = TIMER_MINUTES[optionIndex];
                if (minutes > 0) {
                    // Converted to ms as a long: 30 minutes gives 30*60*1000 = 1,800,000.
                    service.startCountDown(minutes * 60 * 1000L);
                    mainView.showToast(minutes + "分钟后停止播放");
                } else {
                    // Off clears the display, since no timer update will come.
                    mainView.setCountDownTime(0);
                }
            }
        });
        dialog.show();
    }

    @Override
    public long getCountDownDuration() {
        if (service == null) {
            return 0;
        }
        long left = service.getCountDownDuration();
        return left > 0 ? left : 0;
    }

    /**
     * The current audio's share page on the app's server, e.g. "/share/audio.htm?bid=12&rid=34&cid=56&sign=..".
     */
    @Override
    public ShareMedia getShareContent(int platform) {
        ResourceDTO resource = getCurPlayItemResourceDTO();
        // Null when nothing is current or the context is not an Activity, which ShareMedia needs.
        if (resource == null || !(context instanceof android.app.Activity)) {
            return null;
        }
        ShareMedia media = new ShareMedia((android.app.Activity) context, null, ShareMedia.TYPE_WEBPAGE, true);
        // The share path is built on shareHost, which already has any trailing slash removed.
        String url = shareHost() + "/share/audio.htm" + String.format(Locale.CHINA, "?bid=%d&rid=%d&cid=%d&sign=%s",
                resource.getBookId(), resource.getId(), resource.getPcrId(), resource.getIdSign());
        // Falls back to a fixed invitation text when the resource has no description.
        String content = !TextUtils.isEmpty(resource.getDescription()) ? resource.getDescription()
                : "这个音频很精彩，你也来听听吧~";
        media.setTitle(resource.getTitle());
        media.setContent(content);
        media.setPicture(resource.getThumbnails());
        media.setTargetUrl(url);
        media.setText("分享音频［" + resource.getTitle() + "］" + url);
        return media;
    }

    private static String shareHost() {
        AppConfig config = BeanManager.getBean(AppConfig.class);
        // Uses the AppConfig bean's host, else the static setting; a null host gives an empty
        // prefix, so the URL stays a bare path.
        String host = config == null ? AppConfig.getHostSetting() : config.getHost();
        if (host == null) {
            return "";
        }
        // Example: host "h/" becomes "h", giving "h/share/audio.htm?..".
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    @Override
    public List<ResourceDTO> getPlayList() {
        return playList;
    }

    @Override
    public int getCurrentIndex() {
        // Before the service connects, this reports the requested start index.
        return service != null ? service.getCurrentItemIndex() : startIndex;
    }

    @Override
    public MediaItem getCurrentItem() {
        return service != null ? service.getCurrentItem() : null;
    }

    @Override
    public ResourceDTO getCurPlayItemResourceDTO() {
        MediaItem item = getCurrentItem();
        if (item != null) {
            return item.getResourceDTO();
        }
        // When the service has no current item, this falls back to the requested entry of the
        // list.
        return playList != null && startIndex < playList.size() ? playList.get(startIndex) : null;
    }

    // ----- MediaPlayerService.PlaybackListener -----

    @Override
    public boolean onNewItem(MediaItem newItem, boolean needPlay) {
        if (newItem != null && mainView != null) {
            mainView.setTitle(newItem.getTitle());
        }
        // A new item resets the progress and shows loading until StateListener reports the next
        // state.
        if (controlView != null && service != null) {
            List<MediaItem> items = service.getPlaylist();
            controlView.setItem(newItem, service.getCurrentItemIndex(), items == null ? 0 : items.size());
            controlView.setProgress(0, 0);
            controlView.setLoading(true);
        }
        return true;
    }

    @Override
    public void onPlaybackProgress(long milliSecs, long duration) {
        if (controlView != null) {
            controlView.setProgress(milliSecs, duration);
        }
    }

    /**
     * Comes on the timer's own thread.
     */
    @Override
    public void updateCountDown(final long duration) {
        MrApplication application = MrApplication.getInstance();
        if (application != null && mainView != null) {
            // Views are touched only on the main thread; destroyed is checked again inside the
            // runnable, because the screen may end between post and run.
            application.mainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mainView != null && !destroyed) {
                        mainView.setCountDownTime(duration > 0 ? duration : 0);
                    }
                }
            });
        }
    }

    /**
     * The sleep timer ran out (on the timer's thread): playing stops.
     */
    @Override
    public void onCountDownReached() {
        MrApplication application = MrApplication.getInstance();
        if (application == null) {
            return;
        }
        // Stopping the timer and pausing both happen on the main thread, as do the other service
        // calls here.
        application.mainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (service != null) {
                    service.stopCountDown();
                    service.pause();
                }
                if (mainView != null && !destroyed) {
                    mainView.setCountDownTime(0);
                }
            }
        });
    }

    @Override
    public void orderPlayComplete() {
        // After an in-order list ends, the controls show paused at position 0 of the last
        // duration.
        if (controlView != null) {
            controlView.setPlaying(false);
            controlView.setProgress(0, service != null ? service.getDuration() : 0);
        }
    }

    /**
     * Hears the player's states for the controls.
     */
    private class StateListener extends PlayerListenerAdapter implements MediaPlayerEngine.Listener {

        @Override
        public void onPrepared(MediaPlayerEngine mp) {
            if (controlView != null) {
                controlView.setProgress(mp.getPosition(), mp.getDuration());
            }
        }

        @Override
        public void onBufferUpdate(MediaPlayerEngine mp, int percentage) {
            if (controlView != null) {
                controlView.setBufferPercent(percentage);
            }
        }

        @Override
        public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
            // Only errors marked reportable show a message, and only while the screen is alive.
            if (error.reportable && mainView != null && !destroyed) {
                mainView.showToast("音频播放失败");
            }
        }

        @Override
        public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady, MediaPlayerEngine.PlayerState state) {
            if (controlView != null) {
                // Play state comes from the engine itself, and loading covers both preparing and
                // buffering.
                controlView.setPlaying(mp.isPlaying());
                controlView.setLoading(state == MediaPlayerEngine.PlayerState.PREPARING
                        || state == MediaPlayerEngine.PlayerState.BUFFERING);
            }
        }
    }
}
