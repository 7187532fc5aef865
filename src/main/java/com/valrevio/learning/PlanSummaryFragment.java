/*
 * Reads its three arguments in initData and fills the views found in initView. The share button
 * builds the share panel on first use and binds a provider that builds the link text when a
 * platform is picked. The exam button passes the plan id and the collected papers to
 * StudyPlanNavigator. The exam button is shown only when papers exist, and sharing is disabled
 * without params.
 */
package com.valrevio.learning;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.ShareConfig;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.learning.view.LearningPlanShareContentView;
import com.valrevio.learning.view.RoundProgressBarWidthNumber;
import com.valrevio.mediator.params.StudyPlanParams;
import com.valrevio.mediator.route.ShareHelper;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.yt.ytdeep.client.dto.ExamPaperDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown when the user has passed every section of a study plan (arguments "planId", "params" where
 * the user stands, "papers" the plan's exam papers): the plan, the days it took, the sections
 * passed and the fellow learners, sharing the achievement, and the way to the plan's exam.
 */
public class PlanSummaryFragment extends BaseFragment {

    private TextView planNameView;
    private RoundProgressBarWidthNumber progressView;
    private LearningPlanShareContentView daysView;
    private LearningPlanShareContentView sectionsView;
    private LearningPlanShareContentView learnersView;
    private Button shareButton;
    private Button examButton;

    private Long planId;
    private StudyPlanParams params;
    /**
     * Starts empty and gets only the ExamPaperDTO elements of the "papers" argument; the exam
     * button's visibility follows whether it stays empty.
     */
    private List<ExamPaperDTO> papers = new ArrayList<ExamPaperDTO>();
    private ShareConfig shareConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_summary;
    }

    @Override
    protected void initView() {
        planNameView = (TextView) rootView.findViewById(R.id.tv_plan_name);
        progressView = (RoundProgressBarWidthNumber) rootView.findViewById(R.id.progress_plan);
        daysView = (LearningPlanShareContentView) rootView.findViewById(R.id.view_join_days);
        sectionsView = (LearningPlanShareContentView) rootView.findViewById(R.id.view_pass_sections);
        learnersView = (LearningPlanShareContentView) rootView.findViewById(R.id.view_learners);
        shareButton = (Button) rootView.findViewById(R.id.btn_share);
        examButton = (Button) rootView.findViewById(R.id.btn_exam_test);
    }

    @Override
    protected void bindActions() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        examButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // planId is null when there are no arguments at all, and 0 when the arguments lack
                // "planId".
                StudyPlanNavigator.openExam(getActivity(), planId, papers);
            }
        });
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        if (getArguments() != null) {
            planId = getArguments().getLong("planId", 0L);
            params = (StudyPlanParams) getArguments().getSerializable("params");
            // The list's element type cannot be checked by the cast, so each element is tested and
            // any other type is dropped.
            List<Object> given = (List<Object>) getArguments().getSerializable("papers");
            if (given != null) {
                for (Object paper : given) {
                    if (paper instanceof ExamPaperDTO) {
                        papers.add((ExamPaperDTO) paper);
                    }
                }
            }
        }
        // Set before the params check, so the exam button follows the papers even when params is
        // missing.
        examButton.setVisibility(papers.isEmpty() ? View.GONE : View.VISIBLE);
        if (params == null) {
            // Without params the views keep their layout defaults and share() cannot run with null
            // params.
            shareButton.setEnabled(false);
            return;
        }
        planNameView.setText(params.getPlanName());
        int passNum = valueOf(params.getPassNum());
        int sectionNum = valueOf(params.getSectionNum());
        // Passed and total counts go in as they are, with null read as 0, for example 10 of 10.
        progressView.setProgressAnimated(passNum, sectionNum);
        daysView.setData(android.R.drawable.ic_menu_my_calendar, "学习天数", valueOf(params.getJoinDays()) + "天");
        sectionsView.setData(android.R.drawable.ic_menu_agenda, "通过小节", passNum + "/" + sectionNum);
        learnersView.setData(android.R.drawable.ic_menu_myplaces, "一起学习", valueOf(params.getLearnerCount()) + "人");
    }

    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    private void share() {
        if (shareConfig == null) {
            // Created on first use and reused; a null result makes the tap do nothing, and the
            // next tap tries again.
            shareConfig = ShareHelper.createShareConfig(getActivity());
        }
        if (shareConfig != null) {
            ShareHelper.bindMediaProvider(shareConfig, new ShareHelper.ShareMediaProvider() {
                @Override
                public ShareMedia createShareMedia(int platform) {
                    ShareMedia media = new ShareMedia(getActivity(), null, ShareMedia.TYPE_LINK, true);
                    // Built when a platform is picked. A null joinDays reads as 0 days. Unlike the
                    // check-in card, nothing is recorded about sharing.
                    String text = "我用" + valueOf(params.getJoinDays()) + "天完成了学习计划《" + params.getPlanName() + "》";
                    media.setTitle(text);
                    media.setDescription(text);
                    // Platform 600 also gets the text with the link appended through setSinaText;
                    // every platform gets the link as target.
                    if (platform == 600) {
                        media.setSinaText(text + " " + params.getUrl());
                    }
                    media.setTargetUrl(params.getUrl());
                    return media;
                }
            });
            shareConfig.show();
        }
    }
}
