/*
 * Reads the plan state from the "params" argument in initData and fills the views found in
 * initView. The check-in button calls share(), which builds the share panel once and binds a
 * provider that builds the link when a platform is picked. That provider sets shared, which
 * handleBackPressed reads to decide between closing at once and asking first. Without params,
 * nothing is filled and back closes straight away.
 */
package com.valrevio.learning;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.ShareConfig;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.learning.view.LearningPlanShareContentView;
import com.valrevio.mediator.params.StudyPlanParams;
import com.valrevio.mediator.route.ShareHelper;

/**
 * The day's check-in card of a study plan (argument "params", where the user stands): the plan,
 * the day of learning and the sections passed, checked in by sharing the card. Leaving before the
 * card was shared asks first (handleBackPressed).
 */
public class PlanCheckinFragment extends BaseFragment {

    private TextView planNameView;
    private TextView dayView;
    private LearningPlanShareContentView sectionsView;
    private LearningPlanShareContentView learnersView;
    private Button checkinButton;

    private StudyPlanParams params;
    private ShareConfig shareConfig;
    /**
     * Set as soon as the provider is asked for media, that is when a platform is chosen, whether
     * or not the share then completes. It is never reset.
     */
    private boolean shared;
    /**
     * Built on the first unshared back and reused after that.
     */
    private ConfirmDialog leaveDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_checkin;
    }

    @Override
    protected void initView() {
        planNameView = (TextView) rootView.findViewById(R.id.tv_plan_name);
        dayView = (TextView) rootView.findViewById(R.id.tv_checkin_day);
        sectionsView = (LearningPlanShareContentView) rootView.findViewById(R.id.view_pass_sections);
        learnersView = (LearningPlanShareContentView) rootView.findViewById(R.id.view_learners);
        checkinButton = (Button) rootView.findViewById(R.id.btn_checkin);
    }

    @Override
    protected void bindActions() {
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        params = getArguments() == null ? null : (StudyPlanParams) getArguments().getSerializable("params");
        // Without params the views keep their layout defaults and the button stays disabled, so
        // share() is never reached with null params.
        if (params == null) {
            checkinButton.setEnabled(false);
            return;
        }
        planNameView.setText(params.getPlanName());
        // Null counts read as 0, so a missing joinDays shows day 0.
        dayView.setText("学习第" + valueOf(params.getJoinDays()) + "天");
        sectionsView.setData(android.R.drawable.ic_menu_agenda, "通过小节",
                valueOf(params.getPassNum()) + "/" + valueOf(params.getSectionNum()));
        learnersView.setData(android.R.drawable.ic_menu_myplaces, "一起学习", valueOf(params.getLearnerCount()) + "人");
    }

    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    private void share() {
        // Created on the first tap and reused. If creation gives null, the tap does nothing and
        // the next tap tries again.
        if (shareConfig == null) {
            shareConfig = ShareHelper.createShareConfig(getActivity());
        }
        if (shareConfig == null) {
            return;
        }
        // The provider is rebound on every tap. The text is built from params when the platform is
        // picked.
        ShareHelper.bindMediaProvider(shareConfig, new ShareHelper.ShareMediaProvider() {
            @Override
            public ShareMedia createShareMedia(int platform) {
                // Choosing where to share counts as checking in.
                shared = true;
                ShareMedia media = new ShareMedia(getActivity(), null, ShareMedia.TYPE_LINK, true);
                String text = "我在学习《" + params.getPlanName() + "》第" + valueOf(params.getJoinDays()) + "天，已通过"
                        + valueOf(params.getPassNum()) + "节";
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

    /**
     * Back closes the page, after asking when the day's card was not shared yet.
     */
    public void handleBackPressed() {
        if (shared || params == null) {
            getActivity().finish();
            return;
        }
        if (leaveDialog == null) {
            // The listener dismisses the dialog before finishing the activity, so the dialog is
            // not left showing over a finishing activity.
            leaveDialog = new ConfirmDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leaveDialog.dismiss();
                    getActivity().finish();
                }
            });
            leaveDialog.setMessage("今天还没有打卡，确定离开吗？");
            leaveDialog.setButtonTexts("继续打卡", "离开");
        }
        leaveDialog.show();
    }
}
