package com.valrevio.kdtk.sqlite.dao;

import com.yt.ytdeep.client.dto.ChatDTO;
import com.valrevio.kdtk.sqlite.entity.ChatEntity;

import java.util.List;

/**
 * Local store of chat messages. Each row belongs to one owning user; the peer is the other user
 * of the conversation.
 */
public interface ChatDAO {

	/**
	 * Saves a message already in entity form.
	 * @return what the store returns for the save, 0 when it failed with an exception
	 */
	public long insertMessage(ChatEntity entity);

	/**
	 * Saves one server message for the owning user, updating the row of a message already stored.
	 */
	public boolean insertMessage(Long userId, ChatDTO chatDTO);

	/**
	 * Saves a batch of server messages for the owning user.
	 */
	public boolean insertMessages(Long userId, List<ChatDTO> messages);

	/**
	 * Messages with the peer whose id is above maxId, newest first, at most count of them. A
	 * negative maxId gives the newest messages.
	 */
	public List<ChatEntity> forwardQuery(Long userId, Long otherId, long maxId, int count);

	/**
	 * Messages with the peer whose id is below minId, newest first, at most count of them. A
	 * negative minId gives the newest messages.
	 */
	public List<ChatEntity> backwardQuery(Long userId, Long otherId, long minId, int count);

	/**
	 * Sets the server message id and status of the row with the local id dbid.
	 */
	public boolean updateMessage(Long dbid, Long idmsg, Integer status);
}
