package com.valrevio.mediator.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.valrevio.mediator.params.StudyPlanParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the study-plan screens: the plan's promotion page, its detail page, and the plan pages of
 * LearningPlanContainerActivity. Screens are named by class name. A context that is no activity
 * starts the screen in a new task.
 */
public class StudyPlanNavigator {

    static final String PUBLICITY = "com.valrevio.learning.LearningPlanPublicityActivity";
    static final String DETAIL = "com.valrevio.learning.LearningPlanDetailActivity";
    static final String CONTAINER = "com.valrevio.learning.LearningPlanContainerActivity";

    /**
     * LearningPlanContainerActivity's pages ("fragType").
     */
    private static final int PAGE_OVERVIEW = 1;
    private static final int PAGE_TASK = 2;
    private static final int PAGE_SUMMARY = 5;

    private StudyPlanNavigator() {
    }

    private static Intent intent(Context context, String screen) {
        Intent intent = new Intent();
        intent.setClassName(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static Intent plan(Context context, String screen, Long planId, String srcChannel) {
        Intent intent = intent(context, screen);
        intent.putExtra("planId", planId == null ? 0L : planId.longValue());
        intent.putExtra("srcChannel", srcChannel);
        return intent;
    }

    /**
     * The plan's detail page, where the user studies it.
     */
    public static void openPlan(Context context, Long planId, String srcChannel) {
        context.startActivity(plan(context, DETAIL, planId, srcChannel));
    }

    public static void openStudyPlanDetail(Context context, Long planId, String srcChannel) {
        openPlan(context, planId, srcChannel);
    }

    /**
     * The plan's promotion page, where the user joins it (it goes on to the detail page once the
     * plan is the user's).
     */
    public static void openStudyPlan(Context context, Long planId, String srcChannel) {
        context.startActivity(plan(context, PUBLICITY, planId, srcChannel));
    }

    /**
     * The plan's overview with its catalogue.
     */
    public static void openCatalog(Context context, Long planId, String srcChannel) {
        Intent intent = plan(context, CONTAINER, planId, srcChannel);
        intent.putExtra("fragType", PAGE_OVERVIEW);
        context.startActivity(intent);
    }

    /**
     * The task page of one section of a plan (the catalogue entry of the section).
     */
    public static void openSection(Context context, Serializable catalog) {
        Intent intent = intent(context, CONTAINER);
        intent.putExtra("fragType", PAGE_TASK);
        intent.putExtra("catalog", catalog);
        context.startActivity(intent);
    }

    /**
     * The summary page shown when the user finished a plan: where the user stands (params) and the
     * plan's exam papers. The page opens as its own screen; fragmentManager is the caller's.
     */
    public static void showPlanFinished(Activity activity, Long planId, StudyPlanParams params, List<?> papers,
                                        FragmentManager fragmentManager) {
        Intent intent = plan(activity, CONTAINER, planId, null);
        intent.putExtra("fragType", PAGE_SUMMARY);
        intent.putExtra("params", params);
        if (papers != null) {
            intent.putExtra("papers", new ArrayList<Object>(papers));
        }
        activity.startActivity(intent);
    }
}
