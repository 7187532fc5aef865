package com.valrevio.kdtk.event;

/**
 * Posted by the download service whenever its task list changes, so that download buttons refresh.
 */
public class DownloadStateEvent {
}
