/*
 * Keeps a user's local progress on an exam paper in SQLite through LocalDbManager: one exercise
 * record per paper and user, plus one selection record per answered item, linked to it by
 * excercise_db_id. Each method first finds the active exercise record using the same paper_id,
 * user_id and id-is-null conditions, and the answer methods use that record's dbid to scope
 * selections. startExercise must run before doneExamItem, cancelExamItem, updateSelection,
 * pauseExam or finishExcercise, because each of those returns false when no active record exists.
 * savePaper stores paper metadata separately, and getExerciseData joins it back in.
 */
package com.valrevio.kdtk.sqlite.dao;

import com.alibaba.fastjson.JSON;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.kdtk.exam.model.ExerciseDetail;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.valrevio.kdtk.sqlite.entity.PaperEntity;
import com.valrevio.kdtk.sqlite.entity.SelectionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SingleBean
public class ExamDAOImpl implements ExamDAO{

	@Override
	public boolean startExercise(Long paperId, String title, Integer excerType,
			Integer paperType, Long startTime, Long totalNum, Long courseId,
			Long userId) {
		// Builds a fresh attempt with unDoneNums equal to totalNum and useTime at zero, so
		// doneExamItem and cancelExamItem count down from, and back up to, the full item count.
		ExcerciseEntity entity = new ExcerciseEntity();
		entity.setCourseId(courseId);
		entity.setExcerType(excerType);
		entity.setPaperId(paperId);
		entity.setPaperType(paperType);
		entity.setStartTime(startTime);
		entity.setTitle(title);
		entity.setTotalNum(totalNum);
		entity.setUnDoneNums(totalNum);
		entity.setUserId(userId);
		entity.setUseTime(0L);
		boolean success;
		try {
			// The query names the active record for this paper and user as the target; a result of
			// -1 and any exception both become false.
			success = LocalDbManager.getInstance().saveOrUpdate(entity,
					new AndroidQuery(new WhereUnit("paper_id","" + paperId),new WhereUnit("user_id","" + userId),new WhereUnit("id", " is ", " null ")))
					.longValue() != -1;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override
	public boolean doneExamItem(Long paperId, Long itemId, Long useTime,
			String answers, int score,int isRight,Long userId) {
		boolean success ;
		
		// 答案为空
		if (StringUtil.isBlank(answers)) {
			// Returns before any database access, so a blank answer neither creates a selection
			// nor changes unDoneNums.
			success = false;
			return success;
		}
		
		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		
		// Without an active exercise there is no dbid to attach the selection to, so the answer is
		// refused.
		if (list == null || list.size() == 0) {
			success = false;
			return success;
		}
		
		SelectionEntity selectionEntity = new SelectionEntity();
		selectionEntity.setAnswer(answers);
		selectionEntity.setIsRight(isRight);
		selectionEntity.setItemId(itemId);
		selectionEntity.setPaperId(paperId);
		selectionEntity.setUseTime(useTime);
		selectionEntity.setScore(score);
		// The first matching exercise's dbid scopes the selection, so the same item answered in
		// another attempt of the paper gets its own record.
		selectionEntity.setExcerciseDbId(list.get(0).getDbid());
		try {
			//是否保存
			boolean isSave;
			//查询选择题记录
			AndroidQuery query = new AndroidQuery(new WhereUnit("item_id",itemId+""),new WhereUnit("paper_id",paperId + ""),new WhereUnit("excercise_db_id",list.get(0).getDbid() + ""));

			List<SelectionEntity> result = LocalDbManager.getInstance().querySingleTable(query, SelectionEntity.class);
			
			if (result == null || result.size() == 0) {
				isSave = true;
			} else {
				isSave = false;
			}
			
			// Only a first answer to an item decrements unDoneNums: with 10 undone, answering a
			// new item writes 9, while answering it again takes the else branch and leaves 9.
			if(isSave == true){
				List<ITableEntity> entitys = new ArrayList<ITableEntity>();
				entitys.add(selectionEntity);
				ExcerciseEntity excerciseEntity = new ExcerciseEntity();
				Long unDoneNums = list.get(0).getUnDoneNums();
				unDoneNums--;
				excerciseEntity.setUnDoneNums(unDoneNums);
				entitys.add(excerciseEntity);
				
				// The queries are added in the same order as the entities (selection first, then
				// exercise), so each entity sits at the same index as the query that targets it,
				// and both go through one saveOrUpdates call.
				List<AndroidQuery> querys = new ArrayList<AndroidQuery>();
				querys.add(new AndroidQuery(new WhereUnit("item_id",itemId+""),new WhereUnit("paper_id",paperId + ""),new WhereUnit("excercise_db_id",list.get(0).getDbid() + "")));
				querys.add(new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null ")));
				success = LocalDbManager.getInstance().saveOrUpdates(entitys, querys);
			}else{
				// An existing selection gets its answer, isRight, score and useTime overwritten
				// while the undone count stays as it is.
				success = LocalDbManager.getInstance().saveOrUpdate(selectionEntity,
						new AndroidQuery(new WhereUnit("item_id", itemId+""),new WhereUnit("paper_id",paperId + ""),new WhereUnit("excercise_db_id",list.get(0).getDbid() + ""))).longValue() != -1;

			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override
	public boolean cancelExamItem(Long paperId, Long itemId,Long userId) {
		boolean success = false;
		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		if (list==null||list.size()==0) {
			return success;
		}
		ExcerciseEntity excerciseEntity = new ExcerciseEntity();
		Long unDoneNums = list.get(0).getUnDoneNums();
		// Undoing an answer gives one item back, capped at totalNum: with total 10 and undone 10,
		// the value would become 11 and is held at 10.
		unDoneNums++;
		if (unDoneNums > list.get(0).getTotalNum()) {
			unDoneNums = list.get(0).getTotalNum();
		}
		AndroidQuery delSelectionQuery = new AndroidQuery(new WhereUnit("item_id",itemId+""),new WhereUnit("paper_id",paperId + ""),new WhereUnit("excercise_db_id",list.get(0).getDbid() + ""));
		// 删除选择题记录
		boolean delSuccess = LocalDbManager.getInstance().del(SelectionEntity.class, delSelectionQuery);
		
		// The count is written only after the delete succeeds, so a failed delete leaves
		// unDoneNums unchanged.
		if (!delSuccess) {
			return success;
		}
		excerciseEntity.setUnDoneNums(unDoneNums);

		// Reuses the lookup query, so the update targets the same active record that supplied
		// unDoneNums.
		AndroidQuery updateExcerciseQuery = excerciseQuery;

		try {
			success = LocalDbManager.getInstance().saveOrUpdate(excerciseEntity,updateExcerciseQuery).longValue() != -1;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override
	public boolean hasUnDoneExcercise(Long paperId,Long userId) {
		boolean success = false;
		// Returns true only when an active record exists for this paper and user; a null paperId
		// returns false without querying.
		if (paperId==null) {
			return success;
		}
		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> excercises = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		if(excercises!=null && excercises.size()!=0){
			success = true;
		}
		return success;
	}

	@Override
	public boolean deleteExcercise(Long paperId,Long userId) {
		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> excercises = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		if(excercises!=null && excercises.size()!=0){

			// Selections are deleted first, by paper and the exercise's dbid; if that fails, the
			// method returns false and the exercise record is kept.
			AndroidQuery delSelectionQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("excercise_db_id",excercises.get(0).getDbid() + ""));
			//1. 删除选择题记录
			boolean delResult = LocalDbManager.getInstance().del(SelectionEntity.class, delSelectionQuery);

			if (!delResult) {
				return false;
			}
			//2. 删除套卷记录
			AndroidQuery delexcerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));

			boolean success = LocalDbManager.getInstance().del(ExcerciseEntity.class,delexcerciseQuery);
			return success;
		}
		// With no active record there is nothing to delete, and this counts as success.
		return true;
	}

	@Override
	public boolean finishExcercise(Long paperId, Long excerciseId,
			Long submitTime, Long rightNum,Long userId) {
		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> excercises = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		if (excercises == null || excercises.size() ==0) {
			return false;
		}
		// Finishing writes excerciseId into id, sets submitTime and rightNum, and zeroes
		// unDoneNums; since every lookup here requires id to be null, storing a non-null id drops
		// the record out of the active-attempt queries.
		ExcerciseEntity entity = new ExcerciseEntity();
		entity.setId(excerciseId);
		entity.setSubmitTime(submitTime);
		entity.setRightNum(rightNum);
		entity.setUnDoneNums(0L);
		boolean success;
		try {
			success = LocalDbManager.getInstance().saveOrUpdate(entity,excerciseQuery).longValue() != -1;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override
	public ExerciseDetail getExerciseData(Long paperId,Long userId) {

		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> excercises = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		
		if (excercises == null || excercises.size() == 0) {
			return null;
		}
		
		ExcerciseEntity excercise = excercises.get(0);
		//获取试卷
		List<PaperEntity> paperList = LocalDbManager.getInstance().querySingleTable(new AndroidQuery(new WhereUnit("id",paperId + "")), PaperEntity.class);
		
		if (paperList == null || paperList.size() == 0) {
			return null;
		}
		
		PaperEntity paper = paperList.get(0);
		//获取试卷的选项
		List<SelectionEntity> selections = LocalDbManager.getInstance().querySingleTable(new AndroidQuery(new WhereUnit("paper_id", paperId+""),new WhereUnit("excercise_db_id", excercise.getDbid()+"")), SelectionEntity.class);
		
		// The selection list is set as the query returned it, with no null check.
		ExerciseDetail data = new ExerciseDetail();
		data.setExcercise(excercise);
		data.setPaper(paper);
		data.setSelections(selections);
		return data;
	}

	@Override
	public boolean pauseExam(Long paperId, Long useTime,Long userId) {
		
		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> excercises = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);

		if (excercises == null || excercises.size() == 0) {
			return false;
		}
		ExcerciseEntity entity = new ExcerciseEntity();
		// The useTime passed in is the value written; nothing here adds it to the stored time.
		entity.setUseTime(useTime);
		
		boolean success;
		try {
			success = LocalDbManager.getInstance().saveOrUpdate(entity,excerciseQuery).longValue() != -1;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override
	public List<ExcerciseEntity> getUndoneExerciseList(Long userId,Long courseId ,Integer type) {
		AndroidQuery excerciseQuery ;
		List<ExcerciseEntity> excercises;
		// type must be non-null because equals is called on it; simulation attempts are listed
		// across all courses, while other types are limited to courseId and exclude simulation
		// through the is-not condition.
		if (type.equals(UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SIMULATION )) {
			//模拟考试试卷 显示所有未完成的模拟试卷 包括其他科目的
			excerciseQuery = new AndroidQuery(new WhereUnit("user_id",userId + ""), new WhereUnit("excer_type", UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SIMULATION + ""),new WhereUnit("id", " is ", " null "));
		}else{
			//顺序练习和阶段测试 显示同一科目下所有科目的	
			excerciseQuery = new AndroidQuery(new WhereUnit("course_id", courseId + ""),new WhereUnit("user_id",userId + ""), new WhereUnit("excer_type", " is not ", UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SIMULATION + ""),new WhereUnit("id", " is ", " null "));
		}

		// Highest dbid first.
		excerciseQuery.setOrderBy(" order by dbid desc");

		excercises = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		return excercises;
	}

	@Override
	public void savePaper(ExamPaperDTO examPaper) {
		PaperEntity paperEntity = new PaperEntity();
		paperEntity.setAllowedTime(examPaper.getAllowedTime());
		paperEntity.setComplexRate(examPaper.getComplexRate());
		paperEntity.setDifficulty(examPaper.getDifficulty());
		paperEntity.setExamItemIds(examPaper.getExamItemIds());
		paperEntity.setOriginalYear(examPaper.getOriginalYear());
		paperEntity.setPaperType(examPaper.getPaperType());
		paperEntity.setPrice(examPaper.getPrice());
		paperEntity.setFilePath(examPaper.getFilePath()!=null?examPaper.getFilePath():null);
		// Simulation begin and end are converted with getTime() into Long values, or stored as
		// null when absent.
		paperEntity.setSimulationBegin(examPaper.getSimulationBegin()!=null?examPaper.getSimulationBegin().getTime():null);
		paperEntity.setSimulationEnd(examPaper.getSimulationEnd()!=null?examPaper.getSimulationEnd().getTime():null);
		paperEntity.setStatus(examPaper.getStatus());
		paperEntity.setTitle(examPaper.getTitle());
		paperEntity.setId(examPaper.getId());
		Map<String, String> itemIndexMap = examPaper.getItemIndexMap();
		// The item index map is stored as a fastjson JSON string; with a null map, itemIndexs
		// stays unset.
		if (itemIndexMap!=null) {
			paperEntity.setItemIndexs(JSON.toJSONString(itemIndexMap));
		}
		try {
			// Keyed on id, so saving the same paper again targets its existing row; exceptions are
			// caught and dropped, and with a void return the caller cannot tell whether the write
			// happened.
			LocalDbManager.getInstance().saveOrUpdate(paperEntity, new AndroidQuery(new WhereUnit("id", examPaper.getId() + "")));
		} catch (Exception e) {}
	}

	@Override
	public boolean updateSelection(Long paperId, Long itemId, Long useTime,Long userId,String answer) {
		boolean success;
		AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("paper_id",paperId + ""),new WhereUnit("user_id",userId + ""),new WhereUnit("id", " is ", " null "));
		List<ExcerciseEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, ExcerciseEntity.class);
		if (list==null||list.size()==0) {
			return false;
		}
		// Unlike doneExamItem, only answer and useTime are written, isRight and score are not set,
		// and unDoneNums is left untouched whether or not the selection already existed.
		SelectionEntity selectionEntity = new SelectionEntity();
		selectionEntity.setItemId(itemId);
		selectionEntity.setAnswer(answer);
		selectionEntity.setPaperId(paperId);
		selectionEntity.setUseTime(useTime);
		selectionEntity.setExcerciseDbId(list.get(0).getDbid());
		try {
			success = LocalDbManager.getInstance().saveOrUpdate(selectionEntity,new AndroidQuery(new WhereUnit("item_id",itemId+""),new WhereUnit("paper_id",paperId + ""),new WhereUnit("excercise_db_id",list.get(0).getDbid() + "")))
					.longValue() != -1;
		} catch (Exception e) {
			success = false;
		}
		
		return success;
	}
	
}
