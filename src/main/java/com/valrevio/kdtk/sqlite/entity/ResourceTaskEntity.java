package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * The download task of one resource file, shared by every user who downloads that resource:
 * where the file goes, how much of it is written and the task's status.
 */
@TableEntity(tableName="resource_task")
public class ResourceTaskEntity implements ITableEntity {

	/**
	 * Values for status. The download migration in ZzmApplication also writes 2 (waiting) and
	 * 3 (paused).
	 */
	public static final Integer STATUS_COMPLETE = 1;
	public static final Integer STATUS_DOWNLOAD = 5;

	@TableColumn(isPrimaryKey=true)
	private Long id;

	@TableColumn
	private Long resId;

	@TableColumn
	private Long sectionId;

	@TableColumn
	private String localPath;

	@TableColumn
	private Long downLength;

	@TableColumn
	private Long totalLength;

	@TableColumn
	private Integer status;

	public ResourceTaskEntity() {
	}

	/**
	 * The primary key is the logic id.
	 */
	@Override
	public Long getLogicId() {
		return id;
	}

	@Override
	public String getLogicIdColmun() {
		return "id";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public Long getSectionId() {
		return sectionId;
	}

	public void setSectionId(Long sectionId) {
		this.sectionId = sectionId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Long getDownLength() {
		return downLength;
	}

	public void setDownLength(Long downLength) {
		this.downLength = downLength;
	}

	public Long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(Long totalLength) {
		this.totalLength = totalLength;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
