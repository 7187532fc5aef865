package com.valrevio.zzm.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrevio.mediator.ContentNavigator;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the book screens (detail, lists, tap-to-read, spoken test, notes, resource search, study
 * cards) and the login screen, with the extras each of them reads. Screens are named by class
 * name, so this class does not depend on the screens it opens. A context that is no activity starts
 * the screen in a new task.
 */
public class BookNavigator {

    static final String LOGIN_MULTI = "com.valrevio.zzm.activity.LoginMultiActivity";
    static final String BOOK_RESULT_LIST = "com.valrevio.zzm.activity.BookResultListActivity";
    static final String NEW_BOOK_RESULT_LIST = "com.valrevio.zzm.activity.NewBookResultListActivity";
    static final String NEW_BOOK_RESULT_TAB_LIST = "com.valrevio.zzm.activity.NewBookResultTabListActivity";
    static final String CLICK_READ = "com.valrevio.zzm.clickread.activity.ClickReadActivity";
    static final String SPOKEN_TEST = "com.valrevio.zzm.spoken.SpokenTestActivity";
    static final String NOTE_SEARCH = "com.valrevio.zzm.note.NoteSearchActivity";
    static final String NOTE_EDIT = "com.valrevio.zzm.note.NoteEditActivity";
    static final String SEARCH_BOOK_RESOURCE = "com.valrevio.zzm.home.bookshelf.search.SearchBookResourceActivity";
    static final String STUDY_CARD = "com.valrevio.kdtk.activity.list.StudyCardActivity";

    private BookNavigator() {
    }

    private static Intent intent(Context context, String screen) {
        Intent intent = new Intent();
        intent.setClassName(context, screen);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // ---- account ----

    /**
     * The login screen (phone and password, or a third-party account).
     */
    public static void toLoginMulti(Activity activity) {
        activity.startActivity(intent(activity, LOGIN_MULTI));
    }

    // ---- books ----

    public static void toBookDetailActivity(Context context, BookDTO book) {
        ContentNavigator.openBookDetail(context, book);
    }

    /**
     * A book's detail page; fromShelf when the book was opened from the user's shelf, srcChannel
     * where the user came from.
     */
    public static void toBookDetailActivity(Context context, BookDTO book, boolean fromShelf, String srcChannel) {
        ContentNavigator.openBookDetail(context, book, fromShelf, srcChannel);
    }

    /**
     * A list of the books to pick one from, under the title.
     */
    public static void toBookResultListActivity(Context context, List<BookDTO> books, String title) {
        Intent intent = intent(context, BOOK_RESULT_LIST);
        intent.putExtra("title", title);
        intent.putExtra("books", toArrayList(books));
        context.startActivity(intent);
    }

    /**
     * The books of a module as one list, under the module's name; catId a category the list goes
     * on with (null: only the books given), isRecommend when the books are a recommendation.
     */
    public static void toNewBookResultListActivity(Context context, String name, boolean isClickRead, Long catId,
                                                   List<BookDTO> books, boolean isRecommend) {
        context.startActivity(bookListIntent(intent(context, NEW_BOOK_RESULT_LIST), name, isClickRead, catId, books,
                isRecommend, null));
    }

    /**
     * As toNewBookResultListActivity, in tabs (recommended and newest for tap-to-read books);
     * srcChannel where the user came from.
     */
    public static void toNewBookResultTabListActivity(Context context, String name, boolean isClickRead, Long catId,
                                                      List<BookDTO> books, boolean isRecommend, String srcChannel) {
        context.startActivity(bookListIntent(intent(context, NEW_BOOK_RESULT_TAB_LIST), name, isClickRead, catId,
                books, isRecommend, srcChannel));
    }

    private static Intent bookListIntent(Intent intent, String name, boolean isClickRead, Long catId,
                                         List<BookDTO> books, boolean isRecommend, String srcChannel) {
        intent.putExtra("name", name);
        intent.putExtra("isClickRead", isClickRead);
        if (catId != null) {
            intent.putExtra("catId", catId.longValue());
        }
        intent.putExtra("bookDTOs", toArrayList(books));
        intent.putExtra("isRecommend", isRecommend);
        if (srcChannel != null) {
            intent.putExtra("srcChannel", srcChannel);
        }
        return intent;
    }

    private static ArrayList<BookDTO> toArrayList(List<BookDTO> books) {
        return books == null ? new ArrayList<BookDTO>() : new ArrayList<BookDTO>(books);
    }

    /**
     * A book's tap-to-read page; instanceId the reading the user goes on with (null: the book's
     * own), srcChannel where the user came from.
     */
    public static void toClickReadActivity(Context context, Long bookId, String instanceId, String srcChannel) {
        if (bookId == null) {
            return;
        }
        Intent intent = intent(context, CLICK_READ);
        intent.putExtra("bookId", bookId.longValue());
        intent.putExtra("instanceId", instanceId);
        intent.putExtra("srcChannel", srcChannel);
        context.startActivity(intent);
    }

    /**
     * The spoken test of a tap-to-read book.
     */
    public static void toSpokenTestActivity(Context context, Long bookId) {
        if (bookId == null) {
            return;
        }
        Intent intent = intent(context, SPOKEN_TEST);
        intent.putExtra("bookId", bookId.longValue());
        context.startActivity(intent);
    }

    /**
     * The search in a book's resources.
     */
    public static void toSearchBookResourceActivity(Context context, Long bookId) {
        if (bookId == null) {
            return;
        }
        Intent intent = intent(context, SEARCH_BOOK_RESOURCE);
        intent.putExtra("bookId", bookId.longValue());
        context.startActivity(intent);
    }

    /**
     * The user's study cards, to bind one; the result comes back under the request code.
     */
    public static void toStudyCardActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity, STUDY_CARD), requestCode);
    }

    // ---- notes ----

    /**
     * The search in the notes of a book.
     */
    public static void toNoteSearchActivity(Context context, Long bookId) {
        Intent intent = intent(context, NOTE_SEARCH);
        if (bookId != null) {
            intent.putExtra("bookId", bookId.longValue());
        }
        context.startActivity(intent);
    }

    /**
     * The note editor: localId the stored note to edit (null: a new note), bookId the book it
     * belongs to, targetType what it is on (UserNoteDTO target types).
     */
    public static void toNoteEditActivity(Context context, Long localId, Long bookId, Integer targetType) {
        Intent intent = intent(context, NOTE_EDIT);
        if (localId != null) {
            intent.putExtra("localId", localId.longValue());
        }
        if (bookId != null) {
            intent.putExtra("bookId", bookId.longValue());
        }
        if (targetType != null) {
            intent.putExtra("targetType", targetType.intValue());
        }
        context.startActivity(intent);
    }
}
