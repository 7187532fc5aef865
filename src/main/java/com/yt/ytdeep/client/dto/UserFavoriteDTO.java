package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A favourite of a user: what it is (favType, one of USERFAVORITE_TARGETTYPE_*) and its id; type
 * holds the channel the item was saved from.
 */
public class UserFavoriteDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer USERFAVORITE_TARGETTYPE_EXAMITEM = 1; // 试题
	public static final Integer USERFAVORITE_TARGETTYPE_KNOWLEDGE = 2; // 知识点
	public static final Integer USERFAVORITE_TARGETTYPE_LESSON = 3; // 课程
	public static final Integer USERFAVORITE_TARGETTYPE_RES_VIDEO = 4; // 视频资源
	public static final Integer USERFAVORITE_TARGETTYPE_RES_SOUND = 5; // 音频资源

	private Integer favType;
	private Long targetId;
	private Long type;
	private String name;

	public Integer getFavType() {
		return favType;
	}

	public void setFavType(Integer favType) {
		this.favType = favType;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
