package com.valrevio.kdtk.event;

/**
 * Posted when downloads as a whole changed (a task was added, removed or finished), so screens that
 * show download states read them again.
 */
public class DownloadStatusEvent {
}
