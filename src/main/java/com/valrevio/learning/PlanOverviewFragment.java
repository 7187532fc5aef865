/*
 * Loads a plan and then the user's progress on it, and builds the catalogue as plain TextView rows
 * in catalogLayout. load() first requests the plan. Only when the plan arrives does it request the
 * user plan, then it calls render with both, or with null progress if that second request fails. A
 * failed or null plan shows the error state, and tapping the loading view runs load() again.
 * render reads the only-left setting each time it runs.
 */
package com.valrevio.learning;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.learning.data.PlanDataManager;
import com.yt.ytdeep.client.dto.StudyPlanCatalogDTO;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;

import java.util.Arrays;
import java.util.List;

/**
 * The catalogue of a study plan (argument "planId"): its chapters and their sections, each section
 * marked passed (with its stars) or not for the user. With the plan's setting to show only what is
 * left (PlanSettingsFragment), passed sections are left out.
 */
public class PlanOverviewFragment extends BaseFragment {

    private TextView planNameView;
    private LinearLayout catalogLayout;
    private LoadingDataTipsView loadingView;

    private PlanDataManager dataManager;
    private Long planId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_overview;
    }

    @Override
    protected void initView() {
        planNameView = (TextView) rootView.findViewById(R.id.tv_plan_name);
        catalogLayout = (LinearLayout) rootView.findViewById(R.id.ll_catalog);
        loadingView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void bindActions() {
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
    }

    @Override
    protected void initData() {
        dataManager = new PlanDataManager();
        // With no arguments, or no "planId" among them, plan 0 is requested.
        planId = getArguments() == null ? 0L : getArguments().getLong("planId", 0L);
        load();
    }

    private void load() {
        loadingView.showLoading();
        dataManager.queryPlan(planId, new INetDataHandler<StudyPlanDTO>() {
            @Override
            public void bizSuccess(final StudyPlanDTO plan) {
                // The replies come back later; a fragment no longer attached to an activity skips
                // all view work.
                if (getActivity() == null) {
                    return;
                }
                if (plan == null) {
                    loadingView.showError();
                    return;
                }
                planNameView.setText(plan.getName());
                // The plan is captured as final so the nested reply can hand it to render together
                // with the user plan.
                dataManager.queryUserPlan(planId, new INetDataHandler<UserStudyPlanDTO>() {
                    @Override
                    public void bizSuccess(UserStudyPlanDTO userPlan) {
                        if (getActivity() != null) {
                            loadingView.hide();
                            render(plan, userPlan);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<UserStudyPlanDTO> result, NetResponse<UserStudyPlanDTO> response) {
                        // Without the user's progress the catalogue is shown as it is.
                        if (getActivity() != null) {
                            loadingView.hide();
                            render(plan, null);
                        }
                        return true;
                    }
                });
            }

            @Override
            public boolean bizFail(RPCResult<StudyPlanDTO> result, NetResponse<StudyPlanDTO> response) {
                if (getActivity() != null) {
                    loadingView.showError();
                }
                return false;
            }
        });
    }

    private void render(StudyPlanDTO plan, UserStudyPlanDTO userPlan) {
        // Clears earlier rows so a reload does not append a second copy of the catalogue.
        catalogLayout.removeAllViews();
        // The passed ids come as one comma-separated string, for example "12,15" becomes ["12",
        // "15"]. A missing user plan or an empty string leaves passIds null, so no section counts
        // as passed.
        List<String> passIds = userPlan == null || TextUtils.isEmpty(userPlan.getPassIds())
                ? null : Arrays.asList(userPlan.getPassIds().split(","));
        // Read on each render, so a change made in the settings shows on the next load.
        boolean onlyLeft = PlanSettingsFragment.isOnlyLeftShown(planId);
        // With no chapters the layout stays empty after the clearing above.
        if (plan.getChapters() == null) {
            return;
        }
        for (StudyPlanCatalogDTO chapter : plan.getChapters()) {
            addRow(chapter.getName(), 16, 0xff333333, 0);
            if (chapter.getSections() == null) {
                continue;
            }
            // The counter is reset per chapter and increased before the skip, so numbers keep
            // their places. If sections 1 and 2 are passed and only-left is on, the first row
            // shown reads "3.".
            int index = 0;
            for (StudyPlanCatalogDTO section : chapter.getSections()) {
                index++;
                // Ids are compared as strings against the split list; a null id gets the empty
                // key.
                String key = section.getId() == null ? "" : String.valueOf(section.getId());
                boolean passed = passIds != null && passIds.contains(key);
                if (passed && onlyLeft) {
                    continue;
                }
                StringBuilder text = new StringBuilder().append(index).append(". ").append(section.getName());
                if (passed) {
                    // passed implies passIds is set, which implies userPlan is non-null. The stars
                    // are looked up with the same string key.
                    Integer stars = userPlan.getStarMap() == null ? null : userPlan.getStarMap().get(key);
                    text.append("　已通过");
                    for (int i = 0; i < 3; i++) {
                        // Always three marks, filled while i is below the star count: 2 stars give
                        // ★★☆, null gives ☆☆☆ and anything above 3 gives ★★★.
                        text.append(stars != null && i < stars ? '★' : '☆');
                    }
                }
                addRow(text.toString(), 14, passed ? 0xff999999 : 0xff666666, 16);
            }
        }
    }

    private void addRow(String text, int sizeSp, int color, int indentDp) {
        TextView row = new TextView(getActivity());
        float density = getResources().getDisplayMetrics().density;
        row.setText(text);
        row.setTextSize(sizeSp);
        row.setTextColor(color);
        // Left padding is 15dp plus the indent, so chapters sit at 15dp and sections at 31dp (62px
        // at a density of 2).
        row.setPadding((int) ((15 + indentDp) * density), (int) (8 * density), (int) (15 * density), (int) (8 * density));
        catalogLayout.addView(row);
    }
}
