/*
 * Fills the tab from a LessonDTO and loads the lesson's first comments from CircleService.
 * initData reads the arguments and passes the lesson to refresh, which the lesson page may also
 * call later with a newer lesson. refresh stores the lesson and its id even when no view exists
 * yet, but fills the views only once rootView is set. loadComments is reached from refresh,
 * onResume and the comment view's retry, and each path needs a positive lessonId. Taps go to
 * onClick, which starts the comment activity by class name with the lesson's id and name.
 */
package com.valrevio.zzm.lesson.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.CircleService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.lesson.comment.LessonDetailCommentView;
import com.valrevio.zzm.lesson.adapter.LessonPagerAdapter;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.List;

/**
 * The introduction tab of a lesson's page: the lesson's name, teacher, organization, how many have
 * joined it and its description, and the newest comments on it (LessonDetailCommentView) with the
 * buttons to read them all or write one (CommentContainerActivity, types 2 and 1). The comments are
 * read again whenever the tab comes back, so a comment just written shows.
 * <p>
 * Arguments: the lesson's page extras ("lessonDTO", "lessonId").
 */
public class LessonIntroFragment extends BaseFragment implements LessonPagerAdapter.LessonPage, View.OnClickListener {

    /** How many comments the tab shows. */
    static final int COMMENT_COUNT = 3;
    /**
     * Started through Intent.setClassName in openComments, so this class holds no reference to the
     * activity's type.
     */
    static final String COMMENT_CONTAINER = "com.valrevio.lesson.comment.CommentContainerActivity";
    /** CommentContainerActivity's pages. */
    static final int COMMENT_TYPE_WRITE = 1;
    static final int COMMENT_TYPE_LIST = 2;

    private View scrollView;
    private TextView nameText;
    private TextView teacherText;
    private TextView joinCountText;
    private TextView descText;
    private LessonDetailCommentView commentView;

    /**
     * The last lesson given to refresh; later only its name is read, as the comment activity's
     * title extra.
     */
    private LessonDTO lessonDTO;
    /**
     * Taken from the "lessonId" argument, then replaced by the lesson's own id when it has one;
     * while it is 0 or less no comments are loaded and onResume does nothing.
     */
    private long lessonId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_intro;
    }

    @Override
    protected void initViews() {
        scrollView = rootView.findViewById(R.id.sv_intro);
        nameText = (TextView) rootView.findViewById(R.id.tv_lesson_name);
        teacherText = (TextView) rootView.findViewById(R.id.tv_lesson_teacher);
        joinCountText = (TextView) rootView.findViewById(R.id.tv_lesson_join_count);
        descText = (TextView) rootView.findViewById(R.id.tv_lesson_desc);
        commentView = (LessonDetailCommentView) rootView.findViewById(R.id.view_lesson_comment);
    }

    @Override
    protected void bindActions() {
        // Taps reaching this listener are sorted by view id in onClick, which acts only on the
        // write and all-comments buttons.
        commentView.setOnClickListener(this);
        commentView.setDelegate(new LessonDetailCommentView.Listener() {
            @Override
            public void onRetry() {
                loadComments();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            lessonId = args.getLong("lessonId", 0L);
            // A missing "lessonDTO" argument leaves the views empty, since refresh returns at once
            // on null, but the argument's lessonId still lets onResume load comments.
            refresh((LessonDTO) args.getSerializable("lessonDTO"), args);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lessonId > 0) {
            loadComments();
        }
    }

    // ---- LessonPage ----

    @Override
    public void refresh(LessonDTO lesson, Bundle extras) {
        if (lesson == null) {
            return;
        }
        lessonDTO = lesson;
        // A lesson without an id keeps the id already known, so comments can still load for it.
        if (lesson.getId() != null) {
            lessonId = lesson.getId();
        }
        // Without a view the lesson is only stored; the views are filled on a later refresh.
        if (rootView == null) {
            return;
        }
        nameText.setText(lesson.getName());
        String teacher = lesson.getTeacher();
        // Teacher and organization are joined with two spaces: teacher "A" and organization "B"
        // give "A  B"; an empty teacher gives "B"; an empty organization leaves the teacher alone.
        if (!TextUtils.isEmpty(lesson.getOrganization())) {
            teacher = TextUtils.isEmpty(teacher) ? lesson.getOrganization() : teacher + "  " + lesson.getOrganization();
        }
        showText(teacherText, TextUtils.isEmpty(teacher) ? null : getString(R.string.lesson_teacher, teacher));
        Integer joinCount = lesson.getJoinCount();
        showText(joinCountText, joinCount == null ? null : getString(R.string.lesson_join_count, joinCount));
        showText(descText, lesson.getDescription());
        // Each refresh reloads the comments, so a new lesson id also brings its own comments.
        loadComments();
    }

    @Override
    public void renderBuyState(int buyState) {
        // The introduction reads the same whether the lesson is bought or not.
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }

    /**
     * Null or empty text hides the view entirely (GONE, taking no space); any other text shows it.
     */
    private static void showText(TextView view, String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    // ---- comments ----

    private void loadComments() {
        // Called before the view exists or without a known lesson it does nothing, so no request
        // is made with id 0.
        if (rootView == null || lessonId <= 0) {
            return;
        }
        commentView.showLoading();
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        service.queryQuestionListByTarget(lessonId, StatusesDTO.STATUSES_TARGETTYPE_LESSON_COMMENT, null,
                COMMENT_COUNT, new INetDataHandler<List<StatusesDTO>>() {
                    @Override
                    public void bizSuccess(List<StatusesDTO> comments) {
                        // The answer can come after the fragment is detached or its view
                        // destroyed; it is then dropped instead of touching a dead view.
                        if (isAdded() && rootView != null) {
                            commentView.showComments(comments, false);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                        if (isAdded() && rootView != null) {
                            // Failure hands the comment view no list and the flag set, unlike
                            // success's false; its retry leads back to loadComments.
                            commentView.showComments(null, true);
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Writing needs a signed-in user: a visitor gets the login dialog and no activity is
        // started.
        if (v.getId() == R.id.btn_write_comment) {
            if (UserManager.getInstance().isVisitor()) {
                FeedbackNavigator.showLoginDialog(getActivity(), false);
                return;
            }
            openComments(COMMENT_TYPE_WRITE);
        } else if (v.getId() == R.id.btn_all_comment) {
            openComments(COMMENT_TYPE_LIST);
        }
    }

    private void openComments(int type) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity(), COMMENT_CONTAINER);
        intent.putExtra("type", type);
        intent.putExtra("targetId", lessonId);
        intent.putExtra("title", lessonDTO == null ? null : lessonDTO.getName());
        startActivity(intent);
        // Only the write page slides in from the bottom; the list page uses the default
        // transition.
        if (type == COMMENT_TYPE_WRITE) {
            getActivity().overridePendingTransition(R.anim.in_from_bottom, 0);
        }
    }
}
