/*
 * Carries one message of a feedback conversation as a bean: the conversation id, the
 * conversation's user, its type and content, which side wrote it, the replier's id and name, and
 * the book, resource or crId it concerns. Codes are plain Integers defined by the constants below,
 * and the class checks none of them. The ROLE constants are not stored in any field here; they
 * describe the side a screen is opened for.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * One message of a feedback conversation (converId) between a user and customer service. reply
 * says which side wrote it; role is the side the screen is opened for.
 */
public class UserSuggestionDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * contentType says how to read content: 1 for text, 2 for an image.
	 */
	public static final Integer USERSUGGESTION_CONTENTTYPE_TEXT = 1; // 文本
	public static final Integer USERSUGGESTION_CONTENTTYPE_IMG = 2; // 图片
	/**
	 * entityType says whether the message concerns a book or a lesson; bookId, resId and crId hold
	 * the related ids, and the class does not tie any of them to entityType.
	 */
	public static final Integer USERSUGGESTION_ENTITY_TYPE_BOOK = 1; // 图书
	public static final Integer USERSUGGESTION_ENTITY_TYPE_LESSON = 2; // 课程
	/**
	 * reply records who wrote the message: 0 the user, 1 customer service.
	 */
	public static final Integer USERSUGGESTION_REPLY_USERSEND = 0; // 用户发送
	public static final Integer USERSUGGESTION_REPLY_CSREPLY = 1; // 客服回复
	/**
	 * The number 1 means a customer service reply in reply but a user in role, so never compare
	 * reply with the ROLE constants.
	 */
	public static final Integer USERSUGGESTION_ROLE_USER = 1; // 用户
	public static final Integer USERSUGGESTION_ROLE_CSUSER = 2; // 客服
	/**
	 * The only type code defined here.
	 */
	public static final Integer USERSUGGESTION_TYPE_MSG = 1; // 消息

	private Long id;
	private Long converId;
	private Long userId;
	private String userNick;
	private Integer type;
	private Integer contentType;
	private String content;
	private Integer reply;
	/**
	 * replyUid and replyUname are kept apart from userId and userNick; nothing fills one pair from
	 * the other.
	 */
	private Long replyUid;
	private String replyUname;
	private Long bookId;
	private Long resId;
	private Long crId;
	private Integer entityType;
	private String contact;
	private String extendInfo;
	private Date gmtCreate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getConverId() {
		return converId;
	}

	public void setConverId(Long converId) {
		this.converId = converId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getReply() {
		return reply;
	}

	public void setReply(Integer reply) {
		this.reply = reply;
	}

	public Long getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(Long replyUid) {
		this.replyUid = replyUid;
	}

	public String getReplyUname() {
		return replyUname;
	}

	public void setReplyUname(String replyUname) {
		this.replyUname = replyUname;
	}

	public Long getBookId() {
		return bookId;
	}

	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public Long getCrId() {
		return crId;
	}

	public void setCrId(Long crId) {
		this.crId = crId;
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(Integer entityType) {
		this.entityType = entityType;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
}
