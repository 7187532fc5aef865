/*
 * Stores a user suggestion entry as an ORMLite row keyed by the DTO's id. It also keeps image size
 * and upload progress in plain fields that are not columns. The DTO constructor copies every
 * persisted field from a UserSuggestionDTO: it renames id to suggestionId and converId to
 * conversationId, and turns the creation Date into epoch milliseconds. ORMLite uses the
 * no-argument constructor when it reads rows back, so after a load only the annotated fields are
 * filled.
 */
package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

@DatabaseTable(tableName = "UserSuggestion")
public class UserSuggestion {

	@DatabaseField
	private Integer contentType;
	@DatabaseField
	private Integer type;
	@DatabaseField
	private Integer entityType;
	@DatabaseField
	private Long userId;
	/**
	 * The key comes from the DTO rather than being generated, so two suggestions with the same id
	 * map to the same row.
	 */
	@DatabaseField(id = true)
	private Long suggestionId;
	/**
	 * imageWidth, imageHeight, uploadProgress and uploadState have no DatabaseField, so they are
	 * never stored and the DTO constructor does not set them.
	 */
	private int imageWidth;
	private int imageHeight;
	private int uploadProgress;
	/**
	 * This initializer runs in both constructors, so a suggestion built from a DTO or reloaded
	 * from the table starts with uploadState 1.
	 */
	private int uploadState = 1; // 上传状态，默认为1
	@DatabaseField
	private String content;
	@DatabaseField
	private String userNick;
	@DatabaseField
	private Long conversationId;
	@DatabaseField
	private Long bookId;
	@DatabaseField
	private Long crId;
	@DatabaseField
	private Integer reply;
	@DatabaseField
	private Long replyUid;
	@DatabaseField
	private String replyUname;
	@DatabaseField
	private Long resId;
	@DatabaseField
	private String contact;
	@DatabaseField
	private String extendInfo;
	@DatabaseField
	private Long createTime;

	/**
	 * ORMLite needs this constructor to create rows; it leaves every column field null.
	 */
	public UserSuggestion() {

	}

	/**
	 * 用UserSuggestionDTO对象实例化UserSuggestion对象
	 * 
	 * @param suggestionDTO
	 */
	public UserSuggestion(UserSuggestionDTO suggestionDTO) {
		// Values go through the setters, so any logic added to a setter also applies when building
		// from a DTO.
		setContentType(suggestionDTO.getContentType());
		setContent(suggestionDTO.getContent());
		setUserNick(suggestionDTO.getUserNick());
		setSuggestionId(suggestionDTO.getId());
		setUserId(suggestionDTO.getUserId());
		setType(suggestionDTO.getType());
		setBookId(suggestionDTO.getBookId());
		setConversationId(suggestionDTO.getConverId());
		// gmtCreate must be non-null, because a null Date throws NullPointerException here. For
		// example, a DTO created at epoch 1000 ms yields createTime 1000.
		setCreateTime(suggestionDTO.getGmtCreate().getTime());
		setCrId(suggestionDTO.getCrId());
		setReply(suggestionDTO.getReply());
		setReplyUid(suggestionDTO.getReplyUid());
		setReplyUname(suggestionDTO.getReplyUname());
		setResId(suggestionDTO.getResId());
		setContact(suggestionDTO.getContact());
		setExtendInfo(suggestionDTO.getExtendInfo());
		setEntityType(suggestionDTO.getEntityType());
	}

	public Integer getEntityType() {
		return entityType;
	}

	public void setEntityType(Integer entityType) {
		this.entityType = entityType;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public Long getSuggestionId() {
		return suggestionId;
	}

	public void setSuggestionId(Long suggestionId) {
		this.suggestionId = suggestionId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getConversationId() {
		return conversationId;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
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

}
