package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A batch of user notes to synchronise: the notes changed on the server since the time asked for
 * (deleted ones among them, status USERNOTE_STATUS_DELETED), and the server's time of this batch,
 * to ask from next time.
 */
public class UserNoteSyncDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<UserNoteDTO> notes;
	private Long syncTime;

	public List<UserNoteDTO> getNotes() {
		return notes;
	}

	public void setNotes(List<UserNoteDTO> notes) {
		this.notes = notes;
	}

	public Long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Long syncTime) {
		this.syncTime = syncTime;
	}
}
