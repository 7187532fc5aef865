/*
 * Rows come from the server a page at a time, and three fields keep the paging in order:
 * loadedPage, loading and lastPage. The first page replaces the rows and each later page is
 * appended. Tapping a row first fetches the paper and the user's answers. From them it builds an
 * ExerciseModel and marks each item right, wrong or unjudged, then starts the report screen.
 * Deleting sends every selected id in one comma-joined request, and the rows leave the page only
 * after the server confirms.
 */
package com.valrevio.kdtk.exam.fragment;

import android.content.Intent;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.DateUtil;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.exam.activity.ExamResultReportActivity;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.sdk.service.UserExcerciseService;
import com.valrevio.kdtk.vo.ExerciseVo;
import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The exercises the user handed in, from the server, 20 a page: tapping one opens its report,
 * deleting one deletes it on the server.
 */
public class ExamFinishedFragment extends ExamListFragment {

    /**
     * A reply shorter than this ends paging: 20 rows and then 7 rows leave loadedPage at 2 and
     * lastPage true.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Stays 0 until the first reply lands, which keeps onLoadMore from asking for page 2 before
     * page 1 is in.
     */
    private int loadedPage;
    /**
     * Set for as long as a request is out, so repeated end-of-list scroll callbacks send only one
     * request.
     */
    private boolean loading;
    private boolean lastPage;

    @Override
    protected int getPosition() {
        return 1;
    }

    @Override
    protected void loadData() {
        // Every reload starts over from page 1, and paging stays idle until that page arrives.
        loadedPage = 0;
        lastPage = false;
        loadPage(1);
    }

    @Override
    protected void onLoadMore() {
        if (!loading && !lastPage && loadedPage > 0) {
            loadPage(loadedPage + 1);
        }
    }

    private void loadPage(final int page) {
        // Cleared again in both bizSuccess and bizFail.
        loading = true;
        UserExcerciseService service = (UserExcerciseService) BeanManager.getBean(UserExcerciseService.class);
        service.getList(PAGE_SIZE, page, new INetDataHandler<List<UserExcerciseDTO>>() {
            @Override
            public void bizSuccess(List<UserExcerciseDTO> list) {
                // Cleared before the isAdded check, so a reply that lands after the page was
                // detached still frees further loads.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                List<ExerciseVo> vos = new ArrayList<ExerciseVo>();
                if (list != null) {
                    // Each element is taken as Object because at run time it may not be a
                    // UserExcerciseDTO.
                    for (Object each : list) {
                        vos.add(new ExerciseVo(toDTO(each)));
                    }
                }
                // A null or empty reply gives 0 rows and also ends paging.
                lastPage = vos.size() < PAGE_SIZE;
                loadedPage = page;
                // Page 1 replaces the rows, and setItems keeps only the selections still present,
                // while later pages are added after the shown rows.
                if (page == 1) {
                    setItems(vos);
                } else {
                    appendItems(vos);
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<UserExcerciseDTO>> result, NetResponse<List<UserExcerciseDTO>> response) {
                loading = false;
                return false;
            }
        });
    }

    /** A row as the reply gives it (the list may come with its elements as maps). */
    private static UserExcerciseDTO toDTO(Object each) {
        if (each instanceof UserExcerciseDTO) {
            return (UserExcerciseDTO) each;
        }
        // A round trip through JSON text turns a map-shaped element into the DTO, field by field.
        return com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(each), UserExcerciseDTO.class);
    }

    @Override
    protected void openExercise(final ExerciseVo vo) {
        UserExcerciseService service = (UserExcerciseService) BeanManager.getBean(UserExcerciseService.class);
        service.getpaperanduseranswer(vo.getId(), new INetDataHandler<FinishExerciseDTO>() {
            @Override
            public void bizSuccess(FinishExerciseDTO result) {
                // A null reply or a detached page opens nothing.
                if (isAdded() && result != null) {
                    openReport(result, vo);
                }
            }

            @Override
            public boolean bizFail(RPCResult<FinishExerciseDTO> result, NetResponse<FinishExerciseDTO> response) {
                return false;
            }
        });
    }

    /**
     * The report of a handed-in exercise: the items with the answers given and the server's
     * judgement; nothing is handed in again.
     */
    private void openReport(FinishExerciseDTO finish, ExerciseVo vo) {
        // Paper id, exercise type and title come from the list row, while paper type, item ids,
        // index map and material map come from the reply.
        ExerciseModel model = new ExerciseModel(vo.getExamPaperId(), finish.getPaperType(), vo.getExerciseType(),
                vo.getTitle(), finish.getExamItemIds(), finish.getItemIndexMap(), finish.getMaterialIdMap());
        List<Boolean> results = finish.getExerciseResultList();
        Map<Long, List<String>> answers = finish.getUserAnswers();
        ExamOperate[] operates = model.getOperateArr();
        // Answers are matched by item id but results by position: with 3 results for 5 items,
        // items 4 and 5 get STATE_NONE, as does any null entry.
        for (int i = 0; i < operates.length; i++) {
            ExamOperate each = operates[i];
            // An item with no answers in the reply keeps whatever answer list the model gave it.
            if (answers != null && answers.get(each.getExamItemId()) != null) {
                each.setUserAnswerList(answers.get(each.getExamItemId()));
            }
            Boolean right = results != null && i < results.size() ? results.get(i) : null;
            each.setUserAnswerState(right == null ? ExamOperate.STATE_NONE
                    : right ? ExamOperate.STATE_RIGHT : ExamOperate.STATE_WRONG);
        }
        String time = finish.getSubmitTime();
        // Without a submit time from the server, the current time is used in the same pattern.
        if (time == null) {
            time = DateUtil.dateObj2DateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        }
        // The model and the exercise id go through BeanManager params, and the rest goes as intent
        // extras, with the finish DTO serialized.
        BeanManager.addParam(ExerciseModel.EXAM_PARAM_KEY, model);
        BeanManager.addParam("exercise_id", vo.getId() + "");
        Intent intent = new Intent(getActivity(), ExamResultReportActivity.class);
        intent.putExtra("TIME", time);
        intent.putExtra("canSubmitExam", 0);
        intent.putExtra("needCalScore", 0);
        intent.putExtra("finishExerDTO", SerializableTool.serialize(finish));
        intent.putExtra("from", 3);
        startActivity(intent);
    }

    @Override
    protected void deleteItems(final List<ExerciseVo> vos) {
        StringBuilder ids = new StringBuilder();
        for (ExerciseVo each : vos) {
            // The comma goes before every id but the first, so ids 5, 8 and 13 become "5,8,13".
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(each.getId());
        }
        UserExcerciseService service = (UserExcerciseService) BeanManager.getBean(UserExcerciseService.class);
        service.del(ids.toString(), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // Rows are removed only on success; on failure they stay and a toast says the
                // delete failed.
                if (isAdded()) {
                    removeItems(vos);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (isAdded()) {
                    CustomToast.showToast("删除失败");
                }
                return false;
            }
        });
    }

    @Override
    protected String describe(ExerciseVo vo) {
        // With doneNum 8 and totalNum 10 the row reads "答对8/10题  " followed by the formatted time,
        // or by nothing when the time is null.
        return "答对" + vo.getDoneNum() + "/" + vo.getTotalNum() + "题  " + formatTime(getActivity(), vo.getTime());
    }
}
