package com.valrevio.kdtk.sqlite.dao;

import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.valrevio.kdtk.exam.model.ExerciseDetail;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;

import java.util.List;

/**
 * Contract for storing exam papers and each user's exercise records through start, answers, pause
 * and finish.
 */
public interface ExamDAO {

	/**
	 * Unlike the record methods below, this takes no user id.
	 */
	public void savePaper(ExamPaperDTO examPaperDTO);

	/**
	 * 创建开始答题记录
	 * @param userId
	 * @param subject
	 * @param type
	 * @param quantity
	 * @param chapterId
	 * @param examId
	 * @param diffRatingIds
	 * @param itemIds
	 * @return
	 */
	public boolean startExercise(Long userId, String subject, Integer type,
                            Integer quantity, Long chapterId, Long examId,
                            Long diffRatingIds, Long itemIds);

	/**
	 * 记录答题结束
     *
     * @param userId
     * @param exerciseId
     * @param duration
     * @return
     */
    public boolean finishExcercise(Long userId, Long exerciseId, Long duration,Long itemIds,Long endDate);

	/**
	 * 删除exerciseId对应的答题纪录
     *
     * @param userId
     * @param exerciseId
     * @return
     */
	public boolean deleteExcercise(Long userId, Long exerciseId);

	/**
	 * 用户todoList暂停
	 * @param userId
	 * @param exerciseId
	 * @return
	 */
    public boolean pauseExam(Long userId, Long exerciseId, Long duration);
	/**
	 * 用户未完成的题目
	 * @param userId
	 * @param exerciseId
	 * @return
	 */
	public boolean hasUnDoneExcercise(Long userId, Long exerciseId);

	/**
	 * 用户todoList完成
	 * @param userId
	 * @param exerciseId
	 * @param recordIds
	 * @param hasResults
	 * @param size
	 * @return
	 */
	public boolean doneExamItem(Long userId, Long exerciseId, Long recordIds, String hasResults, int index, int size, Long duration);

	/**
	 * 用户todoList下一题
	 * @param userId
	 * @param exerciseId
	 * @param recordIds
	 * @return
	 */
	public boolean cancelExamItem(Long userId, Long exerciseId, Long recordIds);

	/**
	 * 行为答题
	 * @param userId
	 * @param exerciseId
	 * @param recordIds 试题id
	 * @param optionId 选项id
	 * @param choice 是否选择选项
	 * @return
	 */
	public boolean updateSelection(Long userId, Long exerciseId, Long recordIds, Long optionId, String choice);

	/**
	 * 从缓存中获取试卷并渲染到页面上
	 * @param userId
	 * @param paperId
	 * @return
	 */
	public ExerciseDetail getExerciseData(Long userId,Long paperId);
	/**
	 * Lists a user's unfinished exercises of the given type, at most pageSize entries.
	 */
	public List<ExcerciseEntity> getUndoneExerciseList(Long userId, Long type, Integer pageSize);
}
