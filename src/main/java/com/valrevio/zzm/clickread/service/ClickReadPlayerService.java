/*
 * Plays click-read audio tracks from a bound service, either one track at a time or through a
 * list, ending each track at a stop value taken from its track info. onCreate wires a player
 * wrapper to an event listener, an audio focus listener and a progress tracker. Callers bind
 * through LocalBinder, set a ClickReadPlaybackListener, then call play or playTrigger.
 * prepareTrack picks a downloaded file, a cached file or a fetched URI as the source. onPrepared
 * seeks to the track's start value, and progress ticks or completion drive
 * playSingleTrackComplete, which stops or advances using the shared currentItem, playMode and flag
 * fields.
 */
package com.valrevio.zzm.clickread.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.yt.ytdeep.client.dto.ClickReadTrackinfo;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerError;
import com.valrevio.media.MediaPlayerFactory;
import com.valrevio.media.MediaPlayerWrapper;
import com.valrevio.media.PlaybackProgressTracker;
import com.valrevio.media.PlayerConfig;
import com.valrevio.media.PlayerListenerAdapter;
import com.valrevio.media.ResourceUriFetcher;
import com.valrevio.media.UriResolveCallback;
import com.valrevio.zzm.R;
import com.valrevio.zzm.clickread.model.ClickReadTrackItem;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;

import java.io.File;
import java.util.List;

public class ClickReadPlayerService extends Service implements
		PlaybackProgressTracker.OnPlaybackProgressListener {

	private List<ClickReadTrackinfo> trackList;
	private ClickReadTrackItem currentItem;
	/**
	 * Resource id of the track last handed to prepareTrack; the URI fetch callback compares
	 * against it so a late result for an earlier track is dropped.
	 */
	private Long currentResId;
	/**
	 * Set by pause and cleared by every play entry point; in list mode it stops
	 * playSingleTrackComplete from moving on to the next track.
	 */
	private boolean pausedByUser = false;
	/**
	 * Set by resetTrack; the next list play then restarts from the first entry and clears it
	 * again.
	 */
	private boolean trackChanged = false;
	private boolean resumeAfterFocus = false;
	private MediaPlayerWrapper player;
	private PlayerEventListener playerListener;
	private PlaybackProgressTracker progressTracker;
	private ClickReadPlaybackListener playbackListener;
	/**
	 * playMode takes one of these two values, and playSingleTrackComplete branches on it.
	 */
	private final static int SINGLE_TRACK_MODE = 17;
	private final static int TRACK_LIST_MODE = 18;
	private int playMode;
	private PlayerConfig playerConfig;

	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			// Transient loss: remembers whether playback was running, marks the track as changed,
			// pauses and reports the current track through onError.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (isPlayerPlaying()) {
					resumeAfterFocus = true;
				}
				resetTrack();
				pause();
				if (playbackListener != null
						&& currentItem != null) {
					playbackListener.onError(currentItem.getTrack());
				}
				break;
			// Permanent loss follows the same steps but sets the resume flag to false.
			case AudioManager.AUDIOFOCUS_LOSS:
				if (isPlayerPlaying()) {
					resumeAfterFocus = false;
				}
				resetTrack();
				pause();
				if (playbackListener != null
						&& currentItem != null) {
					playbackListener.onError(currentItem.getTrack());
				}
				break;
			default:
				break;
			}
		}
	};
	private final LocalBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept as a field because prepareTrack passes its error host list to ResourceUriFetcher
		// and the error handler appends to it.
		playerConfig = createPlayerConfig();
		MediaPlayerEngine mp = MediaPlayerFactory.createMediaPlayer(this,
				playerConfig);
		player = new MediaPlayerWrapper(mp);
		player.setLogger(new DiagnosisHelper());
		playerListener = new PlayerEventListener();
		player.setMediaPlayerListener(playerListener);
		player.setOnAudioFocusChangeListener(audioFocusListener);
		// The tracker is started here and interrupted in onDestroy; its ticks arrive in
		// onPlaybackProgress.
		progressTracker = new PlaybackProgressTracker(player);
		progressTracker.addProgressListener(this);
		progressTracker.start();
	}

	private PlayerConfig createPlayerConfig() {
		PlayerConfig mediaPlayerConfig = new PlayerConfig();
		mediaPlayerConfig.gpuRendering = 1;
		int playerType = 3;
		mediaPlayerConfig.vodEngineType = playerType;
		return mediaPlayerConfig;
	}

	public class LocalBinder extends Binder {
		public ClickReadPlayerService getService() {
			return ClickReadPlayerService.this;
		}
	}

	@Override
	public void onPlaybackProgress(long currentPosition, long duration) {
		// A track counts as finished 500 ms before its getPe value; for example, with getPe 8000
		// any position above 7500 calls playSingleTrackComplete.
		if (!isTrackEmpty()
				&& currentPosition > currentItem.getTrack().getPe().intValue() - 500) {
			playSingleTrackComplete();
		}
	}

	/**
	 * Single mode stops and reports the one track. List mode advances to the next entry unless the
	 * user paused, and reports onPlayTracksComplete after the last entry.
	 */
	public void playSingleTrackComplete() {
		if (playMode == SINGLE_TRACK_MODE) {
			stopPlayer();
			if (playbackListener != null) {
				playbackListener.onPlaySingleTrackComplete(currentItem.getTrack());
			}
		} else if (playMode == TRACK_LIST_MODE) {
			if (pausedByUser) {// 根据标志位判断是否为人为暂停
				return;
			}
			if (trackList == null) {
				return;
			}
			// 列表播放时寻找下一首
			int curPlayTrackIndex = trackList.indexOf(currentItem.getTrack());
			if (curPlayTrackIndex > -1) {
				if (curPlayTrackIndex == trackList.size() - 1) {
					stopPlayer();
					if (playbackListener != null) {
						playbackListener.onPlayTracksComplete();
					}
				} else {
					ClickReadTrackinfo curTrack = trackList.get(curPlayTrackIndex);
					ClickReadTrackinfo nextTrack = trackList.get(curPlayTrackIndex + 1);
					// Example: current getPe 12000 and next getPs 12300 on the same resource give
					// a gap of 300, at most 500, so the player keeps running and only currentItem
					// changes. A larger gap or a different resource stops the player and prepares
					// the next track.
					if (nextTrack.getPs().intValue() - curTrack.getPe().intValue() <= 500 && curTrack.getResId().equals(nextTrack.getResId())) {//双击效果 或者 无缝切换
						// 设置单曲目、继续播放
						currentItem = new ClickReadTrackItem(
								trackList.get(curPlayTrackIndex + 1));
						if (playbackListener != null) {
							playbackListener.onNextTrack(currentItem.getTrack());
						}
					} else {
						stopPlayer();
						currentItem = new ClickReadTrackItem(
								trackList.get(curPlayTrackIndex + 1));
						prepareTrack();
						if (playbackListener != null) {
							playbackListener.onNextTrack(currentItem.getTrack());
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tracker is stopped before the player is released, and player is nulled so later null
		// checks skip it.
		progressTracker.interrupt();
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * 事件监听
	 * 
	 */
	public interface ClickReadPlaybackListener {
		/**
		 * 播放器准备
		 * 
		 * @param clickReadChapter
		 */
		void onPreparing(ClickReadTrackinfo clickReadChapter);

		/**
		 * 单则播放完毕
		 * 
		 * @param clickReadChapter
		 */
		void onPlaySingleTrackComplete(ClickReadTrackinfo clickReadChapter);

		/**
		 * 全部播放完毕
		 */
		void onPlayTracksComplete();

		/**
		 * 播放异常
		 */
		void onError(ClickReadTrackinfo clickReadChapter);

		/**
		 * 开始播放下一个节目
		 */
		void onNextTrack(ClickReadTrackinfo clickReadChapter);

		/**
		 * 节目可以播放
		 */
		void onPrepared(ClickReadTrackinfo clickReadChapter);
	}

	public void setClickReadPlaybackListener(
			ClickReadPlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	/**
	 * 单次触发播放
	 * 
	 */
	public void playTrigger() {
		// Restarts currentItem in single mode, so a track must already have been set by an earlier
		// play call.
		pausedByUser = false;
		playMode = SINGLE_TRACK_MODE;
		if (player.isPlaying()) {
			stopPlayer();
		}
		prepareTrack();
	}

	/**
	 * Steps run in order: type check, reset, local file lookup, offline check, then source
	 * selection. Non-sound tracks and offline tracks with no local copy end with a toast and
	 * onError.
	 */
	private void prepareTrack() {
		if (player != null) {
			if (!ResourceDTO.RESOURCE_TYPE_SOUND.equals(currentItem
					.getTrack().getType())) {
				CustomToast.showToast(
						this.getString(R.string.no_support_resource_type_tips));
				if (playbackListener != null) {
					playbackListener.onError(currentItem.getTrack());
				}
				return;
			}
			currentResId = currentItem.getTrack().getResId();
			// Clears the previous source before a new data URI is set.
			player.reset();

			File diskFile = ClickReadDataManager
					.getInstance()
					.getResourceDownloadFile(File.separator + currentResId);
			File cacheFile = new File(ClickReadDataManager.getInstance()
					.getResourceCachePath()
					+ File.separator
					+ currentResId);
			if (NetworkType.isNetworkNoConnection() && !diskFile.exists() && !cacheFile.exists()) {
				CustomToast
						.showToast(this.getString(R.string.network_error_try_again_later));
				if (playbackListener != null) {
					playbackListener.onError(currentItem.getTrack());
				}
				return;
			}
			boolean flag;
			// A downloaded file wins over the cache, and the cache wins over the network.
			if (diskFile.exists()) {
				flag = player.setDataUri(diskFile.getAbsolutePath(), -1);
			} else if (cacheFile.exists()) {
				flag = player.setDataUri(cacheFile.getAbsolutePath(), -1);
			} else {
				// The cellular tip is shown only once, while determineNetworkType returns 2 and
				// the data manager flag is still unset.
				if (NetworkType.determineNetworkType(this) == 2
						&& !ClickReadDataManager.getInstance()
								.hasShowCellularPlayTips()) {
					CustomToast
							.showToast(this.getString(R.string.download_tip_net_mobile_1));
					ClickReadDataManager.getInstance()
							.setHasShowCellularPlayTips(true);
				}
				// Fetching is asynchronous, so prepareTrack returns at once; startPlayback runs
				// later, from the callback.
				new ResourceUriFetcher(
						currentItem.getTrack().getResId(), currentItem
								.getTrack().getResSign(), playerConfig
								.getPlaybackErrorHosts(), currentItem.getTrack()
								.getUrl(), 0, new UriResolveCallback() {
							@Override
							public void getUri(String uri, Long resId) {
								if (isCurrentItem(resId)) {
									// The play URL is stored so onError can add it to the config's
									// error hosts.
									currentItem.setPlayUrl(uri);
									startPlayback(player.setDataUri(uri,
											-1));
								}
							}

							@Override
							public boolean isCurrentItem(Long resId) {
								return player != null
										&& currentResId != null
										&& currentResId
												.equals(resId);
							}
						});
				return;
			}
			startPlayback(flag);
		}
	}

	/**
	 * Preparation with auto-play starts only when setDataUri returned true, but onPreparing is
	 * sent either way.
	 */
	private void startPlayback(boolean flag) {
		if (flag) {
			player.setPlayWhenReady(true);
			player.prepare();
		}
		if (playbackListener != null) {
			playbackListener.onPreparing(currentItem.getTrack());
		}
	}

	/**
	 * 播放一个
	 * 
	 * @param playItem
	 */
	public void play(ClickReadTrackinfo playItem) {
		pausedByUser = false;
		playMode = SINGLE_TRACK_MODE;
		currentItem = new ClickReadTrackItem(playItem);
		prepareTrack();
	}

	/**
	 * 列表播放
	 * 
	 * @param playItems
	 */
	public void play(List<ClickReadTrackinfo> playItems) {
		pausedByUser = false;
		playMode = TRACK_LIST_MODE;
		this.trackList = playItems;
		// Keeps the current track if it is still in the new list and resetTrack was not called;
		// otherwise starts at entry 0, so the list must not be empty.
		if (currentItem == null
				|| !trackList.contains(currentItem.getTrack())
				|| trackChanged) {
			currentItem = new ClickReadTrackItem(trackList.get(0));
			trackChanged = false;
		}
		if (playbackListener != null) {
			playbackListener.onNextTrack(currentItem.getTrack());
		}
		prepareTrack();
	}

	/**
	 * Only sets the flag; nothing stops until the next list play call.
	 */
	public void resetTrack() {
		trackChanged = true;
	}

	/**
	 * 停止播放
	 * 
	 */
	private void stopPlayer() {
		if (player != null) {
			player.stop();
		}
	}

	public void pause() {
		// Pausing an idle player does nothing and leaves pausedByUser unchanged.
		if (player != null && player.isPlaying()) {
			pausedByUser = true;
			player.pause();
		}
	}

	private boolean isPlayerPlaying() {
		return player != null && player.isPlaying();
	}

	private boolean isTrackEmpty() {
		return currentItem == null || currentItem.getTrack() == null;
	}

	class PlayerEventListener extends PlayerListenerAdapter {

		@Override
		public void onPrepared(MediaPlayerEngine mp) {
			super.onPrepared(mp);
			// A getPs value of 0 reports onPrepared at once; any other value seeks first, and
			// onStateChanged reports onPrepared when SEEK_COMPLETE arrives.
			if (!isTrackEmpty() && player != null) {
				if (currentItem.getTrack().getPs()
						.intValue() == 0) {
					if (playbackListener != null) {
						playbackListener.onPrepared(currentItem.getTrack());
					}
				} else {
					player.seekTo(currentItem.getTrack().getPs().intValue());
				}
			}
		}

		@Override
		public void onAudioSessionId(MediaPlayerEngine mp, int sessionId) {
			super.onAudioSessionId(mp, sessionId);
		}

		@Override
		public void onCompletion(MediaPlayerEngine mp) {
			super.onCompletion(mp);
			// Natural end of the media takes the same path as reaching the stop value.
			if (!isTrackEmpty()) {
				playSingleTrackComplete();
			}
		}

		@Override
		public void onBufferUpdate(MediaPlayerEngine mp, int bufferedPercentage) {
			super.onBufferUpdate(mp, bufferedPercentage);
		}

		@Override
		public void onError(MediaPlayerEngine mp, MediaPlayerError error) {
			super.onError(mp, error);
			CustomToast.showToast(getString(R.string.load_data_fail));
			// The failing URL is recorded so later ResourceUriFetcher calls receive it among the
			// error hosts.
			playerConfig.appendPlaybackErrorHosts(currentItem.getPlayUrl());
			if (playbackListener != null) {
				playbackListener.onError(currentItem.getTrack());
			}
		}

		@Override
		public void onStateChanged(MediaPlayerEngine mp, boolean playWhenReady,
				MediaPlayerEngine.PlayerState state) {
			super.onStateChanged(mp, playWhenReady, state);
			if (state == MediaPlayerEngine.PlayerState.SEEK_COMPLETE) {
				if (playbackListener != null) {
					playbackListener.onPrepared(currentItem.getTrack());
				}
			}
		}

	}

}
