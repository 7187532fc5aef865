package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * The answer given to one item of a running exercise. excerciseDbId is the dbid of the
 * ExcerciseEntity row the answer belongs to.
 */
@TableEntity(tableName="selection")
public class SelectionEntity implements ITableEntity {

	@TableColumn(isPrimaryKey=true)
	private Long dbid;

	@TableColumn
	private Long excerciseDbId;

	@TableColumn
	private Long paperId;

	@TableColumn
	private Long itemId;

	@TableColumn
	private String answer;

	@TableColumn
	private Integer isRight;

	@TableColumn
	private Integer score;

	@TableColumn
	private Long useTime;

	public SelectionEntity() {
	}

	/**
	 * The primary key is the logic id; answers are otherwise found by item, paper and exercise.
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

	public Long getExcerciseDbId() {
		return excerciseDbId;
	}

	public void setExcerciseDbId(Long excerciseDbId) {
		this.excerciseDbId = excerciseDbId;
	}

	public Long getPaperId() {
		return paperId;
	}

	public void setPaperId(Long paperId) {
		this.paperId = paperId;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Integer getIsRight() {
		return isRight;
	}

	public void setIsRight(Integer isRight) {
		this.isRight = isRight;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Long getUseTime() {
		return useTime;
	}

	public void setUseTime(Long useTime) {
		this.useTime = useTime;
	}
}
