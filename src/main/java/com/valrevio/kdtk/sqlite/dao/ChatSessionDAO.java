package com.valrevio.kdtk.sqlite.dao;

import com.yt.ytdeep.client.dto.ChatDTO;
import com.valrevio.kdtk.sqlite.entity.ChatEntity;
import com.valrevio.kdtk.sqlite.entity.ChatSessionEntity;

import java.util.List;

/**
 * Local list of the current user's conversations: one row per peer with the last message and the
 * count of unread messages.
 */
public interface ChatSessionDAO {

	/**
	 * Brings the sessions of all given messages up to date in one transaction.
	 */
	public boolean insertOrUpdateSession(List<ChatDTO> messages);

	/**
	 * Brings the session of one message up to date.
	 * @return the updated row count, or the new row id when the session was created
	 */
	public long insertOrUpdateSession(ChatEntity msg);

	/**
	 * All sessions of the current user.
	 */
	public List<ChatSessionEntity> queryAll();

	/**
	 * Stores the peer's name and head image on the session with that peer.
	 */
	public boolean updateOtherUserInfo(long otherId, String name, String img);

	public boolean deleteSession(long otherId);

	/**
	 * Opens the session with the peer: clears its unread count, creating the session if needed.
	 */
	public boolean startSession(long otherId);

	/**
	 * Clears the unread count of the session with the peer.
	 */
	public boolean resetCounter(long otherId);

	/**
	 * Sum of the unread counts of all sessions of the current user.
	 */
	public int getNewMsgCount();
}
