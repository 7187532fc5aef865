/*
 * Runs a paged exam screen: an outer ViewPager of exam items whose pages may hold a nested child
 * pager, plus a header with an elapsed-time label and an answer-sheet card. setModel must run
 * before the other setup calls, because it stores the model, creates the pager adapter and
 * registers a listener that refreshes pages as item data arrives. bindActions then adds
 * page-change and touch handling, and setExerciseBaseInfo attaches the adapter. A page selection
 * leads to audio playback, image-upload binding for synthesis answers, and either the video button
 * or a one-time tip. Outward events go to an ExerciseDelegate, whose methods default to doing
 * nothing.
 */
package com.valrevio.kdtk.exam.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.exam.adapter.ChildExamItemAdapter;
import com.valrevio.kdtk.exam.adapter.ExamItemPagerAdapter;
import com.valrevio.kdtk.exam.activity.ExerciseCardView;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.media.MediaPlayerControl;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.view.AudioPlayView;
import com.valrevio.kdtk.view.FontSizeBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class ExerciseView extends LinearLayout implements View.OnClickListener {

    /**
     * Created in setModel; setOperateArr, refreshExamItem and the page listeners all use it, so
     * calling them before setModel fails on null.
     */
    private ExamItemPagerAdapter exerciseAdapter;
    /**
     * Source of item data, used time and answered counts; the timer and the load callbacks write
     * back into it.
     */
    private ExerciseModel examModel;
    /**
     * The timer and its task are created together in startTimer and nulled together in
     * cancelTimer, so a null pair means the clock is stopped.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created only when getNeedResolution is false, so showExerciseCard does nothing in the other
     * mode.
     */
    private ExerciseCardView exerciseCard;
    private ExerciseDelegate delegate;
    /**
     * Non-null only while the pause dialog exists; its dismiss listener resets it to null and
     * restarts the timer.
     */
    private Dialog pauseDialog;
    private LinearLayout headLayout;
    private FrameLayout contentLayout;
    /**
     * Cached in setModel; the listeners and navigation methods use this field, while
     * getCurrentItem and getViewPager look the pager up by id each time.
     */
    private CompatibleViewPager viewPager;
    /**
     * Set in onPageChangeAction; the data-load callback uses it to find the current page's nested
     * pager.
     */
    private ChildPageChangeListener childPageListener;
    /**
     * Created lazily by playAudio on the first non-blank audio path; until then
     * getMediaPlayerControl returns null and pause and resume skip it.
     */
    private AudioPlayerHelper audioPlayerHelper;
    /**
     * Created lazily by bindSynthesisAnswer on the first synthesis-answer page; onActivityResult
     * and onDestroy forward to it only once it exists.
     */
    private ExamRequestCodes imageUploadHelper;
    
    /**
     * X position where the current drag on the last page began; 0 means no start has been recorded
     * yet.
     */
    private float touchStartX;

    private boolean submitTriggered = false;//只负责滑动
    
    private OnExerciseEndListener endListener;

    public ExerciseView(Context context) {
        super(context);
        loadExcludeTipState();
    }

    public ExerciseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadExcludeTipState();
    }

    public ExerciseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadExcludeTipState();
    }
    
    /**
     * Null until playAudio has created the helper.
     */
    public MediaPlayerControl getMediaPlayerControl(){
        return audioPlayerHelper != null ? audioPlayerHelper.getPlayerControl() : null;
    }
    
    /**
     * Requires that the helper already exists; playAudio creates it and then calls
     * delegate.gainMediaPlayerControl, which is the point where this setter can be called.
     */
    public void setMediaPlayerControl(MediaPlayerControl control){
        audioPlayerHelper.setPlayerControl(control);
    }

    public ExerciseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ExerciseDelegate delegate) {
        this.delegate = delegate;
    }

    public TextView getTimerText() {
        // Looked up by id on each call, so it works before setModel has run.
        return (TextView) findViewById(R.id.time);
    }

    /**
     * 初始化解析页面
     */
    public void resolutionHandler(boolean canDelete) {
        // Gives later code a list it can use without null checks.
        if (examModel.getVideoList() == null) {
            examModel.setVideoList(new ArrayList<>());
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.head_layout);
        // Clears the existing header before inflating the detail header into it, so repeated calls
        // don't stack copies.
        linearLayout.removeAllViews();
        View.inflate(getContext(), R.layout.exercise_detail_head, linearLayout);
        View back = linearLayout.findViewById(R.id.back_button);
        // 处理后退按钮的点击事件
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.back();
                }
            }

        });
        // The seek button comes from the inflated header layout and is removed whenever the model
        // says not to show it.
        if (!examModel.isShowSeekBar()) {
            linearLayout.removeView(linearLayout.findViewById(R.id.seek_button));
        }
    }

    public void setOperateArr(ExamOperate[] operateArr) {
        exerciseAdapter.setOperateArr(operateArr);
    }

    public void hideTimer() {
        getTimerText().setVisibility(View.GONE);
    }

    /**
     * Runs a one-second repeating task on the Timer's background thread; each tick posts to the UI
     * thread so the model update and the label change happen there. A TimerTask can be scheduled
     * only once, so each start after a stop relies on cancelTimer having nulled both fields, which
     * makes fresh objects get built here.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    getTimerText().post(new Runnable() {

                        public void run() {
                            examModel.increaseUsedTime();
                            // Formats milliseconds as minutes:seconds with the minutes not
                            // wrapped: 125000 gives 2 and 125 % 60 = 5, so "02:05"; 3725000 gives
                            // "62:05".
                            String usedTimeStr = String.format("%02d:%02d", examModel.getUsedTime() / (60 * 1000),
                                    ((examModel.getUsedTime() / 1000) % 60));
                            getTimerText().setText(usedTimeStr);
                        }
                    });
                }
            };
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Cancels both the Timer thread and the task and drops the references, so the next startTimer
     * builds new ones.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    public void setModel(final ExerciseModel model, final Activity activity, final ExamDisplayParams paramDisplay) {
        examModel = model;
        viewPager = getViewPager();
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);

        // A timer click (pause dialog) and the answer-sheet card are set up only when
        // getNeedResolution is false.
        if (!paramDisplay.getNeedResolution()) {
            findViewById(R.id.time).setOnClickListener(this);
            exerciseCard = new ExerciseCardView(getContext(), examModel);
            exerciseCard.setDelegate(cardListener);
        }

        model.setOnExamDataLoadListener(new ExerciseModel.ExamDataLoadListener () {
            // Load callbacks can arrive after the activity has closed; each callback checks this
            // first and ignores late results.
            private boolean isActivityAlive() {
                return activity != null && !activity.isFinishing();
            }

            @Override
            public void onExamDataLoadSuccess(int index, ExamItemDTO data) {
                // Callback might come later than activity finish, so validate first
                if (!isActivityAlive()) {
                    return;
                }

                // The pair maps the loaded index and item id to an outer page (first) and a
                // position in that page's child pager (second).
                Pair<Integer, Integer> position = exerciseAdapter.getPositionPair(index, data.getId());
                // Data is always stored, but views are refreshed only if the item sits on the
                // current page or the next one, since those are the pages the pager may already
                // have built.
                exerciseAdapter.setDataItem(index, data);

                if (position.first == viewPager.getCurrentItem() || position.first == viewPager.getCurrentItem() + 1) {
                    hideLoadingView();
                    // Called for its effect on the model; the returned item is not used here.
                    examModel.getExamItemByIndex(position.first);
                    exerciseAdapter.notifyDataSetChanged();
                    // Display side effects (video button or tip) run only for the page on screen,
                    // not for the preloaded next page.
                    if(position.first == viewPager.getCurrentItem()) {
                        onItemDisplayed(data, paramDisplay);
                    }
                    if (childPageListener != null && childPageListener.getChildViewPager() != null) {
                        ViewPager childViewPager = childPageListener.getChildViewPager();
                        ChildExamItemAdapter childExamItemAdapter = (ChildExamItemAdapter) childViewPager.getAdapter();
                        if (childExamItemAdapter != null) {
                            int childPosition = position.second;
                            // Same current-or-next rule as the outer pager: a child at position 3
                            // refreshes only if the child pager shows 2 or 3.
                            if (childPosition == childViewPager.getCurrentItem() || childPosition == childViewPager.getCurrentItem() + 1) {
                                childExamItemAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onExamDataLoadFailure(int index) {
                // A failure clears the loading state only when it concerns the page being shown.
                if (isActivityAlive() && index == viewPager.getCurrentItem()) {
                    hideLoadingView();
                }
            }
        });

        // Falls back to a title picked by exercise type when the model has none; a type past the
        // end of the titles array leaves the title null.
        if (model.getTitle() == null && model.getExerciseType() <= titles.length - 1) {
            model.setTitle(titles[model.getExerciseType()]);
        }
        exerciseAdapter = new ExamItemPagerAdapter(activity, model.getOperateArr(), paramDisplay,
                            model.getTitle(), model.getItemIndexMap());
        // Shared-material data is passed to the adapter only when the model has a material id map.
        if(model.getMaterialIdMap() != null){
            exerciseAdapter.setSameMaterial(model.getSameMaterial());
        }
        exerciseAdapter.setOnPageLoadListener(new ExamItemPagerAdapter.OnPageLoadListener(){
            /**
             * 当前页面View已构造出来（未显示就被加载，预处理一些东西）
             * @param view
             * @param position
             */
            @Override
            public void onPageLoaded(View view, int position) {
                applyFontSize(view, AppSettings.getInstance().getExerciseFontSize());
                if(viewPager.getCurrentItem() == position) {
                    ExamItemDTO examItemDTO = examModel.getExamItemByIndex(position);
                    if (examItemDTO != null) {
                        playAudio(view, examItemDTO.getAudioPath());
                        bindSynthesisAnswer(view, examItemDTO.getAnswerType(), position, paramDisplay.getNeedResolution());
                    }
                }
            }

        });
    }

    /**
     * Acts only for synthesis-answer items. The upload helper and its callback are created once
     * and reused for every page; the callback writes the uploaded image paths, together with the
     * paper id and current used time, into the operate of the page the helper reports.
     */
    private void bindSynthesisAnswer(View view, Integer aType, int index, boolean isAnalysis) {
        if(ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER.equals(aType) && view != null) {
            //绑定上传图片的回调指令
            if(imageUploadHelper == null){
                imageUploadHelper = new ExamRequestCodes();
                imageUploadHelper.setImageUploadCallBack(new ExamRequestCodes.ImageUploadCallback() {
                    @Override
                    public void onImageUploadCallBack(int page, String fromPath, String target) {
                        examModel.getExamItemZongheOperate(page).updateSelection(
                                examModel.getPaperId(),
                                examModel.getUsedTime(),
                                fromPath,
                                target);
                    }
                });
            }
            ExamItemZongheView zhView;
            // The page view is either the synthesis view itself or a layout that holds it under
            // desc_layout.
            if(view instanceof ExamItemZongheView){
                zhView = (ExamItemZongheView)view;
            }else{
                zhView = (ExamItemZongheView)view.findViewById(R.id.desc_layout);
            }
            imageUploadHelper.controlBindViewAndOperate(zhView, examModel.getExamItemZongheOperate(index), isAnalysis);
        }
    }

    /**
     * Stores new data for one index and redraws the pager; the overload below only redraws.
     */
    public void refreshExamItem(ExamItemDTO examItemDTO, int index){
        exerciseAdapter.setDataItem(index, examItemDTO);
        exerciseAdapter.notifyDataSetChanged();
    }

    public void refreshExamItem(){
        exerciseAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the tip at most once: the pending flag and the stored setting are both cleared before
     * the dialog opens, so later calls and later views skip it. The dialog fills the screen, and
     * any touch on its content closes it; returning false lets the touch continue as normal.
     */
    public void showExcludeOptionTip(){
        if(excludeTipPending){
            excludeTipPending = false;
            AppSettings.getInstance().setExamItemExcludeTip(false);
            Context context = getContext();
            final Dialog dialog = new Dialog(context, R.style.Transparent);
            View view = View.inflate(context, R.layout.view_exam_item_exclude_tip, null);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
            p.width = WindowManager.LayoutParams.MATCH_PARENT;

            dialogWindow.setAttributes(p);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    dialog.dismiss();
                    return false;
                }
            });
        }
    }
    
    /**
     * Loaded from AppSettings by every constructor through loadExcludeTipState.
     */
    private boolean excludeTipPending = false;
    
    private void loadExcludeTipState(){
       excludeTipPending = AppSettings.getInstance().isExamItemExcludeTip();
    }

    /**
     * Requires setModel first, since it attaches exerciseAdapter to the pager; it also shows the
     * stored used time in the same minutes:seconds form as the timer.
     */
    public void setExerciseBaseInfo() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(exerciseAdapter);
        String usedTimeStr = String.format("%02d:%02d", examModel.getUsedTime() / (60 * 1000), ((examModel.getUsedTime() / 1000) % 60));
        getTimerText().setText(usedTimeStr);
    }

    /**
     *
     * @return 当前题座号
     */
    public int getCurrentItem() {
        return ((CompatibleViewPager) findViewById(R.id.view_pager)).getCurrentItem();
    }

    public CompatibleViewPager getViewPager(){
       return (CompatibleViewPager) findViewById(R.id.view_pager);
    }

    /**
     * Re-enables the menu button and moves to the page with a smooth scroll, skipping the move if
     * that page is already shown.
     */
    public void gotoAppointExamItem(int index) {
        ImageView ivMenu = (ImageView) findViewById(R.id.btn_menu);
        ivMenu.setEnabled(true);
        ivMenu.setImageResource(R.drawable.ic_more_dot);
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Turns a card position and item id into outer and child positions, then uses the two-int
     * overload below.
     */
    public void gotoAppointExamItem(int position, long examItemId) {
        Pair<Integer, Integer> posPair = exerciseAdapter.getPositionPair(position, examItemId);
        gotoAppointExamItem(posPair.first, posPair.second);
    }

    public void gotoAppointExamItem(int position, int childPosition) {
        ImageView ivMenu = (ImageView) findViewById(R.id.btn_menu);
        ivMenu.setEnabled(true);
        ivMenu.setImageResource(R.drawable.ic_more_dot);
        ivMenu.setVisibility(View.VISIBLE);

        // A child position of -1 means "outer page only" and allows a smooth scroll; a child jump
        // makes the outer pager change pages at once.
        boolean smoothScroll = childPosition == -1 ? true : false;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, smoothScroll);
        }
        if (childPosition != -1) {
            // Page views are found by their Integer position tag; if the target page has not been
            // built yet, the child jump is skipped.
            View itemView = viewPager.findViewWithTag(position);
            if (itemView != null) {
                ViewPager mChildExamViewPager = (ViewPager) itemView.findViewById(R.id.xuanze_viewpager);
                // The child pager is moved only if it is visible on that page.
                if(mChildExamViewPager != null && mChildExamViewPager.getVisibility() == View.VISIBLE) {
                    mChildExamViewPager.setCurrentItem(childPosition, true);
                }
            }
        }
    }

    /*
        跳至下一题
     */
    public void gotoNextExamItem(){
        // Moves forward one step: through the nested child pager first if it is visible, then to
        // the next outer page, and on the last outer page opens the answer card. Example with 5
        // pages where page 4 shows child 2 of 3: the child goes to 3; at child 3 (the last), page
        // 4 is the last outer page, so the card opens.
        int curExamItemIndex = viewPager.getCurrentItem();
        int count = examModel.getOperateArr().length;
        View itemView  = viewPager.findViewWithTag(curExamItemIndex);

        // If the current page view cannot be found by its tag, nothing happens.
        if(itemView != null ){
            ViewPager mChildExamViewPager = (ViewPager)itemView.findViewById(R.id.xuanze_viewpager);
            if(mChildExamViewPager != null && mChildExamViewPager.getVisibility() == View.VISIBLE){
                int curChildExamItemIndex = mChildExamViewPager.getCurrentItem();
                if(mChildExamViewPager.getAdapter().getCount() - 1 > curChildExamItemIndex){
                    mChildExamViewPager.setCurrentItem(curChildExamItemIndex+1,true);
                }else {
                    if(curExamItemIndex < count - 1){
                        viewPager.setCurrentItem(curExamItemIndex + 1,true);
                    }else {
                        showExerciseCard();
                    }
                }
            }else {
                if (curExamItemIndex < count - 1) {
                    viewPager.setCurrentItem(curExamItemIndex + 1,true);
                } else {
                    showExerciseCard();
                }
            }
        }
    }

    /**
     * 展开折叠练习卡片
     */
    public void showExerciseCard() {
        if(exerciseCard != null) {
            FrameLayout layout = (FrameLayout) findViewById(R.id.content_layout);
            // The delegate is told isShow = true when the card's root_view is not yet inside the
            // content layout, meaning the card is about to open; no notice is sent while it is
            // animating.
            if (!exerciseCard.isAnimating() && delegate != null) {
                delegate.showOrHideExerciseCard(layout.findViewById(R.id.root_view) == null ? true : false);
            }
            // The card toggles itself even while animating; only the delegate notice is skipped.
            exerciseCard.showOrHideExerciseCard(layout);
        }
    }

    /**
     * Must follow setModel, since it uses viewPager and exerciseAdapter. Without getNeedResolution
     * the card button opens the answer sheet; with it, the qa and video buttons are routed to
     * onClick.
     */
    public void bindActions(ExamDisplayParams exerciseDisplay) {
        onPageChangeAction(exerciseDisplay);
        onPageTouchAction(exerciseDisplay);

        if(!exerciseDisplay.getNeedResolution()){
            findViewById(R.id.img_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExerciseCard();
					if(delegate != null){
						delegate.onExerciseAnswerSheetClick();
					}
                }
            });
        }else{
            findViewById(R.id.qa_button).setOnClickListener(this);
            findViewById(R.id.video_button).setOnClickListener(this);
        }
    }

    private void updateVideoButton(String videoPath){
        ImageView vButton = (ImageView)findViewById(R.id.video_button);
        // The path is stored on the button so onClick can pass it to the delegate; a blank path
        // hides the button.
        vButton.setTag(videoPath);
        if (StringUtil.isBlank(videoPath)) {
            vButton.setVisibility(View.GONE);
        } else {
            vButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the loading state, tells the delegate, then runs display side effects if the item is
     * loaded, or shows the loading state if it is not.
     */
    public void pageSelected(int index, ExamDisplayParams paramDisplay) {
        hideLoadingView();
        ExamItemDTO examItemDTO = examModel.getExamItemByIndex(index);
        if(delegate != null){
            delegate.pageSelected(index);
        }
        if (examItemDTO != null) {
            onItemDisplayed(examItemDTO, paramDisplay);
        }else{
            showLoadingView();
        }
    }
    /**
     * A blank audio path pauses any existing player, so moving to a page with no audio stops
     * playback. The first non-blank path creates the helper and asks the delegate for the player
     * control before the view is bound.
     */
    private void playAudio(View view, String audio){
        if(StringUtil.isNotBlank(audio)) {
            if(view != null) {
                AudioPlayView playView = (AudioPlayView)view.findViewById(R.id.audio_player_view);
                if(audioPlayerHelper == null){
                    audioPlayerHelper = new AudioPlayerHelper();
                    if(delegate != null){
                        delegate.gainMediaPlayerControl();
                    }
                }
                if (playView != null) {
                    audioPlayerHelper.bindPlayView(playView, audio);
                }
            }
        }else{
            if(audioPlayerHelper != null){
                audioPlayerHelper.pause();
            }
        }
    }

    /**
     * Finds the page view by its Integer position tag; a null view leaves the player untouched.
     */
    private void playAudioAt(int index, String audio) {
        View view = viewPager.findViewWithTag(Integer.valueOf(index));
        playAudio(view,audio);
    }

    /**
     * 题目详情显示回调
     */
    private void onItemDisplayed(ExamItemDTO examItemDTO, ExamDisplayParams paramDisplay) {
        // With getNeedResolution the video button follows the item; otherwise the one-time tip may
        // be shown.
        if(paramDisplay.getNeedResolution()) {
            updateVideoButton(examItemDTO.getVideoPath());
        }else {
            showExcludeOptionTip();
        }
    }

    /**
     * Adds a new listener on each call; the child listener is handed to the adapter so nested
     * pagers report their page changes.
     */
    public void onPageChangeAction(ExamDisplayParams paramDisplay) {
        ExamPageChangeListener listener = new ExamPageChangeListener(paramDisplay);
        viewPager.addOnPageChangeListener(listener);
        childPageListener = new ChildPageChangeListener();
        exerciseAdapter.setOnChildPageChangeListener(childPageListener);
    }

    /**
     * Only on the last outer page: a leftward drag of at least 10 pixels opens the answer card
     * once per gesture and consumes that move, because the pager has no next page to swipe to.
     * Example: down at x=300, move to x=289 gives 11, which triggers; a move to x=295 gives 5,
     * which does not.
     */
    public void onPageTouchAction(final ExamDisplayParams exerciseDisplay){
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(viewPager.getCurrentItem() == (exerciseAdapter.getCount()-1)){//最后一页
                    switch (event.getAction()){
                        case  MotionEvent.ACTION_DOWN:
                            touchStartX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Covers gestures whose DOWN was not recorded on the last page, for
                            // example after paging onto it mid-gesture.
                            if(touchStartX == 0){
                                touchStartX = event.getX();
                            }
                            if(!submitTriggered && (touchStartX-event.getX()) >= 10){
                                submitTriggered = true;
                                // The card opens only when getNeedResolution is false and
                                // getCanSubmitExam is true, but the move is consumed in either
                                // case.
                                if(!exerciseDisplay.getNeedResolution() && exerciseDisplay.getCanSubmitExam()) {
                                    showExerciseCard();
                                }
                                return true;//消费此次事件
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Reset on UP so the next gesture can trigger again.
                            touchStartX = 0;
                            submitTriggered = false;
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Applies the size to every page the pager currently holds; pages built later get the stored
     * setting in onPageLoaded.
     */
    public void changeFontSize(final int fontSize){
        applyFontSize(findViewById(R.id.view_pager), fontSize);
    }
    
    public void changeDayNight(final int daynight){
        applyDayNight(findViewById(R.id.view_pager), daynight);
    }

    /**
     * Walks the view tree from the last child to the first; any ViewGroup tagged "xuanze" gets the
     * night background when daynight is 1 and the normal one for any other value.
     */
    private void applyDayNight(View v, int daynight) {
     if (v instanceof ViewGroup) {
         if("xuanze".equals(v.getTag())) {
             if (daynight == 1) {
                 v.setBackgroundResource(R.drawable.exam_item_night_btn);
             } else {
                v.setBackgroundResource(R.drawable.exam_item_btn);
             }
         }
         ViewGroup viewgroup = (ViewGroup) v;
         int count = viewgroup.getChildCount();
         while (count > 0) {
             count--;
             applyDayNight(viewgroup.getChildAt(count), daynight);
         }
     }
 }

    /**
     * WebView is checked first because it is also a ViewGroup; its text is resized through
     * FontSizeBar instead of by walking its children. GridViews match no branch, so nothing inside
     * them is resized, and TextViews whose ids are on the exclusion list keep their size.
     */
    private void applyFontSize(View v, int fontSize){
        if (v instanceof WebView) {
            WebView wView = (WebView) v;
            FontSizeBar.renderWebSize(wView, fontSize);
            v.requestLayout();
            v.invalidate();
        } else if (v instanceof ViewGroup && !(v instanceof GridView)) {
            ViewGroup viewgroup = (ViewGroup) v;
            int count = viewgroup.getChildCount();
            while (count > 0) {
                count--;
                applyFontSize(viewgroup.getChildAt(count), fontSize);
            }
        }
        // 以下是特殊处理
        else if (v instanceof TextView && !isExcludedTextId(v.getId())) {
            TextView tv = (TextView) v;
            tv.setTextSize(fontSize);
            v.requestLayout();
            v.invalidate();
        }
    }

    /**
     * The ids are boxed to Integer, so indexOf compares by value; the array is rebuilt on every
     * call.
     */
    private boolean isExcludedTextId(Integer vId) {

        Integer[] arr=  {R.id.duoxuan_text,R.id.danxuan_text, R.id.statistics_img, R.id.analysis_img, R.id.from_img,
                R.id.knowledge_img, R.id.exam_right_answer,
                R.id.tv_num,
                R.id.title, R.id.note_title, R.id.note_delete, R.id.note_write,
                R.id.tv_current, R.id.tv_total, R.id.tv_reference,
        };

        return Arrays.asList(arr).indexOf(vId)!=-1;
    }

    public void showLoadingView() {
        // do nothing
    }

    public void hideLoadingView() {
        // do nothing
    }

    public void setOnExerciseEndListener(OnExerciseEndListener listener){
        endListener = listener;
    }
    
    /**
     * Returns true when a pause dialog existed and was dismissed; the dismiss listener then
     * restarts the timer.
     */
    public boolean pauseDismiss() {
        boolean flag = false;
        if (pauseDialog != null) {
            pauseDialog.dismiss();
            flag = true;
        }
        return flag;
    }
    
    public View getSeekButton() {
        return findViewById(R.id.seek_button);
    }

    /**
     * Every method has an empty default, so a subclass overrides only the events it needs.
     */
    public static abstract class ExerciseDelegate {

        /**
         * 提交试卷
         */
        public void exerciseSubmit() {
            // do nothing
        }

        /**
         * 返回上级
         */
        public void back() {
            // do nothing
        }
        /**
         * 正常练习时打开答题卡
         */
        public void onExerciseAnswerSheetClick() {

        }

        /**
         * 点击查看解析
         */
        public void onQaClick() {
            // do nothing
        }

        /**
         * 点击查看视频解析
         */
        public void onVideoClick(String videoPath) {
            // do nothing
        }

        /**
         * 切换页面时
         */
        public void pageSelected(int index) {
            // do nothing
        }
        
        /**
         * 显示或隐藏练习卡片
         * @param isShow
         */
        public void showOrHideExerciseCard(boolean isShow){
            // do nothing
        }
        
        /**
         * 音频播放器创建后回调
         */
        public void gainMediaPlayerControl(){
            // do nothing
        }

    }

    public interface OnExerciseEndListener{
        void OnExerciseEnd();
    }

    /**
     * Bridges the answer card: an item click jumps to that item (including its child position),
     * and submit is passed to the delegate.
     */
    private ExerciseCardView.ExerciseCardListener cardListener = new ExerciseCardView.ExerciseCardListener() {
        @Override
        public void onItemClick(int position, long examItemId) {
            gotoAppointExamItem(position, examItemId);
        }

        @Override
        public void onSubmitClick() {
            if (delegate != null) {
                delegate.exerciseSubmit();
            }
        }
    };

    /**
     * Indexed by the model's exercise type in setModel; the order of the entries matches the type
     * numbers.
     */
    private String[] titles = new String[] { "题目详情", "真题练习", "智能练习", "专项练习", "我的错题", "每日练习", "组卷练习",
            "模拟练习", "顺序练习", "随手练习", "二维码推荐练习" };

    @Override
    public void onClick(View view) {
        // Handles the qa and video buttons, the timer label and the pause dialog's continue
        // button, all of which are registered with this listener elsewhere in the class.
        if (view.getId() == R.id.qa_button) {
            if (delegate != null) {
                delegate.onQaClick();
            }
        } else if (view.getId() == R.id.video_button) {
            if (delegate != null) {
                delegate.onVideoClick((String)view.getTag());
            }
        } else if (view.getId() == R.id.time) {
            // The dialog is reused while it exists; the text shows the total item count and how
            // many are still unanswered.
            if (pauseDialog == null) {
                pauseDialog = DialogHelper.getInstance().getExercisePause(getContext());
            }
            TextView tvTip = (TextView) pauseDialog.findViewById(R.id.tv_tip);
            tvTip.setText("共" + examModel.getOperateArr().length + "道题" + ", " + "还剩"
                    + examModel.getNotAnswered() + "道未做");
            pauseDialog.findViewById(R.id.tv_continue).setOnClickListener(this);
            pauseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface paramDialogInterface) {
                    pauseDialog = null;
                    startTimer();
                }
            });
            pauseDialog.show();
            // The clock stops while the dialog is shown; onDismiss nulls the dialog and restarts
            // it.
            cancelTimer();
        } else if (view.getId() == R.id.tv_continue) {
            // Dismissing fires the listener set above, which restarts the timer.
            if (pauseDialog.isShowing()) {
                pauseDialog.dismiss();
            }
        }
    }

    /**
     * Pauses audio only if a player was ever created.
     */
    public void pause() {
        if (audioPlayerHelper != null) {
            audioPlayerHelper.pause();
        }
    }

    public void resume() {
        if (audioPlayerHelper != null) {
            audioPlayerHelper.resume();
        }
    }

    /**
     * Holds the display params given to bindActions, so page selection uses the same mode as the
     * rest of the setup.
     */
    class ExamPageChangeListener implements ViewPager.OnPageChangeListener {
        ExamDisplayParams displayParams;

        public ExamPageChangeListener(ExamDisplayParams paramDisplay) {
            displayParams = paramDisplay;
        }

        /**
         * The state argument is ignored; the pager's tag, when set to a MaterialScrollState, is
         * passed on to every MaterialLayout child that is currently attached.
         */
        public void onPageScrollStateChanged(int arg0) {
            MaterialLayout.MaterialScrollState flag = (MaterialLayout.MaterialScrollState) viewPager.getTag();
            if (flag != null) {
                int len = viewPager.getChildCount();
                for (int n = 0 ; n < len ; n++) {
                    View childView = viewPager.getChildAt(n);
                    if (childView instanceof MaterialLayout) {
                        MaterialLayout materialLayout = (MaterialLayout)viewPager.getChildAt(n);
                        materialLayout.onPageScrollStateChanged(flag);
                    }
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Prefers the DTO already held by the page's operate and falls back to the model, so audio
         * and the upload binding still work when only one of them has the item.
         */
        public void onPageSelected(int index) {
            pageSelected(index, displayParams);
            ExamItemDTO dto;
            if (exerciseAdapter.getOperate(index) != null) {
                dto = exerciseAdapter.getOperate(index).getExamItemDTO();
                if (dto == null) {
                    dto = examModel.getExamItemByIndex(index);
                }
            } else {
                dto = examModel.getExamItemByIndex(index);
            }
            if(dto != null){
                playAudioAt(index, dto.getAudioPath());
                bindSynthesisAnswer(viewPager.findViewWithTag(Integer.valueOf(index)), dto.getAnswerType(), index, displayParams.getNeedResolution());
            }
        }
    }

    /**
     * ViewPager嵌套ViewPager
     * 子ViewPager的index回调
     */
    public class ChildPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Maps a child position to its operate's order and asks the model for that item; the
         * position check guards against the operates list being shorter than the pager.
         */
        @Override
        public void onPageSelected(int position) {
            if (getChildViewPager() != null) {
                ChildExamItemAdapter adapter = (ChildExamItemAdapter)getChildViewPager().getAdapter();
                if (position < adapter.getOperates().size()) {
                    examModel.getExamItemByIndex(adapter.getOperates().get(position).getOrder());
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Returns the nested pager of the current outer page, or null if that page view is not
         * attached or has no xuanze_viewpager.
         */
        public ViewPager getChildViewPager() {
            ViewPager childViewPager = null;
            View childView = viewPager.findViewWithTag(viewPager.getCurrentItem());
            if (childView != null) {
                childViewPager = (ViewPager)childView.findViewById(R.id.xuanze_viewpager);
            }

            return childViewPager;
        }
    }

    public void onActivityResult(Intent data, int reqCode, int resCode, long paperId, int usedTime) {
        // Forwards only successful results, and only after the upload helper exists; a null Intent
        // is passed through only for request code 1000.
        if(Activity.RESULT_OK == resCode && imageUploadHelper != null && (data != null || 1000 == reqCode)){
                imageUploadHelper.onActivityResult(data, reqCode, paperId, usedTime);
        }
    }

    /**
     * Stops the timer thread and lets the upload helper release its resources.
     */
    public void onDestroy(){
        cancelTimer();
        if(imageUploadHelper != null){
            imageUploadHelper.onDestroy();
        }
    }

}
