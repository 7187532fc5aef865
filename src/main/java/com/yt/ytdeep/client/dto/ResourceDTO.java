/*
 * Describes a single resource with what is needed to list it, guard it and count its use. type
 * picks one of the RESOURCE_TYPE_* codes, where 1 to 5 are file kinds and 11 and up mark intros,
 * audit items, modules, QR codes and virtual books or classes. Each id that is handed out has a
 * signed twin, id with idSign and crId with crIdSign. Every field is plain state with a direct
 * getter and setter; nothing validates or derives a value.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A resource of a book or lesson (video, audio, document, ...). type takes the RESOURCE_TYPE_*
 * values; mediaType says how a video is served; times is the play length in seconds and length
 * the file size in bytes. idSign is the signed id the server checks when the resource is played.
 */
public class ResourceDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The codes are boxed Integers, so test with RESOURCE_TYPE_VIDEO.equals(type); it returns
	 * false for a null type where == or unboxing would mislead or throw.
	 */
	public static final Integer RESOURCE_TYPE_VIDEO = 1; // 视频
	public static final Integer RESOURCE_TYPE_SOUND = 2; // 音频
	public static final Integer RESOURCE_TYPE_PDF = 3; // 文档
	public static final Integer RESOURCE_TYPE_ZIP = 4; // 压缩包
	public static final Integer RESOURCE_TYPE_BOOK_CLICK_READ = 5; // 图书点读
	/**
	 * Points at the very same Integer object as RESOURCE_TYPE_BOOK_CLICK_READ, so either name
	 * matches type 5.
	 */
	public static final Integer RESOURCE_TYPE_BOOK_CLICKREAD = RESOURCE_TYPE_BOOK_CLICK_READ; // 图书点读(同上)
	public static final Integer RESOURCE_TYPE_BOOK_INTRO = 11; // 图书介绍
	public static final Integer RESOURCE_TYPE_CLASSROOM_INTRO = 12; // 课堂介绍
	public static final Integer RESOURCE_TYPE_TEACHER_AUDIT = 13; // 教师审核资源
	public static final Integer RESOURCE_TYPE_MODULE = 14; // 模块
	public static final Integer RESOURCE_TYPE_BOOK_QRCODE = 21; // 图书二维码
	public static final Integer RESOURCE_TYPE_VIRTUAL_BOOK = 22; // 虚拟图书
	public static final Integer RESOURCE_TYPE_VIRTUAL_CLASSES = 23; // 虚拟课堂
	/**
	 * A mediaType value, not a type value, so sharing 2 with RESOURCE_TYPE_SOUND causes no clash.
	 */
	public static final Integer RESOURCE_MEDIA_TYPE_M3U8 = 2; // m3u8 分段视频

	private Long id;
	/**
	 * The sign is not recomputed here, so whenever id changes, idSign has to be set anew to match
	 * it.
	 */
	private String idSign;
	private String attachment;
	private String attachmentName;
	private Integer authType;
	private String authVal;
	private Long bookId;
	/**
	 * Boxed Booleans that start null; Boolean.TRUE.equals(canDown) reads null as false without the
	 * NullPointerException that unboxing would throw.
	 */
	private Boolean canDown;
	private Boolean canShare;
	private String content;
	private Long crId;
	/**
	 * crIdSign pairs with crId the same way idSign pairs with id and needs resetting when crId
	 * changes.
	 */
	private String crIdSign;
	private Long createUser;
	private String description;
	private Long dirId;
	private String downUrl;
	private Long fkId;
	private Integer flag;
	/**
	 * Both Dates are mutable and handed out by reference, so editing a returned Date changes this
	 * resource.
	 */
	private Date gmtCreate;
	private Date gmtModified;
	/**
	 * isDelete is an Integer, not a Boolean, and no codes for it are declared here.
	 */
	private Integer isDelete;
	/**
	 * Size in bytes, so a 5 MB file holds 5 * 1024 * 1024 = 5242880.
	 */
	private Long length;
	private Integer mediaType;
	/**
	 * pcrName is stored beside pcrId, not looked up from it, so set both together.
	 */
	private Long pcrId;
	private String pcrName;
	/**
	 * pv here and viewCount and userViewCount below are separate counters; nothing keeps them in
	 * step, and pv is a Long while the other two are Integers.
	 */
	private Long pv;
	private Integer status;
	private String tags;
	private String thumbnails;
	/**
	 * Seconds of play, so 125 shows as 2:05, from 125 / 60 = 2 and 125 % 60 = 5.
	 */
	private Long times;
	private String title;
	private Integer type;
	private Integer userViewCount;
	private Integer viewCount;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIdSign() {
		return idSign;
	}

	public void setIdSign(String idSign) {
		this.idSign = idSign;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	public String getAuthVal() {
		return authVal;
	}

	public void setAuthVal(String authVal) {
		this.authVal = authVal;
	}

	public Long getBookId() {
		return bookId;
	}

	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}

	public Boolean getCanDown() {
		return canDown;
	}

	public void setCanDown(Boolean canDown) {
		this.canDown = canDown;
	}

	public Boolean getCanShare() {
		return canShare;
	}

	public void setCanShare(Boolean canShare) {
		this.canShare = canShare;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCrId() {
		return crId;
	}

	public void setCrId(Long crId) {
		this.crId = crId;
	}

	public String getCrIdSign() {
		return crIdSign;
	}

	public void setCrIdSign(String crIdSign) {
		this.crIdSign = crIdSign;
	}

	public Long getCreateUser() {
		return createUser;
	}

	public void setCreateUser(Long createUser) {
		this.createUser = createUser;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getDirId() {
		return dirId;
	}

	public void setDirId(Long dirId) {
		this.dirId = dirId;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public Long getFkId() {
		return fkId;
	}

	public void setFkId(Long fkId) {
		this.fkId = fkId;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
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

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public Integer getMediaType() {
		return mediaType;
	}

	public void setMediaType(Integer mediaType) {
		this.mediaType = mediaType;
	}

	public Long getPcrId() {
		return pcrId;
	}

	public void setPcrId(Long pcrId) {
		this.pcrId = pcrId;
	}

	public String getPcrName() {
		return pcrName;
	}

	public void setPcrName(String pcrName) {
		this.pcrName = pcrName;
	}

	public Long getPv() {
		return pv;
	}

	public void setPv(Long pv) {
		this.pv = pv;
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

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public Long getTimes() {
		return times;
	}

	public void setTimes(Long times) {
		this.times = times;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getUserViewCount() {
		return userViewCount;
	}

	public void setUserViewCount(Integer userViewCount) {
		this.userViewCount = userViewCount;
	}

	public Integer getViewCount() {
		return viewCount;
	}

	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}
}
