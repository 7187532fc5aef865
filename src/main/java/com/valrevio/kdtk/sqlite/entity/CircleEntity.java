/*
 * Maps one row of the circle table, which is a question or reply on a course, with vote, view and
 * reply counters. Its public COLUMN_ constants give the same column names as the @TableColumn
 * annotations, so they can be used in selections. The getters return boxed values, so any unset
 * field reads as null.
 */
package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.Date;
import java.util.List;

@TableEntity(tableName="circle", version=27)
public class CircleEntity implements ITableEntity {

	/**
	 * These are the values of the type field, where 1 is a question and 2 is a reply, as the
	 * comment on that field says.
	 */
	public final static int TYPE_QUESTION = 1;
	public final static int TYPE_COMMENT = 2;

	public static String TABLE = "circle";
	public static String COLUMN_ID = "_id";
	public static String COLUMN_DBID = "dbid";
	public static String COLUMN_CID = "cid";
	public static String COLUMN_TID = "tid";
	public static String COLUMN_TTYPE = "ttype";
	public static String COLUMN_RPID = "rpid";
	public static String COLUMN_TYPE = "type";
	public static String COLUMN_CONTENT = "content";
	public static String COLUMN_UPVOTE = "upVote";
	public static String COLUMN_DOWNVOTE = "downVote";
	public static String COLUMN_VIEWCNT = "viewCount";
	public static String COLUMN_REPLYCNT = "replyCount";
	public static String COLUMN_GMTCREATE = "gmtCreate";
	
	/**
	 * The primary key column is _id, which is separate from the dbid column held in dbId below.
	 */
	@TableColumn(isPrimaryKey=true, name="_id")
	private Long id;

	@Override
	public Long getLogicId() {
		return id;
	}

	@Override
	public String getLogicIdColmun() {
		return "_id";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}


	@TableColumn(name="dbid")
	private Long dbId;
	
	/**
	 * 课程id
	 */
	@TableColumn(name="cid")
	private Long courseId;
	
	/**
	 * 目标Id
	 */
	@TableColumn(name="tid")
	private Long targetId;
	
	/**
	 * 目标类型
	 */
	@TableColumn(name="ttype")
	private Integer targetType;
	
	/**
	 * 根父Id
	 */
	@TableColumn(name="rpid")
	private Long rootParentId;
	
	/**
	 * 目标类型 1：问题 2：回复
	 */
	@TableColumn(name="type")
	private Integer type;
	
	/**
	 * 内容
	 */
	@TableColumn(name="content")
	private String content;
	
	/**
	 * 顶 
	 */
	@TableColumn(name="upVote")
	private Integer upVote;
	
	/**
	 * 踩
	 */
	@TableColumn(name="downVote")
	private Integer downVote;
	
	/**
	 * 查看数 
	 */
	@TableColumn(name="viewCount")
	private Integer viewCount;
	
	/**
	 * 回复数
	 */
	@TableColumn(name="replyCount")
	private Integer replayCount;
	
	/**
	 * 创建时间
	 */
	@TableColumn(name="gmtCreate")
	private Date gmtCreate;
	
	/**
	 * dbId is stored in its own dbid column and does not take part in getLogicId.
	 */
	public Long getDbId() {
		return dbId;
	}

	public void setDbId(Long dbId) {
		this.dbId = dbId;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetid) {
		this.targetId = targetid;
	}

	

	public Integer getTargetType() {
		return targetType;
	}

	public void setTargetType(Integer targetType) {
		this.targetType = targetType;
	}

	public Long getRootParentId() {
		return rootParentId;
	}

	public void setRootParentId(Long rootParentId) {
		this.rootParentId = rootParentId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getUpVote() {
		return upVote;
	}

	public void setUpVote(Integer upVote) {
		this.upVote = upVote;
	}

	public Integer getDownVote() {
		return downVote;
	}

	public void setDownVote(Integer downVote) {
		this.downVote = downVote;
	}

	public Integer getViewCount() {
		return viewCount;
	}

	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * This getter and its setter use the replayCount field, which is stored in the column
	 * "replyCount" (COLUMN_REPLYCNT).
	 */
	public Integer getReplayCount() {
		return replayCount;
	}

	public void setReplayCount(Integer replayCount) {
		this.replayCount = replayCount;
	}

	/**
	 * This timestamp is a java.util.Date, while the other entities keep their times as Long
	 * values.
	 */
	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	
}
