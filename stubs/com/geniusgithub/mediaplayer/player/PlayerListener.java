/* Stand-in for the geniusgithub media player's PlayerListener (not served): only the members the app calls. */
package com.geniusgithub.mediaplayer.player;

public interface PlayerListener {
    void onTrackPlay(MediaPlayItem item);

    void onTrackStop(MediaPlayItem item);

    void onTrackPause(MediaPlayItem item);

    void onTrackPrepareSync(MediaPlayItem item);

    void onTrackPrepareComplete(MediaPlayItem item);

    void onTrackStreamError(MediaPlayItem item);

    void onTrackPlayComplete(MediaPlayItem item);
}
