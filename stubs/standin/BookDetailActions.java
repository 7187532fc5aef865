/*
 * Stand-in for the backend's book detail side, which can't be had here: the named actions behind the
 * book detail, catalogue, resource search, bought-books and code (QR) screens, doing their work on
 * StandInServer's store.
 *
 *   bookservice/bookhomedetail        a book with its click-read package and services (BookService.bookhomedetail)
 *   bookservice/recommend             books recommended with a book: the others of its category (BookService.queryBookRecommend)
 *   userbooksservice/bookdetail/v2    a book with its catalogue: chapters, sections, resources (BookService.queryBookDetail)
 *   userbooksservice/isbuy            whether the user bought the book (UserBooksService.isBuy)
 *   userbooksservice/booklearnprogress  the user's progress in a book (UserBooksService.bookLearnProgress)
 *   userbooksservice/buyedlist        the books the user bought (UserBooksService.bookownlist)
 *   userorderservice/buyedlessons     the lessons the user bought (UserOrderService.getBuyedLessons)
 *   crcodeservice/q                   a code looked up by its text (CrCodeService.queryBycrCode)
 *   crcodeservice/qbybookidcrid       a code looked up by its id (CrCodeService.queryByBookIdCrId)
 *   crcodeservice/qbyname             codes by name, a page of them (CrCodeService.queryByName)
 *
 * Stores (keys of the data file), besides BookActions' "bookservice" (books; here also buyUrl,
 * bookPrice (fen), resource (true: the book has resources), idSign, spoken):
 *   "clickread"          click-read packages: {id, bookId, bookName, authType (4: to buy), authVal (fen), length}
 *   "userserviceinstance" services of a book: {id, bookId, ...UserServiceInstanceDTO fields}
 *   "crcodeservice"      codes: {id, crCode (the code's text), crName, type (ResourceDTO types), bookId,
 *                        parentId (a section's chapter; none for a chapter or a code of its own),
 *                        authType (CrCodeDTO auth codes), sort, description, createUserName}
 *   "resourceservice"    resources: {id, title, type (ResourceDTO types), crId (the section), bookId,
 *                        attachment, thumbnails, length, sort}
 *   "userorderservice"   orders: {userId, bizId, orderType (2 a book, 3 a lesson, 4 click-read), state (1: paid)}
 *   "lessonservice"      lessons: {id, name, teacher, thumbnails, ...LessonDTO fields}
 *   "studyprogress"      progress: {userId, bookId, studyDaysText, totalHoursText, progressText,
 *                        lastViewActionText, lastViewResId}
 * A paid book (authType 4, or 2: a study card) is open to a user with a paid order for it (orderType 2).
 * The signed-in user is the one whose session the request carries (BookActions.sessionUser()).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookDetailActions {

    static final String BOOKS = BookActions.BOOKS;
    static final String SHELF = BookActions.SHELF;
    static final String CLICK_READ = "clickread";
    static final String SERVICES = "userserviceinstance";
    static final String CODES = "crcodeservice";
    static final String RESOURCES = "resourceservice";
    static final String ORDERS = "userorderservice";
    static final String LESSONS = "lessonservice";
    static final String PROGRESS = "studyprogress";

    /** BookDTO auth codes and the user's auth values. */
    static final int BOOK_AUTH_NEED_BOOK_AUTH = 2;
    static final int BOOK_AUTH_NEED_PRICE = 4;
    static final int USER_UNBUY = 40;
    static final int USER_BUYED = 41;
    /** UserOrderDTO order types. */
    static final int ORDER_CR = 1;
    static final int ORDER_BOOK = 2;
    static final int ORDER_LESSON = 3;
    static final int ORDER_CLICK_READ = 4;
    /** CrCodeDTO auth codes. */
    static final int CR_NEED_LOGIN = 1;
    static final int CR_NEED_BOOK_AUTH = 2;
    static final int CR_NEED_PRICE = 4;
    static final int CR_BOOK_NEED_BUY = 7;
    static final int CR_BOOK_NEED_LEARNCARD = 9;
    static final int CR_HIDDEN = 10;
    /** CRCodeResult error codes. */
    static final int CR_OK = 0;
    static final int CR_ERR_NEED_LOGIN = 1;
    static final int CR_ERR_NEED_BOOKAUTH = 2;
    static final int CR_ERR_UNKNOWN_CODE = 7;
    static final int CR_ERR_NEED_BUY = 9;
    static final int CR_ERR_NEED_BOOKBUY = 10;

    private BookDetailActions() {
    }

    public static void register(final StandInServer server) {
        server.on(BOOKS, "bookhomedetail", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject book = book(server, request.data().getLong("bookId"));
                Long userId = BookActions.sessionUser(request);
                JSONObject detail = new JSONObject();
                detail.put("bookDTO", withUserAuth(server, book, userId));
                JSONObject query = new JSONObject();
                query.put("bookId", book.getLong("id"));
                List<JSONObject> clickReads = server.find(CLICK_READ, query);
                if (!clickReads.isEmpty()) {
                    detail.put("clickRead", clickReads.get(0));
                }
                detail.put("serviceList", server.find(SERVICES, query));
                return detail;
            }
        });
        server.on(BOOKS, "recommend", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return recommend(server, book(server, request.data().getLong("bookId")));
            }
        });
        server.on(SHELF, "bookdetail/v2", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject book = book(server, request.data().getLong("bookId"));
                Long userId = BookActions.sessionUser(request);
                JSONObject detail = new JSONObject();
                detail.put("bookDTO", withUserAuth(server, book, userId));
                detail.put("chapters", catalogue(server, book.getLong("id")));
                return detail;
            }
        });
        server.on(SHELF, "isbuy", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = BookActions.userOf(request, data.getLong("userId"));
                JSONObject book = book(server, data.getLong("bookId"));
                return BookActions.baseType(String.valueOf(hasBook(server, book, userId)));
            }
        });
        server.on(SHELF, "booklearnprogress", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return progress(server, userId, book(server, request.data().getLong("bookId")).getLong("id"));
            }
        });
        server.on(SHELF, "buyedlist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                List<JSONObject> books = new ArrayList<JSONObject>();
                for (Long bookId : paidBizIds(server, userId, ORDER_BOOK, ORDER_CLICK_READ)) {
                    JSONObject book = server.byId(BOOKS, bookId);
                    if (book != null) {
                        books.add(withUserAuth(server, book, userId));
                    }
                }
                return books;
            }
        });
        server.on(ORDERS, "buyedlessons", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                List<JSONObject> lessons = new ArrayList<JSONObject>();
                for (Long lessonId : paidBizIds(server, userId, ORDER_LESSON)) {
                    JSONObject lesson = server.byId(LESSONS, lessonId);
                    if (lesson != null) {
                        lessons.add(lesson);
                    }
                }
                return lessons;
            }
        });
        server.on(CODES, "q", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                String text = request.data().getString("code");
                JSONObject code = null;
                if (text != null) {
                    JSONObject query = new JSONObject();
                    query.put("crCode", text.trim());
                    List<JSONObject> found = server.find(CODES, query);
                    code = found.isEmpty() ? null : found.get(0);
                }
                return codeResult(server, code, BookActions.sessionUser(request));
            }
        });
        server.on(CODES, "qbybookidcrid", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject data = request.data();
                JSONObject code = server.byId(CODES, data.getLong("crId"));
                Long bookId = data.getLong("bookId");
                if (code != null && bookId != null && code.getLong("bookId") != null
                        && !bookId.equals(code.getLong("bookId"))) {
                    code = null;
                }
                return codeResult(server, code, BookActions.sessionUser(request));
            }
        });
        server.on(CODES, "qbyname", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject data = request.data();
                String name = data.getString("name");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject code : sorted(server.find(CODES, new JSONObject()))) {
                    String crName = code.getString("crName");
                    if (code.getIntValue("authType") == CR_HIDDEN || crName == null) {
                        continue;
                    }
                    if (name == null || crName.toLowerCase().contains(name.trim().toLowerCase())) {
                        found.add(code);
                    }
                }
                int pageSize = data.getIntValue("pageSize");
                if (pageSize <= 0) {
                    return found;
                }
                // The app counts pages from 0 here ("pageNO").
                int pageNo = Math.max(0, data.getIntValue("pageNO"));
                int from = Math.min(found.size(), pageNo * pageSize);
                return new ArrayList<JSONObject>(found.subList(from, Math.min(found.size(), from + pageSize)));
            }
        });
    }

    // ----- books -----

    static JSONObject book(StandInServer server, Long bookId) throws StandInServer.Failure {
        JSONObject book = server.byId(BOOKS, bookId);
        if (book == null) {
            throw new StandInServer.Failure("没有这本书");
        }
        return book;
    }

    static boolean isPaid(JSONObject book) {
        int authType = book.getIntValue("authType");
        return authType == BOOK_AUTH_NEED_PRICE || authType == BOOK_AUTH_NEED_BOOK_AUTH;
    }

    /**
     * Whether the user may use the book's paid content: a free book, or a paid order for it.
     */
    static boolean hasBook(StandInServer server, JSONObject book, Long userId) {
        if (!isPaid(book)) {
            return true;
        }
        return userId != null && paidBizIds(server, userId, ORDER_BOOK).contains(book.getLong("id"));
    }

    /**
     * A copy of the book with userAuthVal set for the user (41 bought, 40 not) when it is paid.
     */
    static JSONObject withUserAuth(StandInServer server, JSONObject book, Long userId) {
        JSONObject copy = new JSONObject(new java.util.LinkedHashMap<String, Object>(book));
        if (isPaid(book)) {
            copy.put("userAuthVal", hasBook(server, book, userId) ? USER_BUYED : USER_UNBUY);
        }
        return copy;
    }

    /**
     * The ids (bizId) of the user's paid orders of the types, oldest order first, each once.
     */
    static List<Long> paidBizIds(StandInServer server, Long userId, int... orderTypes) {
        List<Long> ids = new ArrayList<Long>();
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("state", 1);
        for (JSONObject order : server.find(ORDERS, query)) {
            int type = order.getIntValue("orderType");
            for (int wanted : orderTypes) {
                Long bizId = order.getLong("bizId");
                if (type == wanted && bizId != null && !ids.contains(bizId)) {
                    ids.add(bizId);
                }
            }
        }
        return ids;
    }

    /**
     * The other books of the book's category, the highest recommendation weight first.
     */
    static List<JSONObject> recommend(StandInServer server, JSONObject book) {
        List<JSONObject> books = new ArrayList<JSONObject>();
        Long catId = book.getLong("catId");
        if (catId == null) {
            return books;
        }
        JSONObject query = new JSONObject();
        query.put("catId", catId);
        for (JSONObject other : server.find(BOOKS, query)) {
            if (!other.getLong("id").equals(book.getLong("id"))) {
                books.add(other);
            }
        }
        Collections.sort(books, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byWeight = Integer.compare(b.getIntValue("recommend"), a.getIntValue("recommend"));
                return byWeight != 0 ? byWeight : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        return books;
    }

    // ----- catalogue -----

    /**
     * Codes in their order: sort, then id.
     */
    static List<JSONObject> sorted(List<JSONObject> records) {
        List<JSONObject> list = new ArrayList<JSONObject>(records);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int bySort = Integer.compare(a.getIntValue("sort"), b.getIntValue("sort"));
                return bySort != 0 ? bySort : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        return list;
    }

    /**
     * A copy of the code with its resources ("ress").
     */
    static JSONObject withResources(StandInServer server, JSONObject code) {
        JSONObject copy = new JSONObject(new java.util.LinkedHashMap<String, Object>(code));
        JSONObject query = new JSONObject();
        query.put("crId", code.getLong("id"));
        JSONArray ress = new JSONArray();
        for (JSONObject resource : sorted(server.find(RESOURCES, query))) {
            JSONObject res = new JSONObject(new java.util.LinkedHashMap<String, Object>(resource));
            res.put("pcrId", code.getLong("id"));
            res.put("pcrName", code.getString("crName"));
            if (res.get("bookId") == null) {
                res.put("bookId", code.getLong("bookId"));
            }
            ress.add(res);
        }
        copy.put("ress", ress);
        return copy;
    }

    /**
     * The book's chapters (its codes without a parent), each with its sections and their resources.
     */
    static List<JSONObject> catalogue(StandInServer server, Long bookId) {
        List<JSONObject> chapters = new ArrayList<JSONObject>();
        JSONObject query = new JSONObject();
        query.put("bookId", bookId);
        List<JSONObject> codes = sorted(server.find(CODES, query));
        for (JSONObject code : codes) {
            if (code.get("parentId") != null) {
                continue;
            }
            JSONArray sections = new JSONArray();
            for (JSONObject section : codes) {
                if (code.getLong("id").equals(section.getLong("parentId"))) {
                    sections.add(withResources(server, section));
                }
            }
            JSONObject chapter = new JSONObject();
            chapter.put("chapter", code);
            chapter.put("sections", sections);
            chapters.add(chapter);
        }
        return chapters;
    }

    // ----- progress -----

    static JSONObject progress(StandInServer server, Long userId, Long bookId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("bookId", bookId);
        List<JSONObject> found = server.find(PROGRESS, query);
        JSONObject progress = new JSONObject();
        progress.put("bookId", bookId);
        if (found.isEmpty()) {
            progress.put("studyDaysText", "0");
            progress.put("totalHoursText", "0");
            progress.put("lastViewActionText", "开始");
            return progress;
        }
        JSONObject stored = found.get(0);
        for (String field : new String[] {"studyDaysText", "totalHoursText", "progressText", "studyProgressText",
                "firstStudyDateText", "lastViewActionText", "lastViewActionType"}) {
            if (stored.get(field) != null) {
                progress.put(field, stored.get(field));
            }
        }
        JSONObject resource = server.byId(RESOURCES, stored.getLong("lastViewResId"));
        if (resource != null) {
            JSONObject code = server.byId(CODES, resource.getLong("crId"));
            JSONObject res = new JSONObject(new java.util.LinkedHashMap<String, Object>(resource));
            res.put("pcrId", resource.getLong("crId"));
            res.put("pcrName", code == null ? null : code.getString("crName"));
            if (res.get("bookId") == null) {
                res.put("bookId", bookId);
            }
            progress.put("lastViewRes", res);
        }
        return progress;
    }

    // ----- codes -----

    /**
     * The answer to a code lookup: the code with its resources, and whether the user may open it
     * (a login, buying the code or its book, a study card).
     */
    static JSONObject codeResult(StandInServer server, JSONObject code, Long userId) {
        JSONObject result = new JSONObject();
        if (code == null || code.getIntValue("authType") == CR_HIDDEN) {
            result.put("errorCode", CR_ERR_UNKNOWN_CODE);
            result.put("errorMsg", "二维码不存在");
            return result;
        }
        int errorCode = CR_OK;
        int authType = code.getIntValue("authType");
        JSONObject book = code.getLong("bookId") == null ? null : server.byId(BOOKS, code.getLong("bookId"));
        if (authType == CR_NEED_LOGIN && userId == null) {
            errorCode = CR_ERR_NEED_LOGIN;
        } else if (authType == CR_NEED_PRICE
                && (userId == null || !paidBizIds(server, userId, ORDER_CR).contains(code.getLong("id")))) {
            errorCode = userId == null ? CR_ERR_NEED_LOGIN : CR_ERR_NEED_BUY;
        } else if (authType == CR_BOOK_NEED_BUY && book != null && !hasBook(server, book, userId)) {
            errorCode = userId == null ? CR_ERR_NEED_LOGIN : CR_ERR_NEED_BOOKBUY;
        } else if ((authType == CR_NEED_BOOK_AUTH || authType == CR_BOOK_NEED_LEARNCARD) && book != null
                && !hasBook(server, book, userId)) {
            errorCode = userId == null ? CR_ERR_NEED_LOGIN : CR_ERR_NEED_BOOKAUTH;
        }
        result.put("errorCode", errorCode);
        result.put("crcode", withResources(server, code));
        return result;
    }
}
