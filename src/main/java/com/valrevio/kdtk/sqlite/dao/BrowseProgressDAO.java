package com.valrevio.kdtk.sqlite.dao;

/**
 * Remembers how far a user has browsed a list, one value per course, user, browse type and
 * channel. The browse type names the list, e.g. "collect_exercise", "mistake" or "note_exercise".
 */
public interface BrowseProgressDAO {

	/**
	 * Returns the stored position, or 0 when nothing has been stored yet.
	 */
	public int getProgress(long courseId, long userId, String type, long channelId);

	/**
	 * Stores the position, replacing any earlier value for the same four keys.
	 */
	public void setProgress(long courseId, long userId, String type, long channelId, int progress);
}
