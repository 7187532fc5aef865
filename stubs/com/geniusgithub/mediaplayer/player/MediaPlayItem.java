/* Stand-in for the geniusgithub media player's MediaPlayItem (not served): a media URL and the position (ms) to start from. */
package com.geniusgithub.mediaplayer.player;

public class MediaPlayItem {
    private final String url;
    private long startPosition;

    public MediaPlayItem(String url, long startPosition) {
        this.url = url;
        this.startPosition = Math.max(0L, startPosition);
    }

    public String getUrl() {
        return url;
    }

    long getStartPosition() {
        return startPosition;
    }

    void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }
}
