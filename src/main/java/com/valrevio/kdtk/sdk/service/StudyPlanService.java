package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPlanService extends BaseRPCService {
    private static String LIST = "/userstudyplanservice/list.do";
    private static String DETAIL = "/studyplanservice/detail.do";
    private static String LEARNERS = "/studyplanservice/learners.do";
    private static String IS_BUY = "/studyplanservice/isbuy.do";
    private static String RESOURCES = "/studyplanservice/resources.do";
    private static String USER_PLAN = "/userstudyplanservice/detail.do";
    private static String PASS = "/userstudyplanservice/pass.do";

    /**
     * userId is placed in the map as given, even null. useCache and the handler pass unchanged to
     * the engine.
     */
    public void list(Long userId, boolean useCache, INetDataHandler<List<UserStudyPlanDTO>> result) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        engine.callPRCWithHandler(LIST, useCache, params, result);
    }

    /**
     * A study plan with its chapters and sections, lives, exam papers and a few of its learners.
     */
    public void detail(Long planId, INetDataHandler<StudyPlanDTO> result) {
        engine.callPRCWithHandler(DETAIL, false, planParams(planId), result);
    }

    /**
     * The plan's learners: "users" (some of them, UserDTOs) and "nums" (how many there are).
     */
    public void learners(Long planId, INetDataHandler<Map<String, Object>> result) {
        engine.callPRCWithHandler(LEARNERS, false, planParams(planId), result);
    }

    /**
     * Whether the signed-in user bought the plan: result "true" or "false".
     */
    public void isBuy(Long planId, INetDataHandler<BaseType> result) {
        engine.callPRCWithHandler(IS_BUY, false, planParams(planId), result);
    }

    /**
     * The resources of the plan's lives (each with its live status).
     */
    public void resources(Long planId, INetDataHandler<List<ResourceDTO>> result) {
        engine.callPRCWithHandler(RESOURCES, false, planParams(planId), result);
    }

    /**
     * The signed-in user's progress in the plan: sections unlocked and passed, stars, days since
     * joining.
     */
    public void userPlan(Long planId, INetDataHandler<UserStudyPlanDTO> result) {
        engine.callPRCWithHandler(USER_PLAN, false, planParams(planId), result);
    }

    /**
     * Records that the signed-in user passed a section with the stars earned; the answer is the
     * user's progress in the section's plan.
     */
    public void pass(Long sectionId, int stars, INetDataHandler<UserStudyPlanDTO> result) {
        Map<String, Object> params = new HashMap<>();
        params.put("sectionId", sectionId);
        params.put("stars", stars);
        engine.callPRCWithHandler(PASS, false, params, result);
    }

    private static Map<String, Object> planParams(Long planId) {
        Map<String, Object> params = new HashMap<>();
        params.put("planId", planId);
        return params;
    }
}
