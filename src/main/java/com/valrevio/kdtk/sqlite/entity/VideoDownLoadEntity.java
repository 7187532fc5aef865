package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * Progress of one download thread of a video: id is the video's id, threadid the thread's number
 * and downlength the bytes that thread has written. The rows go once the video is complete.
 */
@TableEntity(tableName="video_down_load")
public class VideoDownLoadEntity implements ITableEntity {

	@TableColumn(isPrimaryKey=true)
	private Long dbid;

	@TableColumn
	private Long id;

	@TableColumn
	private Integer threadid;

	@TableColumn
	private Integer downlength;

	public VideoDownLoadEntity() {
	}

	/**
	 * The primary key is the logic id: a new thread row has none yet, so saving it inserts.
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

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getThreadid() {
		return threadid;
	}

	public void setThreadid(Integer threadid) {
		this.threadid = threadid;
	}

	public Integer getDownlength() {
		return downlength;
	}

	public void setDownlength(Integer downlength) {
		this.downlength = downlength;
	}
}
