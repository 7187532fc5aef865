/*
 * Describes one banner as plain fields with getters and setters, plus the placement codes a banner
 * can carry. Setters store values unchanged, so any field may be null.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * An advertising banner: its image, what a click opens (actionContent) and when it shows.
 * location says where the banner is placed.
 */
public class BannerDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Placement codes, spaced apart rather than consecutive: start-up screen ad, book category
	 * page, home page recommendations.
	 */
	public static final Integer BANNER_LOCATION_INIT_AD = 1; // 启动页广告
	public static final Integer BANNER_LOCATION_CATEGORY = 31; // 图书分类页
	public static final Integer BANNER_LOCATION_RECOMMEND = 41; // 首页推荐

	private Long id;
	private String name;
	private String imgUrl;
	private String actionContent;
	/**
	 * Start and end of the showing period; nothing here requires start to come before end, or
	 * either to be set.
	 */
	private Date startTime;
	private Date endTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getActionContent() {
		return actionContent;
	}

	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
