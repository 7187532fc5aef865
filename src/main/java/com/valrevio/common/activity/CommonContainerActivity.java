/*
 * Hosts one of four fragments in a single container, chosen by the int "type" extra of the
 * starting intent, and sets the screen title to match. onCreate first looks for a fragment already
 * in the container, so a recreated activity reuses it instead of adding a second one. Otherwise it
 * builds the fragment and hands it every intent extra as arguments. Activity results are forwarded
 * to that fragment, and for the teacher-auth type a header button opens WebActivity with an app
 * text page.
 */
package com.valrevio.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.valrevio.common.AppConstants;
import com.valrevio.common.WebActivity;
import com.valrevio.common.WebParams;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.fragment.ExamPaperFragment;
import com.valrevio.kdtk.fragment.TeacherAuthFragment;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.lesson.fragment.RecommendLessonFragment;
import com.valrevio.lesson.MyLessonFragment;

/**
 * 通用容器Activity(用于无需单独开发Activity的场景)
 */
public class CommonContainerActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * 我的课程
     */
    public static final int TYPE_MY_LESSON = 1;

    /**
     * 推荐课程
     */
    public static final int TYPE_RECOMMEND_LESSON = 2;

    /**
     * 教师认证
     */
    public static final int TYPE_TEACHER_AUTH = 3;

    /**
     * 试卷
     */
    public static final int TYPE_EXAM_PAPER = 4;

    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_container);

        // After recreation the fragment manager has restored the fragment, so a non-null result
        // here means nothing new should be added.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);

        // A type outside 1 to 4, including the default 0 when the extra is missing, matches no
        // case and leaves the container empty with no title set.
        switch (getContainerType()) {
            case TYPE_MY_LESSON:
                setTitleText(R.string.my_lesson);
                if (currentFragment == null) {
                    currentFragment = new MyLessonFragment();
                    showFragment(currentFragment);
                }
                break;
            case TYPE_RECOMMEND_LESSON:
                // A non-empty "title" extra takes precedence over the default string resource.
                String title = getIntent().getStringExtra("title");

                if (!TextUtils.isEmpty(title)) {
                    setTitleText(title);
                } else {
                    setTitleText(R.string.recommend_lesson);
                }
                if (currentFragment == null) {
                    currentFragment = new RecommendLessonFragment();
                    showFragment(currentFragment);
                }
                break;
            case TYPE_TEACHER_AUTH:
                setTitleText(R.string.auth_teacher);
                setupExplainButton();
                if (currentFragment == null) {
                    currentFragment = new TeacherAuthFragment();
                    showFragment(currentFragment);
                }
                break;
            case TYPE_EXAM_PAPER:
                // Requires a serializable "exam_paper" extra; without it paper is null and
                // getTitle throws.
                ExamPaperDTO paper = (ExamPaperDTO) getIntent().getSerializableExtra("exam_paper");
                setTitleText(paper.getTitle());
                if (currentFragment == null) {
                    currentFragment = new ExamPaperFragment();
                    showFragment(currentFragment);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            // Forwarding lets the hosted fragment receive results of activities started through
            // this activity.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        // The fragment gets the intent extras as its arguments, so it can read the same keys, such
        // as "exam_paper", that the activity received.
        fragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss does not throw if state has already been saved, but the
        // transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    private int getContainerType() {
        return getIntent().getIntExtra("type", 0);
    }

    private void setupExplainButton() {
        TextView mBtnQuestion = (TextView) findViewById(R.id.option);
        mBtnQuestion.setVisibility(View.VISIBLE);
        mBtnQuestion.setText(R.string.explain);
        mBtnQuestion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the header option button is handled, and only the teacher-auth type gives it an
        // action, which matches setupExplainButton being called for that type alone.
        if (R.id.option == v.getId()) {
            switch (getContainerType()) {
                case TYPE_TEACHER_AUTH:
                    Intent intent = new Intent(this, WebActivity.class);
                    // Sharing is turned off for this page, and the APPTEXT type stores the string
                    // as the app text code.
                    WebParams params = new WebParams(AppConstants.APPTEXT, "\u6559\u5e08\u8ba4\u8bc1\u8bf4\u660e", false);
                    params.setTitle(UiUtils.getString(R.string.explain));
                    intent.putExtra("params", params);
                    startActivity(intent);
                    break;
            }
        }
    }
}
