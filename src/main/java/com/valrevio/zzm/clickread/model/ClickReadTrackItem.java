package com.valrevio.zzm.clickread.model;

import com.yt.ytdeep.client.dto.ClickReadTrackinfo;

/**
 * The track the click-read player is on, with the address its sound was fetched from (kept so a
 * failing address can be reported and avoided on the next fetch).
 */
public class ClickReadTrackItem {

    private final ClickReadTrackinfo track;
    private String playUrl;

    public ClickReadTrackItem(ClickReadTrackinfo track) {
        this.track = track;
    }

    public ClickReadTrackinfo getTrack() {
        return track;
    }

    /**
     * The address the sound is played from; null while it plays from a file on the device.
     */
    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
