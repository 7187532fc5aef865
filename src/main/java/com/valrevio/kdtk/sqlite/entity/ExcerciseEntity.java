package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * One sitting of an exam paper by a user. While it runs id is null; finishing it stores the
 * server's exercise id there, together with the submit time and the number of right answers.
 * unDoneNums counts the items not answered yet. Times are epoch milliseconds.
 */
@TableEntity(tableName="excercise")
public class ExcerciseEntity implements ITableEntity {

	@TableColumn(isPrimaryKey=true)
	private Long dbid;

	/** server exercise id, set when the exercise is finished */
	@TableColumn
	private Long id;

	@TableColumn
	private Long paperId;

	@TableColumn
	private Long userId;

	@TableColumn
	private Long courseId;

	@TableColumn
	private String title;

	/** exercise type, as UserExcerciseDTO's excerType */
	@TableColumn
	private Integer excerType;

	/** paper type, as PaperEntity's paperType */
	@TableColumn
	private Integer paperType;

	@TableColumn
	private Long startTime;

	@TableColumn
	private Long submitTime;

	/** number of items on the paper */
	@TableColumn
	private Long totalNum;

	/** items not answered yet */
	@TableColumn
	private Long unDoneNums;

	@TableColumn
	private Long rightNum;

	/** answering time so far */
	@TableColumn
	private Long useTime;

	public ExcerciseEntity() {
	}

	/**
	 * The server exercise id is the logic id; it stays null until the exercise is finished.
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

	public Long getPaperId() {
		return paperId;
	}

	public void setPaperId(Long paperId) {
		this.paperId = paperId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getExcerType() {
		return excerType;
	}

	public void setExcerType(Integer excerType) {
		this.excerType = excerType;
	}

	public Integer getPaperType() {
		return paperType;
	}

	public void setPaperType(Integer paperType) {
		this.paperType = paperType;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Long submitTime) {
		this.submitTime = submitTime;
	}

	public Long getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(Long totalNum) {
		this.totalNum = totalNum;
	}

	public Long getUnDoneNums() {
		return unDoneNums;
	}

	public void setUnDoneNums(Long unDoneNums) {
		this.unDoneNums = unDoneNums;
	}

	public Long getRightNum() {
		return rightNum;
	}

	public void setRightNum(Long rightNum) {
		this.rightNum = rightNum;
	}

	public Long getUseTime() {
		return useTime;
	}

	public void setUseTime(Long useTime) {
		this.useTime = useTime;
	}
}
