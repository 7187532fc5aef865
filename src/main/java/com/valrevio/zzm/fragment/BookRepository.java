package com.valrevio.zzm.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.service.BizCallback;
import com.valrevio.service.BookApi;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;

import java.util.List;

/**
 * The books of the single-book home screen: the user's shelf (through BookApi), a book's detail
 * from the server, and the book the user looked at last, kept per user on this device.
 */
public class BookRepository {

    private static final String PREFERENCE_NAME = "book_repository";
    private static final String KEY_LAST_BOOK = "last_book_";

    private static final BookRepository INSTANCE = new BookRepository();

    /**
     * Told how a fetch of the user's shelf goes; each step does nothing unless overridden.
     */
    public abstract static class BookListener {
        public void showLoading() {
        }

        public void getUserBookListSuc(List<BookDTO> bookList) {
        }

        public void getUserBookListFaile() {
        }
    }

    private BookRepository() {
    }

    public static BookRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Puts the book on the signed-in user's shelf.
     */
    public void addMyBook(Long bookId) {
        if (bookId != null) {
            BookApi.getInstance().addUserBook(bookId, null, null);
        }
    }

    /**
     * Fetches the signed-in user's shelf from the server.
     */
    public void getUserBookList(final BookListener listener) {
        BookApi.getInstance().syncMyBooks(new BizCallback<List<BookDTO>>() {
            @Override
            public void onBizLoading() {
                listener.showLoading();
            }

            @Override
            public void onBizSuccess(List<BookDTO> result) {
                listener.getUserBookListSuc(result);
            }

            @Override
            public void onBizFailed(String errorMsg) {
                listener.getUserBookListFaile();
            }
        }, false);
    }

    /**
     * A book's detail (with its chapters) from the server.
     */
    public static void getBookDetailById(long bookId, INetDataHandler<UserBookDetailDTO> handler) {
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.queryBookDetail(bookId, null, false, handler);
    }

    private static SharedPreferences prefs() {
        return AndroidBase.getBaseContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String lastBookKey() {
        return KEY_LAST_BOOK + UserManager.getInstance().getUserId();
    }

    /**
     * The book the signed-in user looked at last on this device; null when none was kept.
     */
    public static UserBookDetailDTO getLastBookFromLocalStorage() {
        String stored = prefs().getString(lastBookKey(), null);
        if (stored == null) {
            return null;
        }
        UserBookDetailDTO book = SerializableTool.deserialize(stored, UserBookDetailDTO.class);
        return book != null && book.getBookDTO() != null ? book : null;
    }

    public static void saveLastBookToLocalStorage(UserBookDetailDTO book) {
        if (book == null) {
            prefs().edit().remove(lastBookKey()).apply();
        } else {
            prefs().edit().putString(lastBookKey(), SerializableTool.serialize(book)).apply();
        }
    }
}
