/*
 * Loads a paper's answer card by paperId, shows one list row per question and submits the user's
 * answers, then opens the result report. Each row is an ExerciseItem built from three parallel
 * comma-separated strings in the card. examCard, itemList and startDate are saved with the
 * instance state and restored in onCreate, so initDatas can render a restored card instead of
 * fetching it again and timing keeps its original start. On submit, a UserExamItemDTO is built
 * with start/end times and each item's answers. A successful response hands the model and result
 * to the report screen through BeanManager and finishes this screen. Back presses ask for
 * confirmation once any question has an answer.
 */
package com.valrevio.kdtk.exam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.yt.ytdeep.client.dto.PaperExamCradDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserExamItemDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.dialog.LoadingDialog;
import com.valrevio.kdtk.exam.model.ExerciseItem;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.view.ExamItemView;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.mediator.event.ResourceEvent;
import com.valrevio.service.ServiceLocator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 答题卡
 */
public class ScanAnswerCardActivity extends BaseActivity2 implements View.OnClickListener {
    public final static String TAG = "ScanAnswerCardActivity";
    private Date startDate;   // 开始做题时间
    private Date endDate;
    /**
     * Starts empty so the isEmpty checks work before loading. It is replaced by the converted card
     * items or by the restored list.
     */
    private List<ExerciseItem> itemList = new ArrayList<ExerciseItem>();

    private ListView           listView;
    private AnswerCardAdapter  adapter;
    private View               loadingView;
    private PaperExamCradDTO   examCard;
    private Button             submitButton;
    private LoadingDialog      progressDialog;
    private Long               paperId;
    private ResourceDTO        resource;
    private DiagnosisHelper diagnosisHelper;

    /** 当考试为空时的提醒 */
    private TextView           emptyTip;
    private LinearLayout       emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 停止服务
        ServiceUtil.stopService(this);

        // Defaults to -1 when the extra is missing; initDatas then skips loading.
        paperId = getIntent().getLongExtra("paperId", -1);

        // Restoring here gives initDatas a saved card and item list to render, so it does not
        // fetch them again.
        restoreState(savedInstanceState);

        setContentView(R.layout.activity_scan_answer_card);
        
        // The resource extra is optional. When it is present, a DiagnosisHelper is bound to it,
        // keyed by its fkId as a string, and a ResourceEvent is posted. onDestroy then persists
        // and releases the helper.
        resource = (ResourceDTO)getIntent().getSerializableExtra("resourceDTO");
        if (resource != null) {
            diagnosisHelper = new DiagnosisHelper();
            diagnosisHelper.setResourceDTO(resource, resource.getFkId() + "");
            ResourceEvent event = new ResourceEvent();
            event.resource = resource;
            EventBus.postEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Null when the activity was started without a resource extra.
        if (diagnosisHelper != null) {
            diagnosisHelper.markReadyAndPersist();
            diagnosisHelper.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_container);
        loadingView = findViewById(R.id.view_loading);
        submitButton = (Button) findViewById(R.id.btn_submit);
        emptyTip = (TextView)findViewById(R.id.tv_empty_tip);
        emptyLayout = (LinearLayout)findViewById(R.id.layout_empty);
        adapter = new AnswerCardAdapter();
        // The 7dp header strip is added before setAdapter, because older platform versions reject
        // addHeaderView after an adapter is set.
        addHeaderLine();
        listView.setAdapter(adapter);

        submitButton.setOnClickListener(this);

        // The title stays blank until updateTitle runs on load success, failure or empty.
        setTitleText("");
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initDatas() {
        // No card means a fresh start, so it is fetched from the service. A card restored from
        // saved state is rendered directly.
        if (examCard == null) {
            if (paperId == null || paperId <= 0) {
                return;
            }
            showLoading(true);
            ServiceLocator.getInstance().getExamPaperService().examcard(paperId, new ExamCardHandler());
        } else {
            showAnswerCard();
        }
    }

    @Override
    public void onClick(final View v) {
        // The dto is built on the button click, before any dialog, so the recorded end time is the
        // click time rather than the confirm time. A null dto means there are no items, and the
        // click does nothing.
        final UserExamItemDTO dto = buildExamItem();
        if (dto != null) {
            if (isAllAnswered()) {
                showProgress("正在交卷...");
                ServiceLocator.getInstance().getExamPaperService().submitExamPaper(dto, new SubmitHandler());
            } else {
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
                confirmDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        showProgress("正在交卷...");
                        ServiceLocator.getInstance().getExamPaperService().submitExamPaper(dto, new SubmitHandler());
                    }
                });
                confirmDialog.setTipGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                confirmDialog.setLeftAndRightText("取消", "确定");
                confirmDialog.render(getString(R.string.tip_exist_not_done_exam_item));
                confirmDialog.show();
            }

        }
    }

    class ExamCardHandler implements INetDataHandler<PaperExamCradDTO> {

        @Override
        public void bizSuccess(PaperExamCradDTO obj) {
            // When isActive is false the response is dropped, since the views may be gone.
            if (!isActive) {
                return;
            }
            examCard = obj;
            List<ExerciseItem> list = convertToItems(examCard);
            // A null list only comes from a null card. In that case examCard is null and
            // showAnswerCard shows the empty view.
            if (list != null) {
                itemList = list;
            }
            showAnswerCard();
        }

        @Override
        public boolean bizFail(RPCResult<PaperExamCradDTO> result, NetResponse<PaperExamCradDTO> response) {
            if (!isActive) {
                return false;
            }
            showEmptyView();
            return false;
        }
    }

    class SubmitHandler implements INetDataHandler<FinishExerciseDTO> {
        @Override
        public void bizSuccess(FinishExerciseDTO obj) {
            if (!isActive) {
                return;
            }
            dismissProgress();
            openResultReport(obj);
        }

        @Override
        public boolean bizFail(RPCResult<FinishExerciseDTO> result, NetResponse<FinishExerciseDTO> response) {
            if (!isActive) {
                return false;
            }
            dismissProgress();
            // The server's message is shown as a toast; the user stays on the card and can submit
            // again.
            CustomToast.showToast(result.getMsg());
            return false;
        }
    }

    private void openResultReport(FinishExerciseDTO finishExerciseDTO) {
        Intent intent = new Intent(this, ExamResultReportActivity.class);
        // The model combines card fields with the item-index and material maps from the submit
        // result. Each item's answers are copied in with a flag of 0.
        ExerciseModel exerciseModel = new ExerciseModel(examCard.getPaperId(), ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT,
                                                        examCard.getExcerType(), examCard.getPaperTitle(),
                                                        examCard.getItemIdsStr(),
                                                        finishExerciseDTO.getItemIndexMap(),
                                                        finishExerciseDTO.getMaterialIdMap());
        final Map<Long, List<String>> userAnswerMap = collectUserAnswers();
        Set<Long> idSet = userAnswerMap.keySet();
        for (Long eachId : idSet) {
            exerciseModel.setUserAnswer(eachId, userAnswerMap.get(eachId), (byte) 0);
        }
        // The result screen reads the model and the result from BeanManager, the submit time from
        // the intent. finish() prevents going back to a card that has already been submitted.
        BeanManager.addParam(ExerciseModel.EXAM_PARAM_KEY, exerciseModel);
        // This is the end time recorded when the submit dto was built; the report reads it from
        // its intent's "TIME".
        intent.putExtra("TIME", DateUtil.dateObj2DateStr(endDate, "yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("needCalScore", 0);
        BeanManager.addParam("resultDTO", finishExerciseDTO);
        startActivity(intent);
        finish();
    }

    private void showAnswerCard() {
        // Shows the empty view both when no card arrived and when the card holds no items.
        if (examCard == null || itemList.isEmpty()) {
            // 答案表，考试为空
            showEmptyView();
        } else {
            updateTitle();
            submitButton.setVisibility(View.VISIBLE);
            showLoading(false);
            // Timing starts when the card is first rendered; a start time restored from saved
            // state is kept.
            if (startDate == null) {
                startDate = new Date();
            }
            // The adapter is filled from itemList, and the list is refreshed right after.
            adapter.appendItems(itemList, false);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateTitle() {
        if (examCard != null && !TextUtils.isEmpty(examCard.getPaperTitle())) {
            // 标题
            String paperTitle = CrashReportHelper.ToDBC(examCard.getPaperTitle());
            setTitleText(paperTitle);
        } else if(resource != null && !TextUtils.isEmpty(resource.getTitle())){
           //标题
           setTitleText(resource.getTitle());
        } else {
            setTitleText(getString(R.string.title_answer_card));
        }
    }

    private void showEmptyView() {
        updateTitle();
        showLoading(false);
        // The list and the submit button are hidden, so nothing can be submitted from the empty
        // view.
        emptyTip.setText("什么都木有");
        emptyLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private UserExamItemDTO buildExamItem() {
        UserExamItemDTO dto = null;
        if (!itemList.isEmpty()) {
            dto = new UserExamItemDTO();
            // startDate is normally set when the card is first shown. This fallback makes the
            // start equal the end time set just below.
            if (this.startDate == null) {
                this.startDate = new Date();
            }
            endDate = new Date();
            dto.setExamStart(startDate);
            dto.setExamEnd(endDate);
            dto.setExamPaperId(paperId);
            final Map<Long, List<String>> userAnswerMap = collectUserAnswers();
            dto.setUserAnswerMap(userAnswerMap);
        }
        return dto;
    }

    private Map<Long, List<String>> collectUserAnswers() {
        Map<Long, List<String>> userAnswerMap = new HashMap<Long, List<String>>();
        // Every item gets an entry, including unanswered ones with an empty list. Answers are
        // copied into a new list, so later changes to an item's answer set do not alter a map
        // already built.
        for (ExerciseItem item : itemList) {
            List<String> answers = new ArrayList<String>();
            answers.addAll(item.getmAnswerSet());
            userAnswerMap.put(item.getItemId(), answers);
        }
        return userAnswerMap;
    }

    private List<ExerciseItem> convertToItems(PaperExamCradDTO examCardDTO){
        if (examCardDTO == null) {
            return null;
        }
        List<ExerciseItem> list = new ArrayList<ExerciseItem>();
        // Index i lines up the three strings. For example, ids "11,12", types "1,2" and counts
        // "4,5" give items (11, 4 options, number 1, type 1) and (12, 5 options, number 2, type
        // 2). The types and counts strings need at least as many numeric entries as there are ids,
        // or parsing throws.
        String[] items = examCardDTO.getItemIdsStr().split(",");
        String[] types = examCardDTO.getAnswerTypesStr().split(",");
        String[] selectionNums = examCardDTO.getSelectionNumsStr().split(",");
        for (int i = 0; i < items.length; i++) {
            Long itemId = Long.valueOf(items[i]);
            int type = Integer.valueOf(types[i]);
            int optionNum = Integer.valueOf(selectionNums[i]);
            ExerciseItem item = new ExerciseItem(itemId, optionNum, i + 1, type);
            list.add(item);
        }
        return list;
    }

    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            startDate = (Date) bundle.getSerializable("startDate");
            // The list is always written by saveState, so it is present whenever the bundle came
            // from there.
            itemList = (List<ExerciseItem>) bundle.getSerializable("list");
            examCard = (PaperExamCradDTO) bundle.getSerializable("examCardDTO");
        }
    }

    private void saveState(Bundle bundle) {
        if (this.startDate != null) {
            bundle.putSerializable("startDate", startDate);
        }
        // Saved unconditionally, even when empty.
        bundle.putSerializable("list", (Serializable) itemList);
        if (examCard != null) {
            bundle.putSerializable("examCardDTO", examCard);
        }
    }

    private boolean hasAnyAnswer() {
        for (ExerciseItem item : itemList) {
            if (!item.getmAnswerSet().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gates direct submission: one unanswered item is enough to trigger the confirmation dialog in
     * onClick.
     */
    private boolean isAllAnswered() {
        for (ExerciseItem item : itemList) {
            if (item.getmAnswerSet().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void addHeaderLine() {
        View v = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                                       DensityUtil.dp2px(7));
        v.setLayoutParams(params);
        v.setBackgroundResource(R.color.black_h);
        listView.addHeaderView(v);
    }

    private void showLoading(boolean show) {
        UiUtils.showOrHideView(loadingView, show);
    }

    protected void showProgress(String tip) {
        // A single dialog is created lazily and reused for every submit.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.render(tip);
        progressDialog.show();
    }

    private void dismissProgress() {
        // Dismissed only when showing, so the success and failure handlers can call this freely.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    class AnswerCardAdapter extends BaseItemAdapter<ExerciseItem> {

        @Override
        protected View createItemView(Context context) {
            return new ExamItemView(context);
        }

        @Override
        protected void bindItemView(int position, View view) {
            // Each row is an ExamItemView rendering one ExerciseItem.
            ExerciseItem exerciseItem = getItem(position);
            ExamItemView itemView = (ExamItemView) view;
            itemView.render(exerciseItem);
        }
    }

    @Override
    public void onBackPressed() {
        // With at least one answer, a dialog is shown: the left button exits and the other keeps
        // editing. With no answers the screen closes immediately.
        if (hasAnyAnswer()) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
            confirmDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setOnLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // The outer class's super is called explicitly. A plain onBackPressed would
                    // run this override again and reopen the dialog.
                    ScanAnswerCardActivity.super.onBackPressed();
                }
            });
            confirmDialog.setTipGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            confirmDialog.setLeftAndRightText("退出", "继续编辑");
            confirmDialog.render(getString(R.string.tip_exit_scan_answer_card));
            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
