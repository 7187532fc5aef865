package com.valrevio.kdtk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.common.AppConstants;
import com.valrevio.common.WebParams;
import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens the app's screens with the extras each of them reads; the signed-in user for code that has
 * no screen at hand. Screens are named by class name, so this class does not depend on the
 * screens it opens. A context that is no activity starts the screen in a new task.
 */
public class FeedbackNavigator {

    static final String LOGIN_MULTI = "com.valrevio.zzm.activity.LoginMultiActivity";
    static final String LOGIN_DIALOG = "com.valrevio.kdtk.activity.LoginDialog";
    static final String FEEDBACK_CONVERSATION = "com.valrevio.feedback.FeedBackConversationActivity";
    static final String CONVERSATION_LIST = "com.valrevio.feedback.ConversationListActivity";
    static final String FEEDBACK_MORE_WORDS = "com.valrevio.feedback.FeedbackMoreWordsActivity";
    static final String ORDER_DETAIL = "com.valrevio.purchase.OrderDetailActivity";
    static final String BATCH_DOWNLOAD = "com.valrevio.qr.BookResourceBatchDownloadActivity";
    static final String LIVE_DETAIL = "com.valrevio.zzm.live.LiveDetailActivity";
    static final String LIVE_MANAGEMENT = "com.valrevio.zzm.live.LiveManagementActivity";
    static final String BARCODE_SCANNER = "com.valrevio.zzm.activity.BarcodeScannerActivity";
    static final String COMMON_CONTAINER = "com.valrevio.common.activity.CommonContainerActivity";
    static final String EMPTY = "com.valrevio.common.activity.EmptyActivity";
    static final String WEB = "com.valrevio.common.WebActivity";
    static final String APP_TEXT = "com.valrevio.kdtk.activity.AppTextActivity";
    static final String EXAM_RESULT_REPORT = "com.valrevio.kdtk.exam.activity.ExamResultReportActivity";
    static final String EXERCISE = "com.valrevio.kdtk.exam.activity.ExerciseActivity";
    static final String EXPORT_DESCRIPTION = "com.valrevio.personalcenter.activity.ExportDescriptionActivity";
    static final String ADVANCED_SETTING = "com.valrevio.kdtk.activity.AdvancedSettingActivity";
    static final String STUDY_CARD = "com.valrevio.kdtk.activity.list.StudyCardActivity";
    static final String PREPARATION_TAB_LIST = "com.valrevio.zzm.activity.PreparationDataTabTwoListActivity";

    /**
     * CommonContainerActivity's page of the teacher authentication.
     */
    private static final int CONTAINER_TYPE_TEACHER_AUTH = 3;

    /**
     * PreparationDataTabTwoListActivity's tabbed book lists of one module.
     */
    private static final int PREPARATION_TYPE_MODULE_BOOKS = 0x001;

    /**
     * ExerciseActivity's "from" for an exercise opened from its result report: leaving it closes
     * the report as well.
     */
    private static final int EXERCISE_FROM_REPORT = 2;

    protected FeedbackNavigator() {
    }

    static Intent intent(Context context, String screen) {
        Intent intent = new Intent();
        intent.setClassName(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // ---- the signed-in user ----

    public static LoginDTO getLoginDTO() {
        return UserManager.getInstance().getLoginDTO();
    }

    public static UserInfo getUserInfo() {
        return UserManager.getInstance().getUserInfo();
    }

    /**
     * Signs the user out and opens the login screen in place of every other screen.
     */
    public static void logout(Context context) {
        UserManager.getInstance().logout();
        Intent intent = intent(context, LOGIN_MULTI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // ---- login ----

    /**
     * The login screen; sessionInvalid tells it the server ended the session (back is then
     * disabled).
     */
    public static void toLoginMulti(Context context, boolean sessionInvalid) {
        Intent intent = intent(context, LOGIN_MULTI);
        intent.putExtra("session.invalid", sessionInvalid);
        context.startActivity(intent);
    }

    /**
     * The login dialog screen, over the current one.
     */
    public static void showLoginDialog(Context context, boolean isForceLogin) {
        Intent intent = intent(context, LOGIN_DIALOG);
        intent.putExtra("isForceLogin", isForceLogin);
        context.startActivity(intent);
    }

    // ---- feedback ----

    /**
     * A feedback conversation: role is the user's side (UserSuggestionDTO roles), title the screen
     * title ("" for the default), from where the user came from.
     */
    public static void toFeedBackConversationActivity(Context context, Integer role, String title, String from,
                                                      Long conversationId) {
        Intent intent = intent(context, FEEDBACK_CONVERSATION);
        intent.putExtra("role", role == null ? 0 : role.intValue());
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("conversationId", conversationId == null ? 0L : conversationId.longValue());
        context.startActivity(intent);
    }

    public static void toConversationListActivity(Context context) {
        context.startActivity(intent(context, CONVERSATION_LIST));
    }

    /**
     * The page for describing a problem with a resource in words.
     */
    public static void toFeedbackMoreWordsActivity(Context context, ResourceDTO resource, boolean isLandscape,
                                                   Long entityId, Integer entityType) {
        Intent intent = intent(context, FEEDBACK_MORE_WORDS);
        intent.putExtra("resourceDTO", resource);
        intent.putExtra("isLandscape", isLandscape);
        if (entityId != null) {
            intent.putExtra("entityId", entityId.longValue());
        }
        if (entityType != null) {
            intent.putExtra("entityType", entityType.intValue());
        }
        context.startActivity(intent);
    }

    // ---- buying ----

    public static void toOrderDetailActivity(Context context, Long bizId, Integer orderType) {
        toOrderDetailActivity(context, bizId, orderType, null);
    }

    /**
     * The order page for buying an item: bizId the item, orderType a UserOrderDTO order type,
     * srcChannel where the purchase started (for statistics).
     */
    public static void toOrderDetailActivity(Context context, Long bizId, Integer orderType, String srcChannel) {
        Intent intent = intent(context, ORDER_DETAIL);
        if (bizId != null) {
            intent.putExtra("bizId", bizId.longValue());
        }
        if (orderType != null) {
            intent.putExtra("orderType", orderType.intValue());
        }
        intent.putExtra("srcChannel", srcChannel);
        context.startActivity(intent);
    }

    public static void toStudyCardActivity(Context context) {
        context.startActivity(intent(context, STUDY_CARD));
    }

    /**
     * The book lists (in tabs) of one module.
     */
    public static void toNewBookResultListActivityForPreparation(Context context, Long moduleId) {
        Intent intent = intent(context, PREPARATION_TAB_LIST);
        intent.putExtra("type", PREPARATION_TYPE_MODULE_BOOKS);
        intent.putExtra("prepareId", moduleId == null ? 0L : moduleId.longValue());
        context.startActivity(intent);
    }

    // ---- resources and downloads ----

    /**
     * Downloading many resources at once: those of a book (or one of its sections), or the given
     * list (when bookId is null); curPlayResId marks the one playing.
     */
    public static void toBatchDownloadActivity(Context context, Long bookId, Long sectionId, List<?> downloadVOs,
                                               Long curPlayResId) {
        Intent intent = intent(context, BATCH_DOWNLOAD);
        if (bookId != null) {
            intent.putExtra("bookId", bookId.longValue());
        }
        if (sectionId != null) {
            intent.putExtra("sectionId", sectionId.longValue());
        }
        if (downloadVOs != null) {
            intent.putExtra("downloadVOs", new ArrayList<Object>(downloadVOs));
        }
        if (curPlayResId != null) {
            intent.putExtra("curPlayResId", curPlayResId.longValue());
        }
        context.startActivity(intent);
    }

    /**
     * How to export a book's resources to a computer.
     */
    public static void toExportDescriptionActivity(Context context, Long bookId, boolean isTeacher) {
        Intent intent = intent(context, EXPORT_DESCRIPTION);
        intent.putExtra("bookId", bookId == null ? 0L : bookId.longValue());
        intent.putExtra("isTeacher", isTeacher);
        context.startActivity(intent);
    }

    /**
     * How to export one resource to a computer.
     */
    public static void toExportDescriptionActivity(Context context, ResourceDTO resource, boolean isTeacher) {
        Intent intent = intent(context, EXPORT_DESCRIPTION);
        HashMap<String, Object> resourceModel = new HashMap<String, Object>();
        if (resource != null) {
            resourceModel.put("resId", resource.getId());
            resourceModel.put("resIdSign", resource.getIdSign());
            resourceModel.put("resType", resource.getType());
            intent.putExtra("bookId", resource.getBookId() == null ? 0L : resource.getBookId().longValue());
        }
        intent.putExtra("resourceModelDic", resourceModel);
        intent.putExtra("isTeacher", isTeacher);
        context.startActivity(intent);
    }

    public static void toBarcodeScannerActivity(Context context) {
        context.startActivity(intent(context, BARCODE_SCANNER));
    }

    public static void toTeacherAuthActivity(Context context) {
        Intent intent = intent(context, COMMON_CONTAINER);
        intent.putExtra("type", CONTAINER_TYPE_TEACHER_AUTH);
        context.startActivity(intent);
    }

    public static void toAdvancedOptions(Context context) {
        context.startActivity(intent(context, ADVANCED_SETTING));
    }

    /**
     * A page that only says there is nothing to show.
     */
    public static void toEmptyActivity(Context context, String title, String tip, int icon) {
        Intent intent = intent(context, EMPTY);
        intent.putExtra("title", title);
        intent.putExtra("tip", tip);
        intent.putExtra("icon", icon);
        context.startActivity(intent);
    }

    // ---- web pages ----

    /**
     * A web page of the given kind (a url, a server text code, ...) with its content.
     */
    public static void toWebActivity(Context context, AppConstants type, String content, String title) {
        WebParams params = new WebParams(type, content);
        if (title != null) {
            params.setTitle(title);
        }
        Intent intent = intent(context, WEB);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * A text the server keeps under a code.
     */
    public static void toWebActivityForAppText(Context context, String title, String code) {
        Intent intent = intent(context, APP_TEXT);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    // ---- live ----

    /**
     * A live of a lesson: lessonParam the lesson it belongs to, resource the live's resource.
     */
    public static void toLiveDetailActivity(Context context, long liveId, Serializable lessonParam, ResourceDTO resource) {
        Intent intent = intent(context, LIVE_DETAIL);
        intent.putExtra("liveId", liveId);
        intent.putExtra("lessonParam", lessonParam);
        intent.putExtra("resourceDTO", resource);
        // The live's page reads the live's state ("status") to choose between the live and its replay.
        if (resource != null && resource.getStatus() != null) {
            intent.putExtra("status", resource.getStatus().intValue());
        }
        context.startActivity(intent);
    }

    /**
     * Managing a live's discussion (type 0) or questions (type 1).
     */
    public static void toLiveManagementActivity(Context context, int type, long liveId) {
        Intent intent = intent(context, LIVE_MANAGEMENT);
        intent.putExtra("type", type);
        intent.putExtra("liveId", liveId);
        context.startActivity(intent);
    }

    // ---- exercises ----

    /**
     * The report of a finished exercise. The exercise goes to the report through BeanManager.
     */
    public static void toExamResultReport(Activity activity, ExerciseModel exerciseModel, int needCalScore,
                                          int canSubmitExam, int loadResultFrom, long qrid) {
        BeanManager.addParam(ExerciseModel.EXAM_PARAM_KEY, exerciseModel);
        Intent intent = intent(activity, EXAM_RESULT_REPORT);
        intent.putExtra("needCalScore", needCalScore);
        intent.putExtra("canSubmitExam", canSubmitExam);
        intent.putExtra("loadResultFrom", loadResultFrom);
        intent.putExtra("qrid", qrid);
        activity.startActivity(intent);
    }

    /**
     * The explained answers of an exercise, from its report: the items are shown with the user's
     * answers and their explanations, starting at item position pos (startExamItemId). The
     * report's extras go along.
     */
    public static void toExerciseAnalysisFromReport(Activity activity, ExerciseModel exerciseModel, int pos,
                                                    long startExamItemId, Intent reportIntent) {
        ExamDisplayParams params = new ExamDisplayParams();
        params.setCanDoExam(false);
        params.setCanSubmitExam(false);
        params.setNeedResolution(true);
        params.setNeedShowUserAnswer(true);
        exerciseModel.setStartIndex(pos);
        BeanManager.addParam(ExamDisplayParams.PARAM_KEY, params);
        BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);

        Intent intent = intent(activity, EXERCISE);
        Bundle extras = reportIntent == null ? null : reportIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("from", EXERCISE_FROM_REPORT);
        intent.putExtra("startExamItemId", startExamItemId);
        activity.startActivity(intent);
    }
}
