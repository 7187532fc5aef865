/*
 * Lists the user's study plans with the sections passed in each and opens the page of the plan the
 * user taps. loadItems asks StudyPlanService for the plans of the current user id, skips any entry
 * without a StudyPlanDTO, and keeps plans aligned with the rows given to showItems so onItemClick
 * can map a position back to a plan.
 */
package com.valrevio.pointtask;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.StudyPlanService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Earning points with study plans: the user's plans with the sections passed in each; a plan opens
 * its page, where passing sections earns the points.
 */
public class StudyPlanTaskFragment extends TaskPageFragment {

    /**
     * Holds only entries whose getStudyPlan() is non-null, in row order; onItemClick depends on
     * both.
     */
    private final List<UserStudyPlanDTO> plans = new ArrayList<UserStudyPlanDTO>();

    @Override
    protected String getTaskTitle() {
        return "学习计划任务";
    }

    @Override
    protected String getTaskIntro() {
        return "每通过学习计划的一个小节，即可获得积分。";
    }

    @Override
    protected String getEmptyText() {
        return "还没有加入学习计划";
    }

    @Override
    protected void loadItems() {
        showStatus("加载中…");
        StudyPlanService service = BeanManager.getBean(StudyPlanService.class);
        service.list(UserManager.getInstance().getUserId(), false, new INetDataHandler<List<UserStudyPlanDTO>>() {
            @Override
            public void bizSuccess(List<UserStudyPlanDTO> list) {
                plans.clear();
                List<String> names = new ArrayList<String>();
                if (list != null) {
                    for (UserStudyPlanDTO userPlan : list) {
                        StudyPlanDTO plan = userPlan.getStudyPlan();
                        // Skipping here keeps plans and names the same length and guarantees that
                        // getStudyPlan() is non-null wherever plans is read.
                        if (plan == null) {
                            continue;
                        }
                        plans.add(userPlan);
                        names.add(plan.getName() + "　已通过" + valueOf(userPlan.getPassNum()) + "/"
                                + valueOf(plan.getSectionNum()) + "节");
                    }
                }
                showItems(names);
            }

            @Override
            public boolean bizFail(RPCResult<List<UserStudyPlanDTO>> result, NetResponse<List<UserStudyPlanDTO>> response) {
                showFailure(result.getMsg());
                return true;
            }
        });
    }

    /**
     * Unboxing a null Integer would throw NullPointerException; this gives 0 instead.
     */
    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    @Override
    protected void onItemClick(int position) {
        // The position indexes plans directly, and getStudyPlan() cannot be null here because such
        // entries were never added.
        StudyPlanNavigator.openPlan(getActivity(), plans.get(position).getStudyPlan().getId(), "pointtask");
    }
}
