package com.valrevio.zzm.spoken.media;

import android.content.Context;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.ResourceService;
import com.valrevio.media.AudioPlayer;
import com.valrevio.zzm.spoken.data.SpokenCache;
import com.valrevio.zzm.spoken.data.SpokenDataManager;
import com.yt.ytdeep.client.dto.ResPlayDTO;
import com.yt.ytdeep.client.dto.ResPlayRequest;
import com.yt.ytdeep.client.dto.SpokenItemDTO;

/**
 * The one player of the spoken test, shared by its cards: it plays a sentence's original (type 1)
 * or the user's recording of it (type 2), and knows which, so a card shown again can take over the
 * playing instead of starting it anew. Ending or pausing a sound tells the card's listener
 * onCompletion.
 */
public class AudioPlayerManager {

    public static final int TYPE_ORIGINAL = 1;
    public static final int TYPE_RECORD = 2;

    private static AudioPlayerManager instance;

    private final Context context;
    private final AudioPlayer player = new AudioPlayer();
    private AudioPlayer.PlayerListener listener;
    private SpokenItemDTO curPlayItem;
    private int curPlayType;
    /** counts the sounds asked for, so an address arriving for an older one is dropped */
    private int request;

    private AudioPlayerManager(Context context) {
        this.context = context.getApplicationContext();
        player.setListener(forward);
    }

    public static synchronized AudioPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayerManager(context);
        }
        return instance;
    }

    /**
     * The listener that hears of the sound now playing (a card shown again takes it over).
     */
    public void setListener(AudioPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    public void setCurPlayItem(SpokenItemDTO item, int type) {
        this.curPlayItem = item;
        this.curPlayType = type;
    }

    /**
     * Whether the sentence's sound of that type is loaded or playing.
     */
    public boolean isPlayingCurItem(SpokenItemDTO item, int type) {
        return player.isActive() && item != null && item == curPlayItem && type == curPlayType;
    }

    /**
     * Plays the original recording of a sentence, from the address kept for it or one asked of
     * the server.
     */
    public void playOriginal(final Long resId, String resSign, AudioPlayer.PlayerListener listener) {
        player.stop();
        this.listener = listener;
        final int asked = ++request;
        String cached = SpokenCache.getInstance().get(resId);
        if (cached != null) {
            startAddress(cached);
            return;
        }
        ResourceService service = BeanManager.getBean(ResourceService.class);
        service.getTrueUrl(resId, resSign, ResPlayRequest.ACTION_PLAY, null, null, new INetDataHandler<ResPlayDTO>() {
            @Override
            public void bizSuccess(ResPlayDTO resPlay) {
                if (asked != request) {
                    return;
                }
                if (resPlay == null || resPlay.getUrl() == null) {
                    fail("没有找到原音");
                    return;
                }
                startAddress(resPlay.getUrl());
            }

            @Override
            public boolean bizFail(RPCResult<ResPlayDTO> result, NetResponse<ResPlayDTO> response) {
                if (asked == request) {
                    fail(result != null && result.getMsg() != null ? result.getMsg() : "原音加载失败");
                }
                return true;
            }
        });
    }

    private void startAddress(String url) {
        if (listener != null) {
            listener.onGetUrl(url);
        }
        player.play(url);
    }

    /**
     * Plays the user's recording.
     */
    public void playRecord(String recordFilePath, AudioPlayer.PlayerListener listener) {
        player.stop();
        ++request;
        this.listener = listener;
        player.play(recordFilePath);
    }

    public void seekTo(Integer positionMs) {
        if (positionMs != null) {
            player.seekTo(positionMs);
        }
    }

    /**
     * Stops the sound now playing; its listener hears onCompletion.
     */
    public void pausePlay() {
        ++request;
        if (player.isActive() || curPlayItem != null) {
            player.stop();
            finished();
        }
    }

    public void release() {
        ++request;
        player.stop();
        listener = null;
        curPlayItem = null;
        curPlayType = 0;
    }

    private void fail(String message) {
        AudioPlayer.PlayerListener told = listener;
        clearCurrent();
        if (told != null) {
            told.onError(message);
        }
    }

    private void finished() {
        AudioPlayer.PlayerListener told = listener;
        clearCurrent();
        if (told != null) {
            told.onCompletion();
        }
    }

    /**
     * The sentence is no longer being worked on, so a card shown again does not start it anew.
     */
    private void clearCurrent() {
        SpokenDataManager data = SpokenDataManager.getInstance();
        if (curPlayItem != null && curPlayItem == data.getCurOperateSpokenItem().second
                && data.getCurOperateSpokenItem().first != null && data.getCurOperateSpokenItem().first == curPlayType) {
            data.setCurOperateSpokenItem(null);
        }
        curPlayItem = null;
        curPlayType = 0;
    }

    private final AudioPlayer.PlayerListener forward = new AudioPlayer.PlayerListener() {
        @Override
        public void onGetUrl(String playUrl) {
            if (listener != null) {
                listener.onGetUrl(playUrl);
            }
        }

        @Override
        public void onPrepared() {
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onCompletion() {
            player.stop();
            finished();
        }

        @Override
        public void onPlaybackProgress(long currentPosition, long totalDuration) {
            if (listener != null) {
                listener.onPlaybackProgress(currentPosition, totalDuration);
            }
        }

        @Override
        public void onError(String errorInfo) {
            if (curPlayType == TYPE_ORIGINAL && curPlayItem != null) {
                SpokenCache.getInstance().remove(curPlayItem.getResId());
            }
            fail(errorInfo);
        }

        @Override
        public void onSeekCompletion() {
            if (listener != null) {
                listener.onSeekCompletion();
            }
        }
    };
}
