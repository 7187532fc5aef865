package com.valrevio.zzm.clickread.presenter;

import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadTrackinfo;

import java.util.List;

/**
 * What the click-read screen and its presenter say to each other: the activity loads the book and
 * its purchase state through the presenter, the reading page plays tracks through it and hears back
 * how playing goes.
 */
public interface ClickReadContract {

    interface Presenter {
        void setLoadResource(LoadResourceView view);

        void setPermissionView(PermissionView view);

        /**
         * Loads the book's click-read content; the answer goes to the LoadResourceView.
         */
        void getClickReadResource(Long bookId, String instanceId);

        /**
         * Asks whether the user bought the click-read book; the answer goes to the PermissionView.
         */
        void checkIsBuy(Long clickReadId);

        /**
         * Forgets the views; answers arriving later are dropped.
         */
        void destroy();

        /**
         * Connects to the player service; tracks play once it is connected.
         */
        void bindService();

        void playSingleTrack(ClickReadTrackinfo track);

        /**
         * Plays the last track again.
         */
        void trigger();

        void playTracks(List<ClickReadTrackinfo> tracks);

        void pause();

        /**
         * The next list play starts from the list's first track.
         */
        void resetTrack();

        /**
         * Stops playing and lets the player service go.
         */
        void release();
    }

    interface LoadResourceView {
        void loadResourceSuccess(ClickReadDTO clickReadDTO);

        void loadResourceFail();
    }

    interface PermissionView {
        /**
         * isForceRefresh is true when the answer came from the server, false when it is what the
         * device kept from before.
         */
        void isBuy(boolean isBuy, boolean isForceRefresh);
    }

    /**
     * The reading page, told on the main thread how playing goes.
     */
    interface View2 {
        void nextTrack(ClickReadTrackinfo track);

        void playSingleTrackComplete(ClickReadTrackinfo trackinfo);

        void playTracksComplete();

        void playError(ClickReadTrackinfo trackinfo);

        void playPrepared(ClickReadTrackinfo trackinfo);

        void playPreparing(ClickReadTrackinfo trackinfo);
    }
}
