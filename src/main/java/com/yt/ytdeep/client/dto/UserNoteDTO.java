/*
 * Describes one user note as a bean: what it is attached to (targetType and targetId, plus book,
 * page, section, course and channel fields), its content in text, images, audio and tags, its
 * counters, and its status and times. Deleted notes are marked by status rather than removed,
 * which lets a sync batch still carry them. Nothing here checks that the fields agree with one
 * another, for example that bookId is set for a book note.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A user note on a book page or a video (targetType, targetId), with its text, images, audio
 * and tags (joined with ",").
 */
public class UserNoteDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * targetType holds one of these two codes; targetId then names the book or video the note
	 * belongs to.
	 */
	public static final Integer USERNOTE_TARGETTYPE_BOOK = 1; // 图书笔记
	public static final Integer USERNOTE_TARGETTYPE_VIDEO = 2; // 视频笔记

	/**
	 * Deletion is a status of -1, not a removal, so readers of a note list must test status before
	 * showing a note.
	 */
	public static final Integer USERNOTE_STATUS_NORMAL = 1; // 正常
	public static final Integer USERNOTE_STATUS_DELETED = -1; // 已删除

	private Long id;
	/**
	 * audios, audiotimes, imgs and tags are each kept as one string; this class does not split
	 * them or check that audios and audiotimes hold matching counts.
	 */
	private String audios;
	private String audiotimes;
	private Long bookId;
	private Long channelId;
	private Long courseId;
	private String courseName;
	/**
	 * downvote, replyCount, upvote and viewCount are boxed Integers that start as null, not zero,
	 * so code that adds to them must handle null first.
	 */
	private Integer downvote;
	private String fragement;
	/**
	 * gmtCreate and gmtModified are set from outside; the class does not update gmtModified when
	 * other fields change.
	 */
	private Date gmtCreate;
	private Date gmtModified;
	private String imgs;
	private Integer pageNo;
	private Integer replyCount;
	private Long sectionId;
	private Integer status;
	private String tags;
	private Long targetId;
	private Integer targetType;
	/**
	 * The note's plain text body; images, audio and tags are carried in their own fields beside
	 * it.
	 */
	private String txtcontent;
	private Integer upvote;
	private Long userId;
	private String userName;
	private Integer viewCount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAudios() {
		return audios;
	}

	public void setAudios(String audios) {
		this.audios = audios;
	}

	public String getAudiotimes() {
		return audiotimes;
	}

	public void setAudiotimes(String audiotimes) {
		this.audiotimes = audiotimes;
	}

	public Long getBookId() {
		return bookId;
	}

	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public Integer getDownvote() {
		return downvote;
	}

	public void setDownvote(Integer downvote) {
		this.downvote = downvote;
	}

	public String getFragement() {
		return fragement;
	}

	public void setFragement(String fragement) {
		this.fragement = fragement;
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

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}

	public Long getSectionId() {
		return sectionId;
	}

	public void setSectionId(Long sectionId) {
		this.sectionId = sectionId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public Integer getTargetType() {
		return targetType;
	}

	public void setTargetType(Integer targetType) {
		this.targetType = targetType;
	}

	public String getTxtcontent() {
		return txtcontent;
	}

	public void setTxtcontent(String txtcontent) {
		this.txtcontent = txtcontent;
	}

	public Integer getUpvote() {
		return upvote;
	}

	public void setUpvote(Integer upvote) {
		this.upvote = upvote;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getViewCount() {
		return viewCount;
	}

	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}
}
