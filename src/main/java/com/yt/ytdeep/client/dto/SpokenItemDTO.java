/*
 * Carries one spoken-test sentence with the signed recording and clip bounds a player needs to
 * voice it.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One sentence of a spoken test: its text, its translation and where the original recording
 * (resId, resSign) plays it, in ms.
 */
public class SpokenItemDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String originalText;
	private String translation;
	private Long resId;
	/**
	 * resSign is not derived from resId here, so set it again whenever resId changes.
	 */
	private String resSign;
	/**
	 * playStart and playEnd bound the clip; playStart 1500 and playEnd 4200 play 4200 - 1500 =
	 * 2700 ms. Both are boxed and may be null, so check before subtracting.
	 */
	private Integer playStart;
	private Integer playEnd;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOriginalText() {
		return originalText;
	}

	public void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public String getResSign() {
		return resSign;
	}

	public void setResSign(String resSign) {
		this.resSign = resSign;
	}

	public Integer getPlayStart() {
		return playStart;
	}

	public void setPlayStart(Integer playStart) {
		this.playStart = playStart;
	}

	public Integer getPlayEnd() {
		return playEnd;
	}

	public void setPlayEnd(Integer playEnd) {
		this.playEnd = playEnd;
	}
}
