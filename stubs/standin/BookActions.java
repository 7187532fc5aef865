/*
 * Stand-in for the backend's book side, which can't be had here: the named actions behind the
 * home screen's tabs and the screens around them, doing their work on StandInServer's store.
 *
 *   userbooksservice/books               the user's shelf (BookService.queryMyBooks)
 *   userbooksservice/batchaddtomybooks   books put on the user's shelf (UserService.batchAddToMyBooks)
 *   userbooksservice/delmyviewbooks      books taken off the user's shelf (BookService.delMyBooks)
 *   bookservice/querylist                book search by name, ISBN or category (BookService.searchBooksBy*)
 *   bookservice/querybyids               books by their ids or ISBNs (BookService.queryByIds)
 *   bookservice/hotkeywords              the words searched most (BookService.searchHotKeywords)
 *   lessonservice/querylist              lesson search by name or category (LessonService.searchLessons)
 *   bookservice/myarbooks                the user's AR books (BookService.queryMyArBooks)
 *   moduleservice/list                   the recommendation modules with their books (ModuleService.list)
 *   systemsevice/appversion              a newer app version, if the store holds one (SystemService.appversion)
 *   couponservice/newpersoncouponhasgiven  whether the user was given the new-person coupon (CouponService)
 *   userservice/updatename               the signed-in user's nick name, from the profile page (UserService.updatename)
 *
 * Stores (keys of the data file):
 *   "bookservice"       books: {id, name, isbn, catId, thumbnails, description, author, publisher,
 *                       authType, authVal, recommend (a weight: higher comes first), ar (true: an AR book)}
 *   "userbooksservice"  shelf entries: {userId, bookId}
 *   "moduleservice"     modules: {id, name, type (1 books, 2 click-read books), bookIds: [..], sort}
 *   "appversion"        app versions: {id, name (e.g. "1.2", compared with the versionName of the app's
 *                       User-Agent), versionCode, content, url}
 *   "couponservice"     coupons: {id, userId, name, newPerson (true: the new-person coupon)}
 *   "hotkeyword"        search words: {keyword, hot (how often it is searched: higher comes first)}
 *   "lessonservice"     lessons (see BookDetailActions), searched here by name and catId; viewNum
 *                       orders them by "hot", gmtCreate (then id) by "new"
 *   "userservice"       accounts (see UserActions); updatename sets the account's nick
 * The signed-in user is the one whose session the request carries (form field "_tid", see
 * sessionUser()); actions that name a user in their data (books: userId) fall back to it.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BookActions {

    static final String BOOKS = "bookservice";
    static final String SHELF = "userbooksservice";
    static final String MODULES = "moduleservice";
    static final String APP_VERSIONS = "appversion";
    static final String COUPONS = "couponservice";
    static final String HOT_KEYWORDS = "hotkeyword";
    static final String LESSONS = "lessonservice";
    /** At most this many hot words are answered. */
    static final int HOT_KEYWORD_COUNT = 10;

    private BookActions() {
    }

    public static void register(final StandInServer server) {
        server.on(SHELF, "books", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = userOf(request, request.data().getLong("userId"));
                return shelfBooks(server, userId);
            }
        });
        server.on(SHELF, "batchaddtomybooks", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = userOf(request, null);
                Set<Long> ids = idList(request.data().getString("ids"));
                if (ids.isEmpty()) {
                    throw new StandInServer.Failure("请选择要添加的书");
                }
                for (Long id : ids) {
                    if (server.byId(BOOKS, id) == null) {
                        throw new StandInServer.Failure("没有这本书");
                    }
                }
                int added = 0;
                for (Long id : ids) {
                    JSONObject entry = new JSONObject();
                    entry.put("userId", userId);
                    entry.put("bookId", id);
                    synchronized (server) {
                        if (server.find(SHELF, entry).isEmpty()) {
                            server.insert(SHELF, entry);
                            added++;
                        }
                    }
                }
                return baseType(String.valueOf(added));
            }
        });
        server.on(SHELF, "delmyviewbooks", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = userOf(request, null);
                Set<Long> ids = idList(request.data().getString("bookids"));
                int removed = 0;
                synchronized (server) {
                    for (Long id : ids) {
                        JSONObject query = new JSONObject();
                        query.put("userId", userId);
                        query.put("bookId", id);
                        for (JSONObject entry : server.find(SHELF, query)) {
                            server.remove(SHELF, entry.getLong("id"));
                            removed++;
                        }
                    }
                }
                return baseType(String.valueOf(removed));
            }
        });
        server.on(BOOKS, "querylist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return searchBooks(server, request.data());
            }
        });
        server.on(BOOKS, "querybyids", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return booksByIdsOrIsbns(server, request.data().getString("ids"));
            }
        });
        server.on(BOOKS, "hotkeywords", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return hotKeywords(server);
            }
        });
        server.on(LESSONS, "querylist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return searchLessons(server, request.data());
            }
        });
        server.on(BOOKS, "myarbooks", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                List<JSONObject> arBooks = new ArrayList<JSONObject>();
                for (JSONObject book : shelfBooks(server, userOf(request, null))) {
                    if (book.getBooleanValue("ar")) {
                        arBooks.add(book);
                    }
                }
                return arBooks;
            }
        });
        server.on(MODULES, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return modules(server);
            }
        });
        server.on("systemsevice", "appversion", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return newerVersion(server, request);
            }
        });
        server.on(COUPONS, "newpersoncouponhasgiven", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = sessionUser(request);
                boolean given = false;
                if (userId != null) {
                    JSONObject query = new JSONObject();
                    query.put("userId", userId);
                    for (JSONObject coupon : server.find(COUPONS, query)) {
                        given |= coupon.getBooleanValue("newPerson");
                    }
                }
                return baseType(String.valueOf(given));
            }
        });
        server.on("userservice", "updatename", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                String nick = request.data().getString("name");
                if (nick == null || nick.trim().isEmpty()) {
                    throw new StandInServer.Failure("请输入昵称");
                }
                JSONObject user = server.byId("userservice", sessionUser(request));
                if (user == null) {
                    throw new StandInServer.Failure("请先登录");
                }
                synchronized (server) {
                    user.put("nick", nick);
                    user.put("gmtModified", System.currentTimeMillis());
                }
                return baseType("true");
            }
        });
    }

    // ----- the signed-in user -----

    /**
     * The user of the request's session (form field "_tid"): the user record of the user store
     * ("userservice") whose sessionId it is, or a session record ({sessionId, userId}) of the
     * "session" store. Null without a session or for an unknown one.
     */
    static Long sessionUser(StandInServer.Request request) {
        String sessionId = request.form.get("_tid");
        if (sessionId == null || sessionId.isEmpty() || "null".equals(sessionId)) {
            return null;
        }
        JSONObject query = new JSONObject();
        query.put("sessionId", sessionId);
        StandInServer server = request.server();
        for (JSONObject session : server.find("session", query)) {
            if (session.getLong("userId") != null) {
                return session.getLong("userId");
            }
        }
        for (JSONObject user : server.find("userservice", query)) {
            return user.getLong("id");
        }
        return null;
    }

    /**
     * The session's user, or else the user the request names; a request with neither is refused.
     */
    static Long userOf(StandInServer.Request request, Long named) throws StandInServer.Failure {
        Long userId = sessionUser(request);
        if (userId == null) {
            userId = named;
        }
        if (userId == null) {
            throw new StandInServer.Failure("请先登录");
        }
        return userId;
    }

    // ----- the shelf -----

    /**
     * The user's books, the one put on the shelf last first.
     */
    static List<JSONObject> shelfBooks(StandInServer server, Long userId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        List<JSONObject> entries = server.find(SHELF, query);
        Collections.sort(entries, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        List<JSONObject> books = new ArrayList<JSONObject>();
        for (JSONObject entry : entries) {
            JSONObject book = server.byId(BOOKS, entry.getLong("bookId"));
            if (book != null) {
                books.add(book);
            }
        }
        return books;
    }

    // ----- search -----

    /**
     * Books whose name holds the search text or whose ISBN it is (or with that ISBN, or of that
     * category), ordered by orderType ("recommend": by weight, "id": newest first; else by id), one
     * page of them.
     */
    static List<JSONObject> searchBooks(StandInServer server, JSONObject data) {
        String name = data.getString("name");
        String isbn = data.getString("isbn");
        Long catId = data.getLong("catId");
        String orderType = data.getString("orderType");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject book : server.find(BOOKS, new JSONObject())) {
            if (isbn != null) {
                if (!isbn.trim().equals(book.getString("isbn"))) {
                    continue;
                }
            } else if (catId != null) {
                if (!catId.equals(book.getLong("catId"))) {
                    continue;
                }
            } else if (name != null && !name.trim().isEmpty()) {
                String bookName = book.getString("name");
                if ((bookName == null || !bookName.toLowerCase().contains(name.trim().toLowerCase()))
                        && !name.trim().equals(book.getString("isbn"))) {
                    continue;
                }
            }
            found.add(book);
        }
        if ("recommend".equals(orderType)) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int byWeight = Integer.compare(b.getIntValue("recommend"), a.getIntValue("recommend"));
                    return byWeight != 0 ? byWeight : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
                }
            });
        } else if ("id".equals(orderType)) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.getLongValue("id"), a.getLongValue("id"));
                }
            });
        }
        int pageSize = data.getIntValue("pageSize");
        if (pageSize <= 0) {
            return found;
        }
        int pageNo = Math.max(1, data.getIntValue("pageNo"));
        int from = Math.min(found.size(), (pageNo - 1) * pageSize);
        return new ArrayList<JSONObject>(found.subList(from, Math.min(found.size(), from + pageSize)));
    }

    /**
     * The books named by the text: each part (joined with ",") a book's id or its ISBN, in the
     * order given, each book once; parts that name no book are left out.
     */
    static List<JSONObject> booksByIdsOrIsbns(StandInServer server, String joined) {
        Set<JSONObject> found = new java.util.LinkedHashSet<JSONObject>();
        if (joined == null) {
            return new ArrayList<JSONObject>();
        }
        for (String part : joined.split(",")) {
            String key = part.trim();
            if (key.isEmpty()) {
                continue;
            }
            JSONObject book = null;
            if (key.matches("\\d{1,18}")) {
                book = server.byId(BOOKS, Long.valueOf(key));
            }
            if (book == null) {
                JSONObject query = new JSONObject();
                query.put("isbn", key);
                List<JSONObject> byIsbn = server.find(BOOKS, query);
                book = byIsbn.isEmpty() ? null : byIsbn.get(0);
            }
            if (book != null) {
                found.add(book);
            }
        }
        return new ArrayList<JSONObject>(found);
    }

    /**
     * The stored search words, the most searched first (then by id), at most HOT_KEYWORD_COUNT.
     */
    static List<String> hotKeywords(StandInServer server) {
        List<JSONObject> words = server.find(HOT_KEYWORDS, new JSONObject());
        Collections.sort(words, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byHot = Integer.compare(b.getIntValue("hot"), a.getIntValue("hot"));
                return byHot != 0 ? byHot : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        List<String> keywords = new ArrayList<String>();
        for (JSONObject word : words) {
            String keyword = word.getString("keyword");
            if (keyword != null && !keyword.trim().isEmpty() && !keywords.contains(keyword.trim())) {
                keywords.add(keyword.trim());
            }
            if (keywords.size() >= HOT_KEYWORD_COUNT) {
                break;
            }
        }
        return keywords;
    }

    /**
     * Lessons whose name holds the search text (or of that category), ordered by orderBy ("hot":
     * most viewed first, "new": newest first; else by id), one page of them.
     */
    static List<JSONObject> searchLessons(StandInServer server, JSONObject data) {
        String name = data.getString("name");
        Long catId = data.getLong("catId");
        String orderBy = data.getString("orderBy");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject lesson : server.find(LESSONS, new JSONObject())) {
            if (catId != null) {
                if (!catId.equals(lesson.getLong("catId"))) {
                    continue;
                }
            } else {
                String lessonName = lesson.getString("name");
                if (name == null || name.trim().isEmpty() || lessonName == null
                        || !lessonName.toLowerCase().contains(name.trim().toLowerCase())) {
                    continue;
                }
            }
            found.add(lesson);
        }
        if ("hot".equals(orderBy)) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int byViews = Integer.compare(b.getIntValue("viewNum"), a.getIntValue("viewNum"));
                    return byViews != 0 ? byViews : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
                }
            });
        } else if ("new".equals(orderBy)) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int byCreate = Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate"));
                    return byCreate != 0 ? byCreate : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
                }
            });
        }
        int pageSize = data.getIntValue("pageSize");
        if (pageSize <= 0) {
            return found;
        }
        int pageNo = Math.max(1, data.getIntValue("pageNo"));
        int from = Math.min(found.size(), (pageNo - 1) * pageSize);
        return new ArrayList<JSONObject>(found.subList(from, Math.min(found.size(), from + pageSize)));
    }

    // ----- recommendations -----

    /**
     * The modules in their order (sort, then id), each with its books in the order it lists them.
     */
    static List<JSONObject> modules(StandInServer server) {
        List<JSONObject> modules = new ArrayList<JSONObject>();
        for (JSONObject stored : server.find(MODULES, new JSONObject())) {
            JSONObject module = new JSONObject(new java.util.LinkedHashMap<String, Object>(stored));
            JSONArray books = new JSONArray();
            JSONArray bookIds = stored.getJSONArray("bookIds");
            if (bookIds != null) {
                for (int i = 0; i < bookIds.size(); i++) {
                    JSONObject book = server.byId(BOOKS, bookIds.getLong(i));
                    if (book != null) {
                        books.add(book);
                    }
                }
            }
            module.remove("bookIds");
            module.put("books", books);
            modules.add(module);
        }
        Collections.sort(modules, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int bySort = Integer.compare(a.getIntValue("sort"), b.getIntValue("sort"));
                return bySort != 0 ? bySort : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        return modules;
    }

    // ----- app version -----

    /**
     * The stored version with the highest versionCode whose name is newer than the version the app
     * runs: the app sends no version with this call, only its User-Agent "<package>/<versionName> (...)";
     * an app that names no version is offered none.
     */
    static JSONObject newerVersion(StandInServer server, StandInServer.Request request) {
        String agent = request.userAgent;
        java.util.regex.Matcher m = agent == null ? null
                : java.util.regex.Pattern.compile("^[^/ ]+/([0-9][0-9.]*)").matcher(agent);
        if (m == null || !m.find()) {
            return null;
        }
        String current = m.group(1);
        JSONObject newest = null;
        for (JSONObject version : server.find(APP_VERSIONS, new JSONObject())) {
            String name = version.getString("name");
            if (name != null && compareVersionNames(name, current) > 0
                    && (newest == null || version.getIntValue("versionCode") > newest.getIntValue("versionCode"))) {
                newest = version;
            }
        }
        return newest;
    }

    /** Compares dotted version names part by part, as numbers ("1.10" after "1.9"). */
    static int compareVersionNames(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? versionPart(x[i]) : 0;
            long q = i < y.length ? versionPart(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ----- helpers -----

    /**
     * The app's BaseType answer: one value as text.
     */
    static JSONObject baseType(String result) {
        JSONObject answer = new JSONObject();
        answer.put("result", result);
        return answer;
    }

    /**
     * Ids joined with "," (blanks and non-numbers left out).
     */
    static Set<Long> idList(String joined) throws StandInServer.Failure {
        Set<Long> ids = new LinkedHashSet<Long>();
        if (joined == null) {
            return ids;
        }
        for (String part : joined.split(",")) {
            String id = part.trim();
            if (id.isEmpty()) {
                continue;
            }
            try {
                ids.add(Long.valueOf(id));
            } catch (NumberFormatException e) {
                throw new StandInServer.Failure("书的编号不对: " + id);
            }
        }
        return ids;
    }
}
