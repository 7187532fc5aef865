package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A live lesson with its teacher and host. The LIVE_STATUS_* values are its states; any other
 * status is a live that has ended without a replay.
 */
public class LiveDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer LIVE_STATUS_CREATE = 1; // 预告
	public static final Integer LIVE_STATUS_LIVE = 2; // 直播中
	public static final Integer LIVE_STATUS_PLAY_BACK = 3; // 回放

	private Long id;
	private String description;
	private String photo;
	private String teacher;
	private Long liveTeacherId;
	private Long liveEmceeId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public Long getLiveTeacherId() {
		return liveTeacherId;
	}

	public void setLiveTeacherId(Long liveTeacherId) {
		this.liveTeacherId = liveTeacherId;
	}

	public Long getLiveEmceeId() {
		return liveEmceeId;
	}

	public void setLiveEmceeId(Long liveEmceeId) {
		this.liveEmceeId = liveEmceeId;
	}
}
