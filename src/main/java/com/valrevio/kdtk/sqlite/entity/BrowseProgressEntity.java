/*
 * Annotated mapping for the browse_progress table. Each instance records one user's browse
 * progress on a course, along with a browse type and a channel id, through plain getters and
 * setters. It has no query or persistence code of its own.
 */
package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

@TableEntity(tableName = "browse_progress")
public class BrowseProgressEntity implements ITableEntity {
	
	
	/**
	 * Returns the constant 0 for every instance; dbid is not read here.
	 */
	@Override
	public Long getLogicId() {
		return 0L;
	}

	@Override
	public String getLogicIdColmun() {
		return "id";
	}


	@Override
	public List<String> upgradeSchemas() {
		return null;
	}
	
	// 数据库主键
	@TableColumn(isPrimaryKey = true)
	private Long dbid;
	
	// 课程的Id
	@TableColumn(name="course_id")
	private Long courseId;
	
	// 浏览类型(APPEND\企业\个人的标记）
	@TableColumn(name="browse_type")
	private String browseType;
	
	// 频道id（企业\个人频道Id）
	@TableColumn(name="channel_id")
	private Long channelId;
	
	// 浏览进度
	@TableColumn(name="browse_progress")
	private Integer browseProgress;
	
	// 用户Id
	@TableColumn(name="user_id")
	private Long userId;

	/**
	 * dbid is the field marked as the primary key, and this getter and its setter are its only
	 * access.
	 */
	public Long getDbid() {
		return dbid;
	}

	public void setDbid(Long dbid) {
		this.dbid = dbid;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public String getBrowseType() {
		return browseType;
	}

	public void setBrowseType(String browseType) {
		this.browseType = browseType;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	/**
	 * The boxed getters here return null for any column that was never set.
	 */
	public Integer getBrowseProgress() {
		return browseProgress;
	}

	public void setBrowseProgress(Integer browseProgress) {
		this.browseProgress = browseProgress;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
}
