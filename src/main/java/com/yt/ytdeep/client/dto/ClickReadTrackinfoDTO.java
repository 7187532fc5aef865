/*
 * Serializable bean for one clickable area of a page. It holds four Float bounds, a play range, a
 * sound source given both as a url and as a resource id pair, and the area's text with its
 * translation.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * One clickable area of a click-read page as the server sends it: its bounds, the sound played
 * (resource and play range in ms) and its text. ClickReadTrackinfo is the app's short form.
 */
public class ClickReadTrackinfoDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * All four bounds are boxed Floats, so a hit test must check each one for null before
	 * unboxing. This class does not fix their unit.
	 */
	private Float leftDistance;
	private Float topDistance;
	private Float rightDistance;
	private Float bottomDistance;
	/**
	 * The clip length is playEnd minus playStart, e.g. 1200 to 3500 gives 2300 ms. An int of
	 * milliseconds covers about 596 hours.
	 */
	private Integer playStart;
	private Integer playEnd;
	private String url;
	/**
	 * resId, resIdSign and resType give a resource reference beside url; resType has no constants
	 * in this class.
	 */
	private Long resId;
	private String resIdSign;
	private Integer resType;
	/**
	 * originalText and translation are independent Strings, and either may be null.
	 */
	private String originalText;
	private String translation;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Float getLeftDistance() {
		return leftDistance;
	}

	public void setLeftDistance(Float leftDistance) {
		this.leftDistance = leftDistance;
	}

	public Float getTopDistance() {
		return topDistance;
	}

	public void setTopDistance(Float topDistance) {
		this.topDistance = topDistance;
	}

	public Float getRightDistance() {
		return rightDistance;
	}

	public void setRightDistance(Float rightDistance) {
		this.rightDistance = rightDistance;
	}

	public Float getBottomDistance() {
		return bottomDistance;
	}

	public void setBottomDistance(Float bottomDistance) {
		this.bottomDistance = bottomDistance;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public String getResIdSign() {
		return resIdSign;
	}

	public void setResIdSign(String resIdSign) {
		this.resIdSign = resIdSign;
	}

	public Integer getResType() {
		return resType;
	}

	public void setResType(Integer resType) {
		this.resType = resType;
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
}
