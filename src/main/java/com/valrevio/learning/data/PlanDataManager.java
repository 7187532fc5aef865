package com.valrevio.learning.data;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.StudyPlanService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;

import java.util.List;
import java.util.Map;

/**
 * The study plan screens' data: the plan, the user's progress in it, its learners, its lives,
 * whether the user bought it, and passing a section, from the server (StudyPlanService); and the
 * last known purchase state of each plan, kept on the device per user so a screen can show it
 * before the server answers.
 * <p>
 * The screens hand plain handlers; each answer reaches them as the object named (StudyPlanDTO,
 * UserStudyPlanDTO, a Map of "users" and "nums", BaseType, a List of ResourceDTO).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PlanDataManager {

    static final String KEY_PURCHASED = "study_plan_purchased_";

    private StudyPlanService service() {
        return BeanManager.getBean(StudyPlanService.class);
    }

    // ---- the plan ----

    public void queryPlan(Long planId, final INetDataHandler handler) {
        service().detail(planId, new INetDataHandler<StudyPlanDTO>() {
            @Override
            public void bizSuccess(StudyPlanDTO plan) {
                handler.bizSuccess(plan);
            }

            @Override
            public boolean bizFail(RPCResult<StudyPlanDTO> result, NetResponse<StudyPlanDTO> response) {
                return handler.bizFail(result, response);
            }
        });
    }

    public void fetchPlanDetail(Long planId, INetDataHandler handler) {
        queryPlan(planId, handler);
    }

    public void queryUserPlan(Long planId, final INetDataHandler handler) {
        service().userPlan(planId, new INetDataHandler<UserStudyPlanDTO>() {
            @Override
            public void bizSuccess(UserStudyPlanDTO userPlan) {
                handler.bizSuccess(userPlan);
            }

            @Override
            public boolean bizFail(RPCResult<UserStudyPlanDTO> result, NetResponse<UserStudyPlanDTO> response) {
                return handler.bizFail(result, response);
            }
        });
    }

    public void queryLearners(Long planId, final INetDataHandler handler) {
        service().learners(planId, new INetDataHandler<Map<String, Object>>() {
            @Override
            public void bizSuccess(Map<String, Object> learners) {
                handler.bizSuccess(learners);
            }

            @Override
            public boolean bizFail(RPCResult<Map<String, Object>> result, NetResponse<Map<String, Object>> response) {
                return handler.bizFail(result, response);
            }
        });
    }

    public void fetchUsers(Long planId, INetDataHandler handler) {
        queryLearners(planId, handler);
    }

    public void queryResources(Long planId, final INetDataHandler handler) {
        service().resources(planId, new INetDataHandler<List<ResourceDTO>>() {
            @Override
            public void bizSuccess(List<ResourceDTO> resources) {
                handler.bizSuccess(resources);
            }

            @Override
            public boolean bizFail(RPCResult<List<ResourceDTO>> result, NetResponse<List<ResourceDTO>> response) {
                return handler.bizFail(result, response);
            }
        });
    }

    /**
     * Passing a section with the stars earned; the answer is the user's progress in the plan.
     */
    public void passSection(Long sectionId, int stars, final INetDataHandler handler) {
        service().pass(sectionId, stars, new INetDataHandler<UserStudyPlanDTO>() {
            @Override
            public void bizSuccess(UserStudyPlanDTO userPlan) {
                handler.bizSuccess(userPlan);
            }

            @Override
            public boolean bizFail(RPCResult<UserStudyPlanDTO> result, NetResponse<UserStudyPlanDTO> response) {
                return handler.bizFail(result, response);
            }
        });
    }

    // ---- buying ----

    public void queryPurchaseState(Long planId, final INetDataHandler handler) {
        service().isBuy(planId, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType state) {
                handler.bizSuccess(state);
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                return handler.bizFail(result, response);
            }
        });
    }

    public void fetchPurchaseState(Long planId, INetDataHandler handler) {
        queryPurchaseState(planId, handler);
    }

    /**
     * The purchase state last stored for the signed-in user; false when none was.
     */
    public boolean isPurchased(Long planId) {
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        return store != null && "true".equals(store.getSharedVal(purchaseKey(planId)));
    }

    public void setPurchased(Long planId, boolean purchased) {
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        if (store != null) {
            store.putShareVal(purchaseKey(planId), String.valueOf(purchased));
        }
    }

    private static String purchaseKey(Long planId) {
        return KEY_PURCHASED + UserManager.getInstance().getUserId() + "_" + planId;
    }
}
