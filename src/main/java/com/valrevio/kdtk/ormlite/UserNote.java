/*
 * Maps a user note in both directions between its ORMLite row in the user_note table and a
 * UserNoteDTO. Each row has its own generated localId, while id holds the identifier carried by
 * the DTO. Timestamps are kept here as epoch milliseconds and become Date objects only in the DTO.
 * Tags are a list here but a single comma-joined string in the DTO, converted by joinTags and
 * splitTags. Neither converter copies localId, syncStatus, syncCount or syncTime.
 */
package com.valrevio.kdtk.ormlite;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.base.tool.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The tags list has no DatabaseField, so it lives only in memory and in Java serialization. It is
 * null again whenever a row is reloaded from the table.
 */
@DatabaseTable(tableName = "user_note")
public class UserNote implements Serializable {
	/**
	 * ORMLite assigns this key on insert, so it is null on a freshly built note, including every
	 * note returned by fromUserNoteDto.
	 */
	@DatabaseField(columnName = "local_id", generatedId = true)
	private Long localId;
	/**
	 * Separate from localId and not a key column here; it is the id carried to and from
	 * UserNoteDTO.
	 */
	@DatabaseField
	private Long id;
	@DatabaseField(columnName = "user_id")
	private Long userId;
	@DatabaseField(columnName = "user_name")
	private String userName;
	@DatabaseField(columnName = "course_id")
	private Long courseId;
	@DatabaseField(columnName = "course_name")
	private String courseName;
	@DatabaseField(columnName = "channel_id")
	private Long channelId;
	@DatabaseField(columnName = "target_id")
	private Long targetId;
	@DatabaseField(columnName = "target_type")
	private Integer targetType;
	@DatabaseField(columnName = "txtcontent")
	private String txtcontent;
	/** 音频 */
	@DatabaseField
	private String audios;
	/** 图片 */
	@DatabaseField
	private String imgs;
	/** 笔记状态 */
	@DatabaseField
	private Integer status;
	@DatabaseField(columnName = "reply_count")
	private Integer replyCount;
	@DatabaseField(columnName = "view_count")
	private Integer viewCount;
	@DatabaseField(columnName = "up_vote")
	private Integer upvote;
	@DatabaseField(columnName = "down_vote")
	private Integer downvote;

	/** 音频时长 */
	@DatabaseField(columnName = "audio_times")
	private String audiotimes;
	/** 划词片段 */
	@DatabaseField
	private String fragement;
	/** 同步状态 */
	@DatabaseField(columnName = "sync_status")
	private int syncStatus;

	@DatabaseField(columnName = "book_id")
	private Long bookId;

	@DatabaseField(columnName = "section_id")
	private Long sectionId;

	@DatabaseField(columnName = "page_no")
	private Integer pageNo;

	/**
	 * 笔记在云的创建时间long值
	 */
	@DatabaseField(columnName = "gmt_create")
	private Long gmtCreate;

	/**
	 * 笔记在云端修改时间long值
	 */
	@DatabaseField(columnName = "gmt_modified")
	private Long gmtModified;

	/**
	 * 同步重试次数
	 */
	@DatabaseField(columnName = "sync_count")
	private Integer syncCount;

	/**
	 * 同步重试的时间
	 */
	@DatabaseField(columnName = "sync_time")
	private Long syncTime;

	/**
	 * Tag passed to Logger.d in fromUserNoteDto.
	 */
	private static final String LOG_TAG = "UserNote";

	public static final int FLAG_ON = 1;

	public static final int FLAG_OFF = 0;

	/**
	 * <br/>
	 * 标签分隔符
	 */
	public static final String TAG_SEPARATOR = ",";

	/** 标签，不存入数据库 */
	private List<String> tags;

	/**
	 * No-argument constructor that ORMLite needs to create instances when it reads rows.
	 */
	public UserNote() {
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localid) {
		this.localId = localid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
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

	public String getAudios() {
		return audios;
	}

	public void setAudios(String audios) {
		this.audios = audios;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}

	public Integer getViewCount() {
		return viewCount;
	}

	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}

	public Integer getUpvote() {
		return upvote;
	}

	public void setUpvote(Integer upvote) {
		this.upvote = upvote;
	}

	public Integer getDownvote() {
		return downvote;
	}

	public void setDownvote(Integer downvote) {
		this.downvote = downvote;
	}

	public String getAudiotimes() {
		return audiotimes;
	}

	public void setAudiotimes(String audiotimes) {
		this.audiotimes = audiotimes;
	}

	public String getFragement() {
		return fragement;
	}

	public void setFragement(String fragement) {
		this.fragement = fragement;
	}

	public int getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public Long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Long getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Long gmtModified) {
		this.gmtModified = gmtModified;
	}

	public Integer getSyncCount() {
		return syncCount;
	}

	public void setSyncCount(Integer syncCount) {
		this.syncCount = syncCount;
	}

	public Long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Long syncTime) {
		this.syncTime = syncTime;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Long getBookId() {
		return bookId;
	}

	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}

	public Long getSectionId() {
		return sectionId;
	}

	public void setSectionId(Long sectionId) {
		this.sectionId = sectionId;
	}

	@Override
	public String toString() {
		// Prints only identifiers, images, status, timestamps, sync status and tags, not the text
		// or the counts.
		return "UserNote{" + "localId=" + localId + ", id=" + id + ", userId=" + userId +
				", imgs='" + imgs + '\'' + ", status=" + status + ", gmtCreate=" + gmtCreate +
				", gmtModified=" + gmtModified + ", syncStatus=" + syncStatus + ", tags=" + tags +
				'}';
	}

	/**
	 * 将UserNote转换为DTO
	 * 
	 * @param userNote
	 * @return
	 */
	public static UserNoteDTO fromNote(UserNote userNote) {
		// Every value is read through the note's getters, so passing a null note throws
		// NullPointerException on the first call.
		UserNoteDTO userNoteDTO = new UserNoteDTO();
		userNoteDTO.setId(userNote.getId());
		userNoteDTO.setUserId(userNote.getUserId());
		userNoteDTO.setUserName(userNote.getUserName());
		userNoteDTO.setCourseId(userNote.getCourseId());
		userNoteDTO.setCourseName(userNote.getCourseName());
		userNoteDTO.setChannelId(userNote.getChannelId());
		userNoteDTO.setTargetId(userNote.getTargetId());
		userNoteDTO.setTargetType(userNote.getTargetType());
		userNoteDTO.setTxtcontent(userNote.getTxtcontent());
		userNoteDTO.setAudios(userNote.getAudios());
		userNoteDTO.setImgs(userNote.getImgs());
		userNoteDTO.setStatus(userNote.getStatus());
		userNoteDTO.setPageNo(userNote.getPageNo());
		// A null or empty tag list becomes "" in the DTO, not null.
		userNoteDTO.setTags(joinTags(userNote.getTags()));

		// A stored value such as 0 becomes new Date(0). A null timestamp leaves the DTO date unset
		// rather than creating a date.
		if (!(userNote.getGmtCreate() == null)) {
			userNoteDTO.setGmtCreate(new Date(userNote.getGmtCreate()));
		}
		if (!(userNote.getGmtModified() == null)) {
			userNoteDTO.setGmtModified(new Date(userNote.getGmtModified()));
		}

		userNoteDTO.setReplyCount(userNote.getReplyCount());
		userNoteDTO.setViewCount(userNote.getViewCount());
		userNoteDTO.setUpvote(userNote.getUpvote());
		userNoteDTO.setDownvote(userNote.getDownvote());
		userNoteDTO.setAudiotimes(userNote.getAudiotimes());
		userNoteDTO.setFragement(userNote.getFragement());
		userNoteDTO.setBookId(userNote.getBookId());
		userNoteDTO.setSectionId(userNote.getSectionId());
		return userNoteDTO;
	}

	/**
	 * 将dto转换为UserNote
	 * 
	 * @param dto
	 * @return
	 */
	public static UserNote fromUserNoteDto(UserNoteDTO dto) {
		// The result has a null localId and syncStatus 0, the int default, so it matches no
		// existing row until a localId is set on it.
		UserNote localNote = new UserNote();
		localNote.setId(dto.getId());
		localNote.setUserId(dto.getUserId());
		localNote.setUserName(dto.getUserName());
		localNote.setCourseId(dto.getCourseId());
		localNote.setCourseName(dto.getCourseName());
		localNote.setChannelId(dto.getChannelId());
		localNote.setTargetId(dto.getTargetId());
		localNote.setTargetType(dto.getTargetType());
		localNote.setTxtcontent(dto.getTxtcontent());
		localNote.setAudios(dto.getAudios());
		localNote.setImgs(dto.getImgs());
		localNote.setStatus(dto.getStatus());
		localNote.setPageNo(dto.getPageNo());
		// An empty or null tags string yields a null list, not an empty one, so a note sent with
		// no tags comes back with getTags() returning null.
		localNote.setTags(splitTags(dto.getTags()));

		if (!(dto.getGmtCreate() == null)) {
			// The Date is reduced to epoch milliseconds for storage. A null date leaves the Long
			// field null.
			localNote.setGmtCreate(dto.getGmtCreate().getTime());
		}
		if (!(dto.getGmtModified() == null)) {
			localNote.setGmtModified(dto.getGmtModified().getTime());
		}

		localNote.setReplyCount(dto.getReplyCount());
		localNote.setViewCount(dto.getViewCount());
		localNote.setUpvote(dto.getUpvote());
		localNote.setDownvote(dto.getDownvote());
		localNote.setAudiotimes(dto.getAudiotimes());
		localNote.setFragement(dto.getFragement());
		localNote.setBookId(dto.getBookId());
		localNote.setSectionId(dto.getSectionId());
		String log = "id:%d,bookId:%s,sectionId:%s";
		// Concatenating with "" turns a null bookId or sectionId into the text "null" for the %s
		// slots. A null id printed with %d also appears as "null".
		log = String.format(log, dto.getId(), "" + dto.getBookId(), "" + dto.getSectionId());
		Logger.d(LOG_TAG, log);
		return localNote;
	}

	/**
	 * <br>
	 * 将标签合并成一个以逗号分隔的字符串
	 * 
	 * @param tagList
	 * @return 以","(英文逗号)分隔的字符串
	 */
	private static String joinTags(List<String> tagList) {
		// Null and empty lists both give the empty string, which splitTags turns back into null
		// rather than an empty list.
		if (tagList == null || tagList.isEmpty()) {
			return "";
		}
		StringBuffer tagBuf = new StringBuffer();

		// Each tag is appended as is, with a separator only between items. ["a", "b", "c"] gives
		// "a,b,c", and a single tag gives just that tag.
		for (int i = 0; i < tagList.size(); i++) {
			tagBuf.append(tagList.get(i));
			if (i < tagList.size() - 1) {// 最后一项之后不拼接逗号
				tagBuf.append(TAG_SEPARATOR);
			}
		}
		return tagBuf.toString();
	}

	/**
	 * <br>
	 * 将输入字符串按照逗号分隔成字符串列表
	 * @param tags 以逗号分隔的字符串
	 * @return 标签列表
	 */
	private static List<String> splitTags(String tags) {
		// TextUtils.isEmpty treats both null and "" as empty.
		if (TextUtils.isEmpty(tags)) {
			return null;
		}
		// String.split treats the separator as a regular expression and drops trailing empty
		// strings, so "a,,b," gives ["a", "", "b"]. A tag that itself contains a comma comes back
		// as two tags.
		String[] tagArr = tags.split(TAG_SEPARATOR);

		List<String> tagList = new ArrayList<String>();
		for (String tag : tagArr) {
			tagList.add(tag);
		}
		return tagList;
	}

}
