package com.valrevio.kdtk.offline;

/**
 * An item of the offline download lists: what a finished or running download is reported as.
 * The url identifies the item.
 */
public interface OfflineDownloadItem {

	String getUrl();
}
