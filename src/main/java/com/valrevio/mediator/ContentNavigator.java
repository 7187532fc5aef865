package com.valrevio.mediator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.common.SchemeDispatcher;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.yt.ytdeep.client.dto.BookDTO;

/**
 * Opens the content screens (books, lessons, search, buying, login, home) with the extras each of
 * them reads. Screens are named by class name, so this class does not depend on the screens it
 * opens. A context that is no activity starts the screen in a new task.
 */
public class ContentNavigator {

    static final String BOOK_DETAIL = "com.valrevio.zzm.bookdetail.BookDetailNewActivity";
    static final String LESSON_DETAIL = "com.valrevio.lesson.LessonDetailActivity";
    static final String LOGIN = "com.valrevio.zzm.activity.LoginMultiActivity";
    static final String HOME = "com.valrevio.zzm.activity.HomeTabActivity";
    static final String SEARCH = "com.valrevio.search.SearchActivity";
    static final String ORDER_DETAIL = "com.valrevio.purchase.OrderDetailActivity";
    static final String QR_SCANNER = "com.valrevio.qr.QRScannerActivity";
    static final String COMMON_CONTAINER = "com.valrevio.common.activity.CommonContainerActivity";
    static final String FEEDBACK_CONVERSATION = "com.valrevio.feedback.FeedBackConversationActivity";

    /**
     * UserSuggestionDTO.USERSUGGESTION_ROLE_USER: the conversation as the user sees it.
     */
    private static final int ROLE_USER = 1;

    /**
     * CommonContainerActivity's page of the teacher authentication.
     */
    private static final int CONTAINER_TYPE_TEACHER_AUTH = 3;

    /**
     * Whether the interest-tag guide was seen, in SharedPreferenceStoreManager.
     */
    static final String KEY_CHOOSE_TAG_GUIDE_SHOWN = "choose_tag_guide_shown";

    private ContentNavigator() {
    }

    private static Intent intent(Context context, String screen) {
        Intent intent = new Intent();
        intent.setClassName(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // ---- books ----

    /**
     * The word study (背单词) of a book's words of the type, from the unit and the word at index: the
     * app's address "wordstudy", which SchemeDispatcher opens where the app has the screen; a build
     * without it opens nothing.
     */
    public static boolean startWordStudy(Context context, Long bookId, Long type, Long unitId, int index,
                                         String srcChannel) {
        StringBuilder url = new StringBuilder(SchemeDispatcher.SCHEME).append("://wordstudy?type=").append(type)
                .append("&index=").append(index).append("&srcChannel=").append(srcChannel == null ? "" : srcChannel);
        if (bookId != null) {
            url.append("&bookId=").append(bookId);
        }
        if (unitId != null) {
            url.append("&unitId=").append(unitId);
        }
        return SchemeDispatcher.dispatch(context, url.toString());
    }

    public static void openBook(Context context, BookDTO book) {
        openBookDetail(context, book);
    }

    public static void openBookDetail(Context context, BookDTO book) {
        openBookDetail(context, book, false, null);
    }

    /**
     * A book's detail page; fromShelf when the book was opened from the user's shelf, srcChannel
     * where the user came from (for statistics).
     */
    public static void openBookDetail(Context context, BookDTO book, boolean fromShelf, String srcChannel) {
        if (book == null || book.getId() == null) {
            return;
        }
        Intent intent = intent(context, BOOK_DETAIL);
        intent.putExtra("bookId", book.getId().longValue());
        intent.putExtra("fromShelf", fromShelf);
        intent.putExtra("srcChannel", srcChannel);
        context.startActivity(intent);
    }

    // ---- lessons ----

    public static void openLesson(Context context, Long lessonId, String srcChannel) {
        openLessonDetail(context, lessonId, srcChannel);
    }

    /**
     * A lesson's page.
     */
    public static void openLessonDetail(Context context, Long lessonId, String srcChannel) {
        if (lessonId == null) {
            return;
        }
        Intent intent = intent(context, LESSON_DETAIL);
        intent.putExtra("lessonId", lessonId.longValue());
        intent.putExtra("srcChannel", srcChannel);
        context.startActivity(intent);
    }

    // ---- search ----

    /**
     * The search page: type 1 searches books, any other type shows the search history first;
     * from tells the page where the user came from.
     */
    public static void open(Context context, int type, int from) {
        Intent intent = intent(context, SEARCH);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void openScan(Context context) {
        context.startActivity(intent(context, QR_SCANNER));
    }

    // ---- buying ----

    /**
     * The order page for buying an item: bizId the item's id, orderType a UserOrderDTO order type.
     */
    public static void startPurchase(Context context, String bizId, Integer orderType, String srcChannel) {
        Intent intent = intent(context, ORDER_DETAIL);
        intent.putExtra("bizId", Long.parseLong(bizId.trim()));
        if (orderType != null) {
            intent.putExtra("orderType", orderType.intValue());
        }
        intent.putExtra("srcChannel", srcChannel);
        context.startActivity(intent);
    }

    public static void openPurchase(Context context, String bizId, Integer orderType, String srcChannel) {
        startPurchase(context, bizId, orderType, srcChannel);
    }

    // ---- asking ----

    /**
     * Customer service, asked about an item: the user's conversation with customer service, told
     * where the user came from ("entityType_entityId"; entity types as UserSuggestionDTO's, 5 a
     * study plan).
     */
    public static void openDetail(Context context, Integer entityType, Long entityId) {
        Intent intent = intent(context, FEEDBACK_CONVERSATION);
        intent.putExtra("role", ROLE_USER);
        intent.putExtra("title", "咨询客服");
        intent.putExtra("from", entityType + "_" + entityId);
        context.startActivity(intent);
    }

    // ---- account ----

    public static void toLogin(Context context) {
        context.startActivity(intent(context, LOGIN));
    }

    /**
     * The home screen on the tab (0 book shelf, 1 recommend, 2 me), over the screens above it.
     */
    public static void toHome(Context context, int tabIndex) {
        Intent intent = intent(context, HOME);
        intent.putExtra("show_tab_index", tabIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openTeacherAuth(Context context) {
        Intent intent = intent(context, COMMON_CONTAINER);
        intent.putExtra("type", CONTAINER_TYPE_TEACHER_AUTH);
        context.startActivity(intent);
    }

    /**
     * Records whether the user has seen the interest-tag guide.
     */
    public static void markGuideShown(Context context, boolean shown) {
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        if (store != null) {
            store.putShareVal(KEY_CHOOSE_TAG_GUIDE_SHOWN, String.valueOf(shown));
        }
    }
}
