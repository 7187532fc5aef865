package com.valrevio.learning.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.learning.R;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of a study plan's page: the plan's cover and name, the days since the user joined, a
 * ring of the sections passed out of all, the learners, the way to the plan's lives (with a tag
 * while one is live) and to its exam. A click listener set on this view goes to those two ways
 * (R.id.layout_live_ask_question, R.id.btn_exam_test).
 */
public class PlanHeaderView extends LinearLayout {

    private ImageView coverView;
    private TextView nameView;
    private TextView joinDaysView;
    private RoundProgressBarWidthNumber progressView;
    private TextView learnerCountView;
    private UserAvatarListView learnersView;
    private View liveView;
    private View liveTagView;
    private View examButton;

    private StudyPlanDTO plan;
    private UserStudyPlanDTO userPlan;

    public PlanHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_plan_header, this);
        coverView = (ImageView) findViewById(R.id.iv_plan_cover);
        nameView = (TextView) findViewById(R.id.tv_plan_name);
        joinDaysView = (TextView) findViewById(R.id.tv_join_days);
        progressView = (RoundProgressBarWidthNumber) findViewById(R.id.progress_plan);
        learnerCountView = (TextView) findViewById(R.id.tv_learner_count);
        learnersView = (UserAvatarListView) findViewById(R.id.view_learner_avatars);
        liveView = findViewById(R.id.layout_live_ask_question);
        liveTagView = findViewById(R.id.tv_live_tag);
        examButton = findViewById(R.id.btn_exam_test);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        liveView.setOnClickListener(l);
        examButton.setOnClickListener(l);
    }

    public void bindPlan(StudyPlanDTO plan, UserStudyPlanDTO userPlan) {
        this.plan = plan;
        this.userPlan = userPlan;
        nameView.setText(plan.getName());
        ImageLoader.display(getContext(), plan.getCover(), R.drawable.ic_course_lecturer_default, coverView);
        Integer joinDays = userPlan == null ? null : userPlan.getJoinDays();
        joinDaysView.setText(joinDays == null ? "" : "已加入" + joinDays + "天");
        // Without lives or papers the ways to them are not offered.
        liveView.setVisibility(plan.getLives() == null || plan.getLives().isEmpty() ? GONE : VISIBLE);
        examButton.setVisibility(plan.getPapers() == null || plan.getPapers().isEmpty() ? GONE : VISIBLE);
        refreshProgress();
    }

    /**
     * Shows the passed sections of the bound progress again (after the screen changed it).
     */
    public void refreshProgress() {
        if (plan == null) {
            return;
        }
        int total = plan.getSectionNum() == null ? 0 : plan.getSectionNum();
        int passed = userPlan == null || userPlan.getPassNum() == null ? 0 : userPlan.getPassNum();
        progressView.setProgressAnimated(passed, total);
    }

    public void bindLearners(int count, List<UserDTO> learners) {
        learnerCountView.setText(count + "人正在学习");
        learnersView.setUsers(learners == null ? new ArrayList<UserDTO>() : learners, 1);
    }

    public void showLiveTag() {
        liveTagView.setVisibility(VISIBLE);
    }

    public void hideLiveTag() {
        liveTagView.setVisibility(GONE);
    }
}
