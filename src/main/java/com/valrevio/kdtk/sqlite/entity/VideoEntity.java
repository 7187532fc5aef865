/*
 * Holds a course video's server fields together with its local download state in the "video"
 * table. getLogicId hands the framework the server id rather than the local dbid, and
 * getLogicIdColmun names the matching column. The two status constants mark where the download
 * stands. currentLen and totalLen hold the progress in bytes, and localVediopath holds the file
 * being written. The class has no logic of its own beyond these key methods; DAOs and callers fill
 * it through the setters.
 */
package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * A course video kept for offline viewing: the server's video fields plus the local file, the
 * download progress and the download status.
 */
@TableEntity(tableName="video")
public class VideoEntity implements ITableEntity {

	/**
	 * Values for status.
	 */
	public static final Integer STATUS_DOWN_ING = 1;
	/**
	 * Both constants are Integer objects, so compare status with equals rather than ==. A row
	 * whose status is null matches neither constant.
	 */
	public static final Integer STATUS_DOWN_COMPLATE = 2;

	/**
	 * This is the local primary key only; rows are matched by the id field instead, as getLogicId
	 * shows.
	 */
	@TableColumn(isPrimaryKey=true)
	private Long dbid;

	/** the video's server id, the logic id */
	@TableColumn
	private Long id;

	@TableColumn
	private Long courseId;

	@TableColumn
	private Long createUserId;

	@TableColumn
	private String createUserName;

	@TableColumn
	private String title;

	@TableColumn
	private String description;

	@TableColumn
	private String tag;

	@TableColumn
	private String thumbnails;

	@TableColumn
	private Integer type;

	@TableColumn
	private Integer hotlevel;

	@TableColumn
	private Long length;

	@TableColumn
	private Long price;

	@TableColumn
	private Long pv;

	@TableColumn
	private Integer isDelete;

	/** remote address of the video */
	@TableColumn
	private String vediopath;

	/** local file the download writes */
	@TableColumn
	private String localVediopath;

	/** bytes downloaded so far */
	@TableColumn
	private Integer currentLen;

	/** size of the whole file in bytes */
	@TableColumn
	private Integer totalLen;

	/** STATUS_DOWN_ING or STATUS_DOWN_COMPLATE */
	@TableColumn
	private Integer status;

	/** epoch milliseconds */
	@TableColumn
	private Long gmtCreate;

	/** epoch milliseconds */
	@TableColumn
	private Long gmtModified;

	/**
	 * Every field starts null, including status and both lengths, until a DAO or the setters fill
	 * it.
	 */
	public VideoEntity() {
	}

	/**
	 * The server id is the logic id, so storing a video again updates its row.
	 */
	@Override
	public Long getLogicId() {
		// This stays null until setId is called, so a video without a server id has no logic id.
		return id;
	}

	@Override
	public String getLogicIdColmun() {
		// The column named here must belong to the field that getLogicId returns; changing one
		// without the other makes the two disagree.
		return "id";
	}

	@Override
	public List<String> upgradeSchemas() {
		// No upgrade statements are supplied for this table.
		return null;
	}

	public Long getDbid() {
		return dbid;
	}

	public void setDbid(Long dbid) {
		this.dbid = dbid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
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

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getHotlevel() {
		return hotlevel;
	}

	public void setHotlevel(Integer hotlevel) {
		this.hotlevel = hotlevel;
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

	public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public String getVediopath() {
		return vediopath;
	}

	public void setVediopath(String vediopath) {
		this.vediopath = vediopath;
	}

	public String getLocalVediopath() {
		return localVediopath;
	}

	public void setLocalVediopath(String localVediopath) {
		this.localVediopath = localVediopath;
	}

	public Integer getCurrentLen() {
		return currentLen;
	}

	/**
	 * Integer limits both lengths to Integer.MAX_VALUE bytes, about 2 GiB. For example, a
	 * currentLen of 512 against a totalLen of 2048 is a quarter done.
	 */
	public void setCurrentLen(Integer currentLen) {
		this.currentLen = currentLen;
	}

	public Integer getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(Integer totalLen) {
		this.totalLen = totalLen;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Any Integer is accepted here, not only the two status constants.
	 */
	public void setStatus(Integer status) {
		this.status = status;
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

	/**
	 * VideoDAO's queryByPage lists the most recently modified videos first, so this value decides
	 * a video's place on those pages.
	 */
	public void setGmtModified(Long gmtModified) {
		this.gmtModified = gmtModified;
	}
}
