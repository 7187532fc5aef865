/*
 * Shows the items of an exam paper in an ExerciseView, either as a timed quiz or, when
 * ExamDisplayParams asks for resolution, as a review that can resume at a stored browse position.
 * The static launchers build an ExerciseModel and ExamDisplayParams, register both in BeanManager,
 * start the activity and record the paper locally through ExamDAO. restoreModels later takes them
 * back, unless onCreate already recovered them from saved state. The overridden hooks
 * restoreModels, findViews, setupExercise and bindListeners share exerciseModel, displayParams and
 * exerciseView, so setupExercise and bindListeners need the view found and both models present.
 * Leaving goes through backTip, and network callbacks for paper regeneration, item deletion and
 * PDF paths update the same model and view.
 */
package com.valrevio.kdtk.exam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralriro.entity.BaseType;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.circle.CircleActivityQuestion;
import com.valrevio.kdtk.circle.CircleEditData;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.exam.view.ExamRequestCodes;
import com.valrevio.kdtk.exam.view.ExerciseView;
import com.valrevio.kdtk.exam.view.WrapContentHeightViewPager;
import com.valrevio.kdtk.PdfPreviewer;
import com.valrevio.kdtk.media.MediaPlayerOnlineService;
import com.valrevio.kdtk.note.ActivityResultHandler;
import com.valrevio.kdtk.note.NoteDataLoadListener;
import com.valrevio.kdtk.note.NoteUpdateListener;
import com.valrevio.kdtk.note.NoteView;
import com.valrevio.kdtk.vo.ExerciseVo;
import com.valrevio.kdtk.sdk.service.ExamItemService;
import com.valrevio.kdtk.sdk.service.ExamPaperService;
import com.valrevio.kdtk.sdk.service.callback.ExamItemQueryCallBack;
import com.valrevio.kdtk.sqlite.dao.BrowseProgressDAO;
import com.valrevio.kdtk.sqlite.dao.BrowseProgressDAOImpl;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.ui.DialogTopLine;
import com.valrevio.kdtk.ui.ExerciseHelper;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.SlidingRightView;
import com.valrevio.kdtk.ui.bar.PageSeekBar;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.BroadcastActionUtil;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.EventPoster;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.SpanUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.FontSizeBar;
import com.valrevio.kdtk.view.MoreMenuWindow;
import com.valrevio.mediator.event.ResourceEvent;
import com.valrevio.module.ar.video.FullscreenPlayback;

import java.util.Date;

/**
 * 习题中心
 */
public class ExerciseActivity extends ShareBaseActivity implements View.OnClickListener, NoteUpdateListener {
    /**
     * Paper state and per-item operate array; filled either from the saved Bundle in onCreate or
     * from BeanManager in restoreModels, and written back in onSaveInstanceState.
     */
    private ExerciseModel exerciseModel;
    /** 每个习题的显示风格的参数 */
    private ExamDisplayParams displayParams;
    private ExerciseView exerciseView;//主类的试图
    private ExerciseHelper exerciseHelper;
    private PdfPreviewer pdfPreviewer;//PdfPreviewer封装了显示pdf的方法
    private ShareDialog loadingDialog;
    /**
     * Registered through setActivityResultHandler; gets first chance at every non-zonghe result
     * that carries data in onActivityResult.
     */
    private ActivityResultHandler activityResultHandler;
    /**
     * Created only when the intent carries a resourceDTO extra; onDestroy persists and releases
     * it.
     */
    private DiagnosisHelper diagnosisManager;
    @Override
    public void onBackPressed() {
        // Hardware back and the on-screen back(View) both end in backTip, so the confirm-or-delete
        // rules are the same for both.
        backTip();
    }

    /**
     * 初始化习题的几个关键参数
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServiceUtil.stopService(ExerciseActivity.this);

        // A model recovered here makes restoreModels return true without consulting BeanManager,
        // so saved state wins over any parameters registered by a launcher.
        if (savedInstanceState != null) {
            ExerciseModel bean = (ExerciseModel) savedInstanceState.getSerializable(ExerciseModel.PARAM_KEY);
            if (bean != null) {
                // The deserialized model gets recoverOperate called before it replaces the field.
                bean.recoverOperate();
                exerciseModel = bean;
            }
            ExamDisplayParams data = (ExamDisplayParams) savedInstanceState.getSerializable(ExamDisplayParams.PARAM_KEY);
            if (data != null) {
                displayParams = data;
            }
        }
        // Put by startExercise and startExerciseAnalysis; the unfinished-exercise and detail
        // launchers do not set it, so diagnosis stays null for them.
        ResourceDTO resourceDTO = (ResourceDTO) getIntent()
                .getSerializableExtra("resourceDTO");
        if (resourceDTO != null) {
            diagnosisManager = new DiagnosisHelper();
            // The fkId is turned into a String by concatenating it with an empty string before it
            // is handed to the helper together with the resource.
            diagnosisManager.setResourceDTO(resourceDTO, resourceDTO.getFkId() + "");
            ResourceEvent e = new ResourceEvent();
            e.resource = resourceDTO;
            EventPoster.postEvent(e);
        }

        // Must run here so that findViews can locate R.id.exercise_view in this layout.
        setContentView(R.layout.exam_paper);//加载布局
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both objects are stored together so a recreated activity can rebuild without BeanManager
        // holding them.
        outState.putSerializable(ExerciseModel.PARAM_KEY, exerciseModel);
        outState.putSerializable(ExamDisplayParams.PARAM_KEY, displayParams);
        super.onSaveInstanceState(outState);
    }

    /**
     * 获得上个页面传给ExerciseActivity的参数
     */
    @Override
    protected boolean restoreModels() {
        // Returns true if a model already exists from saved state; otherwise both objects must be
        // present in BeanManager, and a missing one yields false. For example,
        // startExerciseFromUnComplete registers a null model when no local record exists, which
        // makes this return false.
        boolean isOk;
        if (null != exerciseModel) {
            isOk = true;
        } else {
            displayParams = (ExamDisplayParams) BeanManager.getParam(ExamDisplayParams.PARAM_KEY);
            exerciseModel = (ExerciseModel) BeanManager.getParam(ExerciseModel.PARAM_KEY);
            if (exerciseModel != null && displayParams != null) {
                // Only a freshly handed-over model gets these settings; auto-request of the next
                // exercise is switched back off in onDestroy.
                exerciseModel.setSameMaterial();//设置材料
                exerciseModel.setAutoRequestNextExercise(Boolean.TRUE);
                if(displayParams.getNeedResolution()){
                }
                isOk = true;
            } else {
                isOk = false;
            }
        }
        return isOk;
    }

    @Override
    public void setNetData(String tag, Object data) {
        if (null != data) {
            if (tag.equals("complie")) {
                if (data instanceof BaseType) {
                    this.setNetData("pdf_url", data);
                }
            } else if (tag.equals("pdf_url")) {
                String filePath =  ((BaseType) data).getResult();
                exerciseModel.setFilePath(filePath);
                pdfPreviewer.show(exerciseModel.getTitle(), filePath,"" + exerciseModel.getPaperId());
            }
        }
    }
    @Override
    protected void findViews() {//找到试图
        exerciseView = (ExerciseView) findViewById(R.id.exercise_view);
        // The delegate set here receives submit, back, Q&A, video, page and answer-sheet events
        // from the view.
        exerciseView.setDelegate(exerciseViewDelegate);
    }
    @Override
    public void onResume() {
        super.onResume();
        exerciseView.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        /**
         * 解析时，记录当前浏览到的习题位置，下次进来直接显示
         */
        if(displayParams.getNeedResolution() && exerciseModel.needSlidingMenu()){
            BrowseProgressDAO browseDAO = (BrowseProgressDAO) BeanManager.getBean(BrowseProgressDAOImpl.class);
            int from =getIntent().getIntExtra("from", -1);
            long cId = getIntent().getLongExtra("channelId", 0);
            if(cId>0){
                if(from == 4){
                    browseDAO.setProgress(getLoginDTO().getCid(), getUserInfo().getUserId(), "collect_exercise", cId, exerciseView.getCurrentItem());
                }else if(from == 5){
                    browseDAO.setProgress(getLoginDTO().getCid(), getUserInfo().getUserId(), "mistake", cId, exerciseView.getCurrentItem());
                }else if(from == 9){
                    browseDAO.setProgress(getLoginDTO().getCid(), getUserInfo().getUserId(), "note_exercise", cId, exerciseView.getCurrentItem());
                }
            }
        }
        // Pausing the view comes after the current item was read for progress.
        exerciseView.pause();
    }
    @Override
    protected void onDestroy() {
        // exerciseView is assigned only in findViews, hence the null check. The player service is
        // unbound only if a control was delivered, matching the bind done in
        // gainMediaPlayerControl.
        if (exerciseView != null) {
            exerciseView.cancelTimer();
            if (exerciseView.getMediaPlayerControl() != null) {
                exerciseView.pause();
                unbindService(playerConnection);
            }
        }
        if(exerciseModel != null){
            // Undoes the auto-request flag that restoreModels switched on.
            exerciseModel.setAutoRequestNextExercise(Boolean.FALSE);
        }
        // Quiz mode only: reports whether the answer sheet was opened, the flag set by
        // onExerciseAnswerSheetClick.
        if (displayParams != null && !displayParams.getNeedResolution()) {
            getStatistics().logExerciseSheetTapped(answerSheetClicked);
        }

        if (diagnosisManager != null) {
            // Diagnosis data is persisted before the helper is released.
            diagnosisManager.markReadyAndPersist();
            diagnosisManager.release();
        }
        super.onDestroy();
    }

    @Override
    protected void setupExercise() {
        // Created here because setNetData and PdfCallback need it to open PDF paths.
        pdfPreviewer = new PdfPreviewer(exerciseView.getContext());
        exerciseView.setModel(exerciseModel, this, displayParams);
        exerciseView.setExerciseBaseInfo();
        // Quiz mode starts the timer; review mode instead prepares resolution display, passing
        // whether items may be deleted.
        if (!displayParams.getNeedResolution()) {// 测验，开始计时
            exerciseView.startTimer();
        } else {// 解析，按来源恢复上次浏览的位置
            exerciseView.resolutionHandler(displayParams.isCanDelete());
            getIntent().getBooleanExtra("isContinue", false);
            if(exerciseModel.needSlidingMenu()){
                BrowseProgressDAO browseDAO = (BrowseProgressDAO) BeanManager.getBean(BrowseProgressDAOImpl.class);
                // With a positive channelId, the stored progress for the source key is used; a
                // source other than 4, 5 or 9 leaves it at 0. Without a channelId the model's own
                // start index is used.
                int curPosition = 0;
                int from =getIntent().getIntExtra("from", -1);
                long cId = getIntent().getLongExtra("channelId", 0);
                if(cId>0){
                    if(from == 4){
                        curPosition = browseDAO.getProgress(getLoginDTO().getCid(), getUserInfo().getUserId(), "collect_exercise", cId);
                    }else if(from == 5){
                        curPosition = browseDAO.getProgress(getLoginDTO().getCid(), getUserInfo().getUserId(), "mistake", cId);
                    }else if(from == 9){
                        curPosition = browseDAO.getProgress(getLoginDTO().getCid(), getUserInfo().getUserId(), "note_exercise", cId);
                    }
                    // Guards against a stored position past the end, e.g. progress 10 saved while
                    // the list has since shrunk to 8 items resets to 0.
                    if(curPosition>=exerciseModel.getOperateArr().length){
                        curPosition = 0;
                    }
                }else{
                    curPosition = exerciseModel.getStartIndex();
                }
                exerciseView.getViewPager().setCurrentItem(curPosition);
                // Written back so the pageSelected and posted gotoAppointExamItem calls below use
                // the restored position.
                exerciseModel.setStartIndex(curPosition);
            }
        }
        exerciseView.pageSelected(exerciseModel.getStartIndex(), displayParams);
        // The jump is posted so it runs on the UI thread after the current setup pass has finished
        // instead of during it.
        exerciseView.post(new Runnable() {
            @Override
            public void run() {
                exerciseView.gotoAppointExamItem(exerciseModel.getStartIndex(),exerciseModel.getStartExamItemId());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Zonghe requests go to the view with paper id and used time even when data is null; every
        // other result is dropped when data is null.
        if(ExamRequestCodes.isZongheRequest(requestCode)){
            exerciseView.onActivityResult(data, requestCode, resultCode,
                    exerciseModel.getPaperId(),exerciseModel.getUsedTime());
        }else if (data != null) {
            // When the registered handler consumes the result, neither the jump logic nor super
            // runs.
            if (activityResultHandler == null || !activityResultHandler.processActivityResult(requestCode, resultCode, data)) {
                int order = data.getIntExtra("order", -1);
                // An "order" extra selects the item to show and also brings back updated display
                // params; without it a true "submit" extra goes to the result page.
                if(order!=-1){//跳转到指定题目
                    displayParams.setData((ExamDisplayParams) data.getExtras().get(ExamDisplayParams.PARAM_KEY));
                    exerciseView.gotoAppointExamItem(order);
                }else{
                    boolean submit = data.getBooleanExtra("submit", false);
                    if(submit){//提交答案
                        gotoExamResult();
                    }
                }

                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    /**
     * Defaults are 1 for canSubmitExam and needCalScore and -1 for qrid when the extras are
     * absent. loadResultFrom is 1 for smart exercises and 2 otherwise. The activity finishes right
     * after navigating, with a slide-from-top transition.
     */
    public void gotoExamResult() {//跳到考试结果
        int canSubmtiExam = getIntent().getIntExtra("canSubmitExam", 1);
        int needCalScore = getIntent().getIntExtra("needCalScore", 1);
        int loadResultFrom = 2;
        if (UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SMART.equals(exerciseModel.getExerciseType())) {
            loadResultFrom = 1;
        } else {
            loadResultFrom = 2;
        }
        long qrid = getIntent().getLongExtra("qrid", -1L);
        FeedbackNavigator.toExamResultReport(this,exerciseModel,needCalScore,canSubmtiExam,loadResultFrom,qrid);
        finish();
        overridePendingTransition(R.anim.in_from_top, R.anim.no_change);
    }

    /**
     * Records an answer or other operation on the item in the model; the view is not refreshed
     * here.
     */
    public void examItemOperate(ExamOperate eOperate, Object content, int userAnswerIndex) {
        exerciseModel.examItemOperate(eOperate, content, userAnswerIndex);
    }

    /**
     * Uses nextExamItemTask, which bindListeners creates, and the fixed 50 ms delay.
     */
    public void delay2NextExamItem() {
        exerciseView.postDelayed(nextExamItemTask, delayMillis);
    }
    /**
     * Set by the answer-sheet callback and logged once in onDestroy.
     */
    private boolean answerSheetClicked = false;
    private ExerciseView.ExerciseDelegate exerciseViewDelegate = new ExerciseView.ExerciseDelegate(){
        @Override
        public void exerciseSubmit() {
            // -1 means no zonghe item is waiting for upload, so results open; otherwise the card
            // is shown, the first pending item is selected and the user is told to tap the
            // exclamation mark to upload.
            int unCompleteIndex = exerciseModel.zongheUncompleteIndex();
            if(unCompleteIndex==-1){
                gotoExamResult();
            }else{
                exerciseView.showExerciseCard();
                exerciseView.gotoAppointExamItem (unCompleteIndex);
                CustomToast.showToast("请点击叹号上传你的答案。",3000);
            }
        }

        @Override
        public void back() {
            finish();
        }

        @Override
        public void onQaClick() {//答疑的入口
            // Anonymous users get the login dialog; others open the Q&A screen with from=3 and the
            // current item as target, adding courseId only when the model has one.
            if(getLoginDTO().isAnyMouse()){
                showLoginDialog();
            }else{
                Long courseId = exerciseModel.getExamItemCourseId(exerciseView.getCurrentItem());
                Intent intent = new Intent(ExerciseActivity.this, CircleActivityQuestion.class);
                intent.putExtra("from", 3);
                if (courseId != null) {
                    intent.putExtra("courseId", courseId);
                }
                intent.putExtra("targetId", exerciseModel.getExamItemIdByIndex(exerciseView.getCurrentItem()));
                intent.putExtra("targetType", UserFavoriteDTO.USERFAVORITE_TARGETTYPE_EXAMITEM);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            }
        }

        @Override
        public void onVideoClick(String videoPath) {
            FullscreenPlayback.startActivity(ExerciseActivity.this, videoPath, 1);
        }

        @Override
        public void pageSelected(int position) {
            // Full-screen touch on the sliding menu is enabled only on the last page, so swiping
            // past the last item opens the menu while other swipes stay with the pager;
            // slidingMenu stays null until setupSlidingMenu runs.
            if (slidingMenu!=null) {
                slidingMenu.setTouchModeAbove(position == exerciseModel.getOperateArr().length - 1 ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
            }
        }

        @Override
        public void gainMediaPlayerControl() {
            // Binds only while no control is set; the control arrives later in onServiceConnected.
            if(exerciseView.getMediaPlayerControl() == null){
                Intent intent = new Intent(ExerciseActivity.this, MediaPlayerOnlineService.class);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void showOrHideExerciseCard(boolean isShow) {
            // INVISIBLE rather than GONE keeps the button's layout space while the card is open.
            ImageView btnMenu = (ImageView) findViewById(R.id.btn_menu);
            btnMenu.setEnabled(!isShow);
            btnMenu.setVisibility(isShow?View.INVISIBLE:View.VISIBLE);
        }

        @Override
        public void onExerciseAnswerSheetClick() {
            answerSheetClicked = true;
        }
    };
    /**
     * Disconnection is a no-op, so the view keeps whatever control it was last given.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerOnlineService.LocalBinder localBinder = (MediaPlayerOnlineService.LocalBinder) service;
            exerciseView.setMediaPlayerControl(localBinder.getService());
        }
    };
    /**
     * Non-exam screens finish at once. If the view dismissed something, nothing else happens. With
     * answers, a confirm dialog is shown and finishing waits for its button. Without answers, the
     * local record for this paper and user is deleted, RESULT_OK is set and the activity finishes.
     */
    public void backTip() {
        if (!displayParams.getCanDoExam()) {
            finish();
            return;
        }
        if(exerciseView.pauseDismiss()){
            return;
        }
        if (exerciseModel.hasAnswered()) {
            SpannableStringBuilder spannableString;
            String s;
            SpannableString ss;
            spannableString = new SpannableStringBuilder("确定要退出练习? 退出后练习会保存在");
            String str = "我的练习";
            // Simulation exams point the user to "my exams"; every other type points to "my
            // practice".
            if(UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SIMULATION.equals(exerciseModel.getExerciseType())){
                str = "我的考试";
            }
            ss = SpanUtil.getForegroundColorSpan(this, str, 0, str.length(), "#EEB8D1");
            spannableString.append(ss);
            spannableString.append("的");
            s = "未完成";
            ss = SpanUtil.getForegroundColorSpan(this, s, 0, s.length(), "#00aeff");
            spannableString.append(ss);
            spannableString.append("中");
            s = "提示";
            ss = SpanUtil.getSizeSpanSpToPx(this, s, 0, s.length(),18);


            Dialog dialog = DialogHelper.getInstance().getConfirmDialog(this,
                    ss,spannableString, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Expects the clicked view's tag to hold the dialog so it can dismiss
                            // it before finishing.
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                            CustomToast.showToast(ExerciseActivity.this, "保存成功", 2000);
                            finish();
                            overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
                        }
                    });
            dialog.show();
            return;
        } else {
            UserInfo user = getUserInfo();
            ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
            examDAO.deleteExcercise(exerciseModel.getPaperId(),user.getUserId());
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void back(View v) {
        backTip();
    }


    private Runnable nextExamItemTask;
    /**
     * Delay in milliseconds used by delay2NextExamItem before advancing to the next item.
     */
    private long delayMillis = 50L;
    /**
     * 异步获取指定位置的习题数据
     * @param nCurrent
     */
    private void loadExamItem(int nCurrent) {
        // The index is passed to the callback as a string tag so the loaded item can be matched to
        // its page.
        long examItemId = exerciseModel.getExamItemIdByIndex(nCurrent);
        ExamItemQueryCallBack callBack = new ExamItemQueryCallBack(this, ExamItemDTO.class, "" + nCurrent);
        ExamItemService examItemService = (ExamItemService) BeanManager.getBean(ExamItemService.class);
        examItemService.getExamItemById(examItemId, callBack);
    }
    @Override
    protected void bindListeners() {
        View btnMenu = findViewById(R.id.btn_menu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The font setting chosen here is saved in AppSettings, so it carries over to the
                // next opening.
                MoreMenuWindow menuMoreWindow = new MoreMenuWindow(ExerciseActivity.this);
                menuMoreWindow.renderForExercise(ExerciseActivity.this, AppSettings.getInstance().getExerciseFontSize());
                FontSizeBar fontBar = menuMoreWindow.getFontBar();
                if (fontBar != null) {
                    fontBar.setDelegate(new FontSizeBar.FontSizeChangeListener() {
                        @Override
                        public void onChangeSize(int fontSize) {//用于改变字体
                            AppSettings.getInstance().setExerciseFontSize(fontSize);
                            if (exerciseView.getViewPager() != null) {
                                // The choice pager's cached maximum height is reset so it
                                // re-measures for the new font size before the view applies it.
                                WrapContentHeightViewPager vp = (WrapContentHeightViewPager) exerciseView.getViewPager().findViewById(R.id.xuanze_viewpager);
                                if (vp != null) {
                                    vp.resetMaxHeightSize();
                                }
                            }
                            exerciseView.changeFontSize(fontSize);
                        }
                    });
                }

                menuMoreWindow.showAsDropDown(btnMenu);
            }
        });
        exerciseView.bindActions(displayParams);
        // Must be assigned before delay2NextExamItem is used, since that method posts this field.
        nextExamItemTask = new Runnable() {
            @Override
            public void run() {
                exerciseView.gotoNextExamItem();
            }
        };
        // The seek overlay is only offered in review mode when the model allows a seek bar.
        if(displayParams.getNeedResolution()&&exerciseModel.isShowSeekBar()){
            exerciseView.getSeekButton().setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The seek button toggles an overlay in android.R.id.content: an existing overlay is
        // removed, otherwise one is inflated below a 44 dp top margin.
        if(v.getId()==R.id.seek_button){
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            ViewGroup contentView = (ViewGroup) rootView.getChildAt(0).findViewById(android.R.id.content);
            View seekControl = contentView.findViewById(R.id.exercise_seek_container);
            if(seekControl!=null){
                contentView.removeView(seekControl);
            }else{
                final FrameLayout seekView = (FrameLayout) getLayoutInflater().inflate(R.layout.exercise_page_seek_bar,null);
                // The inflated root is the view later found by R.id.exercise_seek_container, so
                // tapping its backdrop reaches the second branch and removes it.
                seekView.setOnClickListener(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0,DisplayUtil.dipToPixels(getResources(),44),0,0);
                seekView.setLayoutParams(params);
                LinearLayout container = (LinearLayout) seekView.getChildAt(0);
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                container.setLayoutParams(containerParams);
                final PageSeekBar bar = (PageSeekBar) seekView.findViewById(R.id.page_seek_bar);
                bar.setOnPageChangeListener(new PageSeekBar.PageChangeListener() {
                    @Override
                    public void onPageChange(int page) {
                        exerciseView.gotoAppointExamItem(page);
                    }
                });
                DialogTopLine dialogTopLine = ((DialogTopLine) seekView.findViewById(R.id.top_line));
                // Centres the overlay's top line under the button that was tapped.
                dialogTopLine.renderCenter(UiUtils.getLocationCenterX(v));
                // Rendering is posted so the bar is measured first; it receives the current item
                // and the total item count.
                bar.post(new Runnable() {
                    @Override
                    public void run() {
                        bar.render(exerciseView.getCurrentItem(), exerciseModel.getOperateArr().length);
                    }
                });
                contentView.addView(seekView);
            }
        }else if(v.getId()==R.id.exercise_seek_container){
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.removeView(v);
        }
    }
    @Override
    public void setActivityResultHandler(ActivityResultHandler handler) {
        this.activityResultHandler = handler;
    }

    @Override
    public void onNoteUpdated(CircleEditData data) {
        // Pages are tagged with their index, so the current page is found by its current-item
        // number; missing views show the "ERROR 1" or "ERROR 2" toasts.
        View exerciseItem = exerciseView.getViewPager().findViewWithTag(exerciseView.getViewPager().getCurrentItem());
        if (exerciseItem!=null) {
            final NoteView noteView =(NoteView) exerciseItem.findViewById(R.id.note_view);
            final View deleteButton = exerciseItem.findViewById(R.id.note_delete);
            if (noteView!=null) {
                noteView.loadData(true, new NoteDataLoadListener() {
                    @Override
                    public void onDataLoaded(UserNoteDTO userNoteDTO) {//如果拿到了userNote就显示删除的按钮，否则就不显示
                        // The delete button is visible only when a note was loaded.
                        deleteButton.setVisibility(userNoteDTO==null?View.GONE:View.VISIBLE);
                    }
                });
            }else{
                Toast.makeText(this,"ERROR 2", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"ERROR 1", Toast.LENGTH_SHORT).show();
        }

    }
    private SlidingMenu slidingMenu;
    /**
     * Right-side menu, behind offset of half the screen width, touch disabled at first;
     * pageSelected enables it on the last page.
     */
    private void setupSlidingMenu() {
        slidingMenu = new SlidingMenu(getLayoutInflater().getContext());
        slidingMenu.setMode(SlidingMenu.RIGHT);
        // 设置触摸屏幕的模式
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setBehindOffset(getResources().getDisplayMetrics().widthPixels/2);
        slidingMenu.setFadeDegree(0.6f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        final SlidingRightView slidingView = (SlidingRightView) getLayoutInflater().inflate(R.layout.right_sliding_view, null);
        final int from = getIntent().getIntExtra("from", 0);
        slidingView.setText(exerciseModel.getTitle(),from);
        slidingMenu.setMenu(slidingView);
        slidingView.setDelegate(new SlidingRightView.SlidingRightViewDelegate() {
            @Override
            public void onClickDo() {
                // Sources 4, 5 and 9 restart at item 0 and close the menu without animation; other
                // sources regenerate the paper from the "eId" extra, skipped when it is 0.
                switch (from) {
                    case 4:
                    case 5:
                    case 9:
                        exerciseView.gotoAppointExamItem(0);
                        slidingMenu.toggle(false);
                        break;
                    default: {
                        Long paperId = getIntent().getLongExtra("eId", 0L);
                        if (0L != paperId.longValue()) {
                            slidingMenu.toggle();
                            reloadPaper(paperId);
                        }
                        break;
                    }
                }
            }
            @Override
            public void onClickBack() {
                finish();
                // From sources 2 and 3, the result report activity is also closed.
                switch (from) {
                    case 2:
                    case 3:
                        ActivityUtil.killActivity(ExamResultReportActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The loading dialog opened here is dismissed by PaperRegetCallback on both outcomes.
     */
    private void reloadPaper(Long paperId) {
        showLoadingDialog("智能出题中");
        ExamPaperService examPaperService = (ExamPaperService) BeanManager.getBean(ExamPaperService.class);
        examPaperService.regetpaper(paperId, new PaperRegetCallback());
    }
    /**
     * On success, starts a new ExerciseActivity for the regenerated paper with default display
     * params, records the paper and its start locally, closes the result report and finishes this
     * one. The item count is the number of comma-separated ids, e.g. "11,12,13" gives 3.
     */
    class PaperRegetCallback implements INetDataHandler<ExamPaperDTO> {

        public PaperRegetCallback() {
        }

        @Override
        public void bizSuccess(final ExamPaperDTO examPaperDTO) {
            dismiss();
            ExamDisplayParams displayParams = new ExamDisplayParams();
            Intent intent = new Intent(ExerciseActivity.this,ExerciseActivity.class);
            ExerciseModel exerciseModel = new ExerciseModel(examPaperDTO);
            BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
            BeanManager.addParam(ExamDisplayParams.PARAM_KEY, displayParams);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
            ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
            LoginDTO login = getLoginDTO();
            examDAO.savePaper(examPaperDTO);
            examDAO.startExercise(
                    examPaperDTO.getId(),
                    examPaperDTO.getTitle(),
                    examPaperDTO.getExcerType(),
                    examPaperDTO.getPaperType(),
                    new Date().getTime(), examPaperDTO.getExamItemIds().split(",").length + 0L,
                    login.getCid(), getUserInfo().getUserId());
            ActivityUtil.killActivity(ExamResultReportActivity.class);
            finish();
        }

        @Override
        public boolean bizFail(RPCResult<ExamPaperDTO> rpcResult, NetResponse<ExamPaperDTO> netResponse) {
            dismiss();
            CustomToast.showToast("出题失败");
            // Shows a failure toast and returns false after closing the loading dialog.
            return false;
        }
    }

    /**
     * Holds the index of the item being removed and the delete button, which is re-enabled on both
     * outcomes.
     */
    class DeleteItemCallback implements INetDataHandler<BaseType> {
        int itemIndex;
        View deleteButton;
        public DeleteItemCallback(int itemIndex, View button) {
            this.itemIndex = itemIndex;
            this.deleteButton = button;
        }

        @Override
        public void bizSuccess(BaseType baseType) {
            deleteButton.setEnabled(true);
            // Removal counts only when the result string is "true". A broadcast then carries the
            // item's channelId and the current index, and the activity finishes if no items
            // remain, otherwise the view is refreshed with the shorter array.
            if (baseType!=null && "true".equals(baseType.getResult())) {
                CustomToast.showToast("上一题已移除");
                ExamItemDTO examItemDTO = exerciseModel.delItem(itemIndex);
                if(examItemDTO!=null){
                    Intent broadcast = new Intent(BroadcastActionUtil.getDelItemAction());
                    broadcast.putExtra("channelId",examItemDTO.getChannelId());
                    broadcast.putExtra("index", exerciseView.getCurrentItem());
                    sendBroadcast(broadcast);
                }
                if(exerciseModel.getOperateArr().length==0){
                    finish();
                }else{
                    exerciseView.setOperateArr(exerciseModel.getOperateArr());
                    exerciseView.refreshExamItem();
                }
            }
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
            deleteButton.setEnabled(true);
            return false;
        }
    }

    /**
     * Success stores the returned path in the model and opens it in pdfPreviewer; failure shows
     * the server message unless it is a system-level error.
     */
    class PdfCallback implements INetDataHandler<BaseType> {
        @Override
        public void bizSuccess(BaseType baseType) {
            dismiss();
            String filePath =  baseType.getResult();
            exerciseModel.setFilePath(filePath);
            pdfPreviewer.show(exerciseModel.getTitle(), filePath, "" + exerciseModel.getPaperId());
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
            dismiss();
            if (!rpcResult.isSystemLevelError()) {
                CustomToast.showToast(rpcResult.getMsg());
            }
            return false;
        }

    }
    /**
     * Passes null display params, which become defaults in the five-argument overload.
     */
    public static void startExercise(Context context, ExamPaperDTO paperDTO,Long qrId,ResourceDTO resourceDTO){
        startExercise(context, paperDTO,qrId,resourceDTO, null);
    }
    /**
     * 创建一个浏览习题的页面
     * @param context
     * @param paperDTO
     * @param qrId
     */
    public static void startExerciseAnalysis(Context context,ExamPaperDTO paperDTO,Long qrId,ResourceDTO resourceDTO) {
        // Review-only settings: no answering, resolution shown, user answers hidden.
        ExamDisplayParams params = new ExamDisplayParams();
        params.setCanDoExam(false);
        params.setNeedResolution(true);
        params.setNeedShowUserAnswer(false);
        startExercise(context, paperDTO,qrId,resourceDTO, params);
    }

    /**
     * 创建一个做习题的页面
     *
     * @param context
     * @param examPaperDTO
     * @param qrId
     * @param resourceDTO 记录资源的数据
     * @param params    控制习题展示的数据
     */
    public static void startExercise(Context context, ExamPaperDTO examPaperDTO, Long qrId, ResourceDTO resourceDTO, ExamDisplayParams params) {
        // A null paper or one without item ids opens an empty page instead, titled with the paper
        // title or the generic paper label.
        if(examPaperDTO == null || examPaperDTO.getExamItemIds()==null){//没有试题
            String titleStr = "试卷";
            if(examPaperDTO != null && !TextUtils.isEmpty(examPaperDTO.getTitle())){
                titleStr = examPaperDTO.getTitle();
            }
            FeedbackNavigator.toEmptyActivity(context, titleStr,"什么都木有",R.drawable.ic_no_exercise_record);
            return;
        }
        if (params == null) {//ExamDisplayParams 控制显示特性的参数
            params = new ExamDisplayParams();
        }
        ExerciseModel exerciseModel = new ExerciseModel(examPaperDTO);//ExerciseModel ，记录习题的状态
        Intent intent = new Intent(context, ExerciseActivity.class);
        intent.putExtra("resourceDTO", resourceDTO);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Model and params go through BeanManager rather than intent extras; restoreModels
        // collects them when the activity starts.
        BeanManager.addParam(ExamDisplayParams.PARAM_KEY, params);
        BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
        intent.putExtra("qrid", qrId);
        context.startActivity(intent);
        UserInfo user=UserManager.getInstance().getUserInfo();
        LoginDTO loginDTO=UserManager.getInstance().getLoginDTO();
        ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        examDAO.savePaper(examPaperDTO);
        // Local records of the paper and its start time are written, with the item count taken
        // from the comma-split id string.
        examDAO.startExercise(
                examPaperDTO.getId(),
                examPaperDTO.getTitle(),
                examPaperDTO.getExcerType(),
                examPaperDTO.getPaperType(),
                new Date().getTime(), examPaperDTO.getExamItemIds().split(",").length + 0L,
                loginDTO.getCid(), user.getUserId());
    }
    /**
     * 创建未做完的习题
     * @param fromActivity
     * @param vo
     */
    public static void startExerciseFromUnComplete(final Activity fromActivity, ExerciseVo vo){
        UserInfo user=UserManager.getInstance().getUserInfo();
        // The model comes from local storage and may be null, in which case restoreModels returns
        // false.
        ExerciseModel exerciseModel = ExerciseModel.getLocalExerciseModel(vo.getExamPaperId(), user.getUserId());
        ExamDisplayParams data = new ExamDisplayParams();
        Intent intent = new Intent(fromActivity, ExerciseActivity.class);
        // Simulation and real exams are launched with needCalScore 0, which gotoExamResult
        // forwards to the result report.
        if(exerciseModel!=null&&(UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SIMULATION.equals(exerciseModel.getExerciseType())|| UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_REALLY.equals(exerciseModel.getExerciseType()))){//模拟考试和真实考试不计算分数
            intent.putExtra("needCalScore", 0);
        }
        BeanManager.addParam(ExamDisplayParams.PARAM_KEY, data);
        BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
        intent.putExtra("from", 3);
        // Started for result with request code 1001 and from=3, which also selects the onClickBack
        // behaviour of the sliding menu.
        fromActivity.startActivityForResult(intent, 1001);
        fromActivity.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
    }
    public static void startExerciseDetail(Context context, Long examItemId){
        // Converts the single id to a string for the string overload.
        startExerciseDetail(context, examItemId.toString());
    }

    /**
     * 跳转到习题详情页
     * @param context
     * @param examItemIds
     */
    public static void startExerciseDetail(Context context, String examItemIds) {
        ExamDisplayParams params = new ExamDisplayParams();
        // A detail model with paper id 0 built from the given id string, shown read-only in
        // resolution mode with no submit and no user answers.
        ExerciseModel exerciseModel = new ExerciseModel(0L, 0, -1, "题目详情", examItemIds);
        params.setCanDoExam(false);
        params.setCanSubmitExam(false);
        params.setNeedResolution(true);
        params.setNeedShowUserAnswer(false);
        Intent intent = new Intent(context, ExerciseActivity.class);
        BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
        BeanManager.addParam(ExamDisplayParams.PARAM_KEY, params);

        context.startActivity(intent);
    }
}
