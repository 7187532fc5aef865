package com.valrevio.service;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ralriro.entity.BaseType;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.event.CommonEvent;
import com.valrevio.kdtk.ormlite.Book;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.UserBook;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.sdk.service.UserBooksService;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.yt.ytdeep.client.dto.BookDTO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's book shelf. The server holds the shelf (userbooksservice: books, batchaddtomybooks,
 * delmyviewbooks); a copy of it lives in the local database (a Book row per book, a UserBook row
 * per user and book), so screens can tell at once whether a book is on the shelf.
 */
public class BookApi {

    private static final String TAG = "BookApi";

    private static final BookApi INSTANCE = new BookApi();

    private DefaultOrmliteDbHelper dbHelper;

    private BookApi() {
    }

    public static BookApi getInstance() {
        return INSTANCE;
    }

    private synchronized DefaultOrmliteDbHelper db() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(), DefaultOrmliteDbHelper.class);
        }
        return dbHelper;
    }

    private static String messageOf(RPCResult<?> result, NetResponse<?> response) {
        if (result != null && result.getMsg() != null) {
            return result.getMsg();
        }
        return response != null ? response.getMsg() : null;
    }

    // ---------------------------------------------------------------- the shelf from the server

    /**
     * Fetches the signed-in user's shelf from the server and makes the local copy match it.
     *
     * @param callback        gets the server's list (may be null)
     * @param notifyNewBooks  when the server's shelf holds books the local copy lacked, post a
     *                        CommonEvent so the shelf tab shows its red dot
     */
    public void syncMyBooks(final BizCallback<List<BookDTO>> callback, final boolean notifyNewBooks) {
        final Long userId = UserManager.getInstance().getUserId();
        if (callback != null) {
            callback.onBizLoading();
        }
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.queryMyBooks(userId, new INetDataHandler<List<BookDTO>>() {
            @Override
            public void bizSuccess(List<BookDTO> books) {
                List<BookDTO> list = books != null ? books : new ArrayList<BookDTO>();
                boolean added = replaceDbShelf(userId, list);
                if (callback != null) {
                    callback.onBizSuccess(list);
                }
                if (added && notifyNewBooks) {
                    EventBus.postEvent(new CommonEvent());
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                if (callback != null) {
                    callback.onBizFailed(messageOf(result, response));
                }
                return callback != null;
            }
        });
    }

    /**
     * Removes the books from the user's shelf on the server, then from the local copy.
     */
    public void deleteMyBooks(final Collection<Long> bookIds, final BizCallback<Boolean> callback) {
        final Long userId = UserManager.getInstance().getUserId();
        if (callback != null) {
            callback.onBizLoading();
        }
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.delMyBooks(new ArrayList<Long>(bookIds), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                deleteFromDbShelf(userId, bookIds);
                if (callback != null) {
                    callback.onBizSuccess(Boolean.TRUE);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (callback != null) {
                    callback.onBizFailed(messageOf(result, response));
                }
                return false;
            }
        });
    }

    // ---------------------------------------------------------------- adding books

    /**
     * Looks the ISBN up on the server; the callback gets every book with that ISBN (none, one or
     * several) and decides which one to add.
     */
    public void addMyBookFromISBN(String isbn, final BizCallback<List<BookDTO>> callback) {
        if (callback != null) {
            callback.onBizLoading();
        }
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.searchBooksByISBN(isbn, new INetDataHandler<List<BookDTO>>() {
            @Override
            public void bizSuccess(List<BookDTO> books) {
                if (callback != null) {
                    callback.onBizSuccess(books);
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                if (callback != null) {
                    callback.onBizFailed(messageOf(result, response));
                }
                return false;
            }
        });
    }

    /**
     * Puts the book on the signed-in user's shelf: on the server, then in the local copy.
     */
    public void addUserBook(BookDTO book, BizCallback<Boolean> callback) {
        addUserBook(book.getId(), book.getName(), callback);
    }

    /**
     * Puts the book on the signed-in user's shelf: on the server, then in the local copy (with its
     * name when known). A CommonEvent tells the screens that the shelf got a book.
     */
    public void addUserBook(final Long bookId, final String bookName, final BizCallback<Boolean> callback) {
        final Long userId = UserManager.getInstance().getUserId();
        if (callback != null) {
            callback.onBizLoading();
        }
        UserService userService = BeanManager.getBean(UserService.class);
        userService.batchAddToMyBooks(String.valueOf(bookId), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                Book book = new Book();
                book.setId(bookId);
                book.setName(bookName);
                saveToDbShelf(userId, book);
                if (callback != null) {
                    callback.onBizSuccess(Boolean.TRUE);
                }
                EventBus.postEvent(new CommonEvent());
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (callback != null) {
                    callback.onBizFailed(messageOf(result, response));
                }
                return false;
            }
        });
    }

    // ---------------------------------------------------------------- purchase state

    /**
     * Asks the server whether the signed-in user has bought the book; the callback gets true or
     * false.
     */
    public void checkPermissions(long bookId, final BizCallback<Boolean> callback) {
        if (callback != null) {
            callback.onBizLoading();
        }
        UserBooksService userBooksService = BeanManager.getBean(UserBooksService.class);
        userBooksService.isBuy(UserManager.getInstance().getUserId(), bookId, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                if (callback != null) {
                    callback.onBizSuccess(result != null && BaseType.BOOLEAN_TRUE.equals(result.getResult()));
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (callback != null) {
                    callback.onBizFailed(messageOf(result, response));
                }
                return callback != null;
            }
        });
    }

    // ---------------------------------------------------------------- the local copy

    /**
     * Whether the local copy of the user's shelf holds the book.
     */
    public boolean existBookInDbShelf(Long userId, Long bookId) {
        if (userId == null || bookId == null) {
            return false;
        }
        try {
            Dao<UserBook, Long> dao = db().getUserBookDao();
            return dao.queryBuilder().where().eq("user_id", userId).and().eq("book_id", bookId).countOf() > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "existBookInDbShelf", e);
            return false;
        }
    }

    /**
     * The local copy of the user's shelf, newest first.
     */
    public List<Book> getDbShelf(Long userId) {
        List<Book> books = new ArrayList<Book>();
        if (userId == null) {
            return books;
        }
        try {
            List<UserBook> rows = db().getUserBookDao().queryBuilder().orderBy("id", false)
                    .where().eq("user_id", userId).query();
            Dao<Book, Long> bookDao = db().getBookDao();
            for (UserBook row : rows) {
                Book book = bookDao.queryForId(row.getBookId());
                if (book == null) {
                    book = new Book();
                    book.setId(row.getBookId());
                }
                books.add(book);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "getDbShelf", e);
        }
        return books;
    }

    private synchronized void saveToDbShelf(Long userId, Book book) {
        if (userId == null || book.getId() == null) {
            return;
        }
        try {
            Dao<Book, Long> bookDao = db().getBookDao();
            Book stored = bookDao.queryForId(book.getId());
            if (stored == null) {
                bookDao.create(book);
            } else if (book.getName() != null) {
                stored.setName(book.getName());
                bookDao.update(stored);
            }
            if (!existBookInDbShelf(userId, book.getId())) {
                UserBook row = new UserBook();
                row.setUserId(userId);
                row.setBookId(book.getId());
                db().getUserBookDao().create(row);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "saveToDbShelf", e);
        }
    }

    /**
     * Makes the local copy of the user's shelf hold exactly the server's books, in the server's
     * order (the first one newest). Returns whether a book was new to the local copy.
     */
    private synchronized boolean replaceDbShelf(Long userId, List<BookDTO> books) {
        if (userId == null) {
            return false;
        }
        try {
            Set<Long> before = new HashSet<Long>();
            for (UserBook row : db().getUserBookDao().queryForEq("user_id", userId)) {
                before.add(row.getBookId());
            }
            DeleteBuilder<UserBook, Long> delete = db().getUserBookDao().deleteBuilder();
            delete.where().eq("user_id", userId);
            delete.delete();
            boolean added = false;
            // Rows are created oldest first, so ordering by row id descending gives the server's order.
            for (int i = books.size() - 1; i >= 0; i--) {
                BookDTO dto = books.get(i);
                if (dto == null || dto.getId() == null) {
                    continue;
                }
                added |= !before.contains(dto.getId());
                saveToDbShelf(userId, Book.fromBookDto(dto));
            }
            return added;
        } catch (SQLException e) {
            Logger.e(TAG, "replaceDbShelf", e);
            return false;
        }
    }

    private synchronized void deleteFromDbShelf(Long userId, Collection<Long> bookIds) {
        if (userId == null || bookIds.isEmpty()) {
            return;
        }
        try {
            DeleteBuilder<UserBook, Long> delete = db().getUserBookDao().deleteBuilder();
            delete.where().eq("user_id", userId).and().in("book_id", bookIds);
            delete.delete();
        } catch (SQLException e) {
            Logger.e(TAG, "deleteFromDbShelf", e);
        }
    }
}
