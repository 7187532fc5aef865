package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.kdtk.offline.OfflineDownloadItem;

import java.io.Serializable;
import java.util.List;

/**
 * A video queued for offline viewing, keyed by its url. Videos are shown in groups (group name
 * and id). state 5 means the download is complete; progress and totalSize are bytes. Times are
 * epoch milliseconds.
 */
@TableEntity(tableName="offline_video")
public class OfflineVideoEntity implements ITableEntity, OfflineDownloadItem, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected type of a video stored without one.
	 */
	public static final Integer TYPE_PROTECTED_DEFAULT = 0;

	@TableColumn(isPrimaryKey=true)
	private Long dbid;

	@TableColumn
	private String url;

	@TableColumn
	private String groupName;

	@TableColumn
	private Long groupId;

	@TableColumn
	private Integer state;

	@TableColumn
	private Long progress;

	@TableColumn
	private Long totalSize;

	@TableColumn
	private Integer protectedType;

	@TableColumn
	private Long gmtCreate;

	@TableColumn
	private Long gmtModified;

	public OfflineVideoEntity() {
	}

	/**
	 * The primary key is the logic id; rows are otherwise found by url.
	 */
	@Override
	public Long getLogicId() {
		return dbid;
	}

	@Override
	public String getLogicIdColmun() {
		return "dbid";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	public Long getDbid() {
		return dbid;
	}

	public void setDbid(Long dbid) {
		this.dbid = dbid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getProgress() {
		return progress;
	}

	public void setProgress(Long progress) {
		this.progress = progress;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public Integer getProtectedType() {
		return protectedType;
	}

	public void setProtectedType(Integer protectedType) {
		this.protectedType = protectedType;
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
}
