/*
 * Lists past exam papers fetched from ExamPaperService and launches an exercise on the tapped one.
 * initDatas creates the empty list, the lookup map and the adapter, then starts the request.
 * setNetData appends each returned paper to both the shown list and a map keyed by paper id. On a
 * tap, if ExamDAO reports an undone exercise for that paper and user, a dialog offers to resume it
 * or start over; otherwise a new exercise starts. The exercising flag, set when an exercise
 * launches, makes onResume log its end once.
 */
package com.valrevio.kdtk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.adapter.ExamPaperAdapter;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;
import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.model.ExamPaperItem;
import com.valrevio.kdtk.sdk.service.ExamPaperService;
import com.valrevio.kdtk.sdk.service.callback.ExamPaperQueryListCallBack;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.util.SpanUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历年真题
 */
public class ZhentiExamListActivity extends BaseActivity2 {

    private ListView              listView;
    private ExamPaperAdapter      adapter;
    /**
     * Backing list shared with the adapter; it is only appended to, so the adapter keeps seeing
     * the same list.
     */
    private List<ExamPaperItem>   examPapers;
    /**
     * Maps paper id to the full DTO, needed on click because the list holds ExamPaperItem
     * wrappers; a repeated id overwrites the earlier entry.
     */
    private Map<Long, ExamPaperDTO> examPaperMap;
    private ExamPaperService examPaperService;
    private ExamDAO                examDao;
    /**
     * Set when an exercise is launched so that onResume logs its end once.
     */
    private boolean exercising = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhenti_listview);
    }
    
    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        examPaperService = (ExamPaperService) BeanManager.getBean(ExamPaperService.class);
        examDao = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("历年真题");
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void initDatas() {
        examPapers = new ArrayList<ExamPaperItem>();
        examPaperMap = new HashMap<Long, ExamPaperDTO>();
        adapter = new ExamPaperAdapter(this, examPapers);
        listView.setAdapter(adapter);
        
        // TypeToken keeps the generic element type, letting the callback deserialize the response
        // as List<ExamPaperDTO>.
        Type listType = new TypeToken<List<ExamPaperDTO>>(){}.getType();
        examPaperService.truelist(new ExamPaperQueryListCallBack(this,listType));
    }

    @Override
    public void setNetData(Object obj) {
        // A null result leaves the list unchanged; otherwise items are appended, not replaced, and
        // then the adapter is refreshed.
        if(null != obj){
            List<ExamPaperDTO> list = (List<ExamPaperDTO>) obj;
            for (ExamPaperDTO each : list) {
                examPapers.add(new ExamPaperItem(each));
                examPaperMap.put(each.getId(), each);
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes examPapers directly because the adapter was built over that
                // list.
                ExamPaperItem examPaper = examPapers.get(position);
                final UserInfo uInfo = getUserInfo();
                final LoginDTO loginDTO = getLoginDTO();
                final ExamPaperDTO examPaperDTO = examPaperMap.get(examPaper.getId());
                // Checked per paper and current user; only then is the user asked to choose.
                if (examDao.hasUnDoneExcercise(examPaper.getId(), uInfo.getUserId())) {
                    String str = "提示";
                    SpannableString spanTitle = SpanUtil.getSizeSpanSpToPx(ZhentiExamListActivity.this, str,
                            0, str.length(), 18);
                    SpannableStringBuilder spanBuf = new SpannableStringBuilder("存在");
                    SpannableString span = SpanUtil.getForegroundColorSpan(ZhentiExamListActivity.this, "未完成", 0, 3, "#00aeff");
                    spanBuf.append(span);
                    spanBuf.append("的真题,是否接着练习?");
                    Dialog dialog = DialogHelper.getInstance().getConfirmDialog(ZhentiExamListActivity.this, spanTitle, 
                            spanBuf, new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View view) {
                                    // The dialog to dismiss is read back from the clicked view's
                                    // tag.
                                    Dialog dialog = (Dialog) view.getTag();
                                    dialog.dismiss();
                                    // The stored record is deleted before the new exercise starts,
                                    // so the fresh one replaces it.
                                    examDao.deleteExcercise(examPaperDTO.getId(), uInfo.getUserId());
                                    startExercise(examPaperDTO, uInfo.getUserId(), loginDTO.getCid());
                                }
                            },
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Dialog dialog = (Dialog) view.getTag();
                                    dialog.dismiss();
                                    // Resumes from the locally stored exercise for this paper.
                                    startLocalExercise(examPaperDTO.getId());
                                }
                            },"接着练习", "新的练习");
                    dialog.show();
                } else {
                    startExercise(examPaperDTO, uInfo.getUserId(), loginDTO.getCid());
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on any resume, but logs only once per launch because the flag is cleared here.
        if (exercising) {
            getStatistics().logHistoryExamExercise2End();
            exercising = false;
        }
    }
    
    private void startLocalExercise(Long paperId) {
        UserInfo uInfo = getUserInfo();
        ExerciseModel exerciseModel = ExerciseModel.getLocalExerciseModel(paperId, uInfo.getUserId());
        ExamDisplayParams paramDisplay = new ExamDisplayParams();
        getStatistics().logHistoryExamExercise(getLoginDTO().getCourseName(), exerciseModel.getTitle(), exerciseModel
                .getExerciseCount());
        exercising = true;
        Intent intent = new Intent(this, ExerciseActivity.class);
        // The model and display params reach ExerciseActivity through BeanManager rather than the
        // intent, so both are added before startActivity.
        BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
        BeanManager.addParam(ExamDisplayParams.PARAM_KEY, paramDisplay);
        // needCalScore 0 is sent only on this resume path; startExercise sends no such extra.
        intent.putExtra("needCalScore", 0);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }
    
    private void startExercise(ExamPaperDTO examPaperDTO, Long userId, Long cId) {
        ExamDisplayParams paramDisplay = new ExamDisplayParams();
        ExerciseModel exerciseModel = new ExerciseModel(examPaperDTO);
        getStatistics().logHistoryExamExercise(getLoginDTO().getCourseName(), exerciseModel.getTitle(), exerciseModel
                .getExerciseCount());
        exercising = true;
        Intent intent = new Intent(this, ExerciseActivity.class);
        BeanManager.addParam(ExamDisplayParams.PARAM_KEY, paramDisplay);
        BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
        UserInfo uInfo = getUserInfo();
        LoginDTO loginDTO = getLoginDTO();
        // The paper is saved and the exercise recorded after startActivity is called; the item
        // count is the number of comma-separated ids, e.g. "11,12,13" gives 3, widened to long by
        // + 0L.
        examDao.savePaper(examPaperDTO);
        this.examDao.startExercise(examPaperDTO.getId(), examPaperDTO.getTitle(), examPaperDTO.getExcerType(), 
                examPaperDTO.getPaperType(), new Date().getTime(), examPaperDTO.getExamItemIds().split(",").length+ 0L, loginDTO.getCid(), uInfo.getUserId());
    }
}
