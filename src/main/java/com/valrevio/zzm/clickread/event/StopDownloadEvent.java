package com.valrevio.zzm.clickread.event;

/**
 * Asks the click-read screen to stop the running download of its book's offline package (posted
 * when the download may no longer go on, e.g. WiFi was lost).
 */
public class StopDownloadEvent {
}
