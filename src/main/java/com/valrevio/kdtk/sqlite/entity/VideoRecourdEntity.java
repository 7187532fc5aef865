package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * Play record of a video list, one row per key: the serialized list that was playing and the
 * index to start from next time. Times are epoch milliseconds.
 */
@TableEntity(tableName="video_recourd")
public class VideoRecourdEntity implements ITableEntity {

	@TableColumn(isPrimaryKey=true)
	private Long dbid;

	@TableColumn(name="key_name")
	private String keyName;

	@TableColumn(name="video_list")
	private String videoList;

	@TableColumn(name="start_index")
	private Integer startIndex;

	@TableColumn(name="gmt_create")
	private Long gmtCreate;

	@TableColumn(name="gmt_modified")
	private Long gmtModified;

	public VideoRecourdEntity() {
	}

	/**
	 * The primary key is the logic id, so saving a record read back from the table updates its
	 * row.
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

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getVideoList() {
		return videoList;
	}

	public void setVideoList(String videoList) {
		this.videoList = videoList;
	}

	public Integer getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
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
