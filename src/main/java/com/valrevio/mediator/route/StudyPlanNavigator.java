package com.valrevio.mediator.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.yt.ytdeep.client.dto.StudyPlanDTO;

import com.valrevio.kdtk.model.LessonParam;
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
    static final String PLAN_LIST = "com.valrevio.learning.StudyPlanListActivity";
    static final String LIVE_DETAIL = "com.valrevio.zzm.live.LiveDetailActivity";
    static final String COMMON_CONTAINER = "com.valrevio.common.activity.CommonContainerActivity";

    /**
     * CommonContainerActivity's page of an exam paper.
     */
    private static final int CONTAINER_TYPE_EXAM_PAPER = 4;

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
     * A list of plans under a title; compact: the list of a home module, whose clicks count for the
     * module (stat) and open a plan's promotion page rather than its detail.
     */
    public static void openStudyPlanList(Context context, List<StudyPlanDTO> plans, String title, boolean compact,
                                         Serializable stat) {
        Intent intent = intent(context, PLAN_LIST);
        intent.putExtra("plans", new ArrayList<StudyPlanDTO>(plans == null ? new ArrayList<StudyPlanDTO>() : plans));
        intent.putExtra("title", title);
        intent.putExtra("compact", compact);
        intent.putExtra("stat", stat);
        context.startActivity(intent);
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

    /**
     * The lives of a plan: one opens at once, of several the user picks one. planId is the plan
     * they belong to.
     */
    public static void openLiveList(final Context context, final List<LiveDTO> lives, final Long planId) {
        if (lives == null || lives.isEmpty()) {
            return;
        }
        String[] names = new String[lives.size()];
        for (int i = 0; i < lives.size(); i++) {
            LiveDTO live = lives.get(i);
            String name = live.getDescription() != null ? live.getDescription() : "直播" + (i + 1);
            if (live.getTeacher() != null) {
                name = name + "（" + live.getTeacher() + "）";
            }
            names[i] = name;
        }
        choose(context, "直播答疑", names, new Chosen() {
            @Override
            public void onChosen(int which) {
                LiveDTO live = lives.get(which);
                if (live.getId() == null) {
                    return;
                }
                Intent intent = intent(context, LIVE_DETAIL);
                intent.putExtra("liveId", live.getId().longValue());
                intent.putExtra("planId", planId == null ? 0L : planId.longValue());
                // The live's page shows what a lesson's live hands it (name, cover); here the live's own.
                LessonParam lessonParam = new LessonParam();
                lessonParam.setName(live.getDescription());
                lessonParam.setThumb(live.getPhoto());
                intent.putExtra("lessonParam", lessonParam);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The exam of a plan: its paper, or of several papers the one the user picks.
     */
    public static void openExam(final Context context, Long planId, final List<ExamPaperDTO> papers) {
        if (papers == null || papers.isEmpty()) {
            return;
        }
        String[] titles = new String[papers.size()];
        for (int i = 0; i < papers.size(); i++) {
            titles[i] = papers.get(i).getTitle() != null ? papers.get(i).getTitle() : "试卷" + (i + 1);
        }
        choose(context, "考试测评", titles, new Chosen() {
            @Override
            public void onChosen(int which) {
                Intent intent = intent(context, COMMON_CONTAINER);
                intent.putExtra("type", CONTAINER_TYPE_EXAM_PAPER);
                intent.putExtra("exam_paper", papers.get(which));
                context.startActivity(intent);
            }
        });
    }

    private interface Chosen {
        void onChosen(int which);
    }

    /**
     * One item goes on at once; of several the user picks one in a dialog (the first, where no
     * dialog can be shown: a context that is no activity).
     */
    private static void choose(Context context, String title, String[] items, final Chosen chosen) {
        if (items.length == 1 || !(context instanceof Activity)) {
            chosen.onChosen(0);
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chosen.onChosen(which);
            }
        }).show();
    }
}
