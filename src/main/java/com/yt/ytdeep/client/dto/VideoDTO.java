/*
 * Carries one course video as a bean: its title, description, course and type, the path and
 * thumbnails, a tag, length and price, counters, creator and deletion flag, and two times. The
 * class holds values only and does no conversion, so any units for length or price come from
 * whoever fills it.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A course video as the video service sends it.
 */
public class VideoDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String description;
	/**
	 * Links the video to its course; type is a code whose values are not defined in this class.
	 */
	private Long courseId;
	private Integer type;
	private String vediopath;
	private String thumbnails;
	private String tag;
	private Long length;
	private Long price;
	/**
	 * pv and hotlevel are boxed and stay null until set, so arithmetic on them needs a null check
	 * first.
	 */
	private Long pv;
	private Integer hotlevel;
	/**
	 * createUserId and createUserName are both stored; nothing here keeps the name in step with
	 * the id.
	 */
	private Long createUserId;
	private String createUserName;
	/**
	 * An Integer flag rather than a boolean; it is null when unset, so compare it with equals
	 * after a null check.
	 */
	private Integer isDelete;
	private Date gmtCreate;
	private Date gmtModified;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getVediopath() {
		return vediopath;
	}

	public void setVediopath(String vediopath) {
		this.vediopath = vediopath;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public Long getPv() {
		return pv;
	}

	public void setPv(Long pv) {
		this.pv = pv;
	}

	public Integer getHotlevel() {
		return hotlevel;
	}

	public void setHotlevel(Integer hotlevel) {
		this.hotlevel = hotlevel;
	}

	public Long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(Long createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
}
