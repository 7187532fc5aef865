/*
 * Stand-in actions of the backend for the remaining screens (favourites by channel, knowledge
 * points, ranking charts), which can't be had here; each does its work on StandInServer's store.
 *
 *   channelservice/userprogress     per channel, what of the signed-in user's counts under it and
 *                                   its sub-channels: type "4" favourite exam items, "3" favourite
 *                                   knowledge points (ChannelService.userprogress; the favourites
 *                                   list, TabPagerActivity type 1)
 *   channelservice/favknowledges    the signed-in user's favourite knowledge points of a channel
 *                                   (ChannelService.favknowledges)
 *   userfavoriteservice/add         the signed-in user favours a target (UserFavoriteService.favorite:
 *                                   favType the target's type, type the channel, name)
 *   userfavoriteservice/update      the signed-in user takes a favourite back (UserFavoriteService.unfavorite)
 *   chartsservice/totalrighttop     the users by right answers in all (ChartsService.rankinglist 0)
 *   chartsservice/todaytop          the users by right answers today (ChartsService.rankinglist 1)
 *   chartsservice/continuetop       the users by their longest run of right answers (ChartsService.rankinglist 2)
 *   courseservice/list              all courses (CourseService.list)
 *   courseservice/pcids             the signed-in user's courses (CourseService.pcids)
 *   courseservice/updatepcids       sets the signed-in user's courses ("cids" joined with ","), answers
 *                                   them (CourseService.updatepcids)
 *   booksuggestionservice/add       a letter of the signed-in user to a book's editors (MailService.add)
 *   booksuggestionservice/list      the signed-in user's letters about a book, newest first (MailService.list)
 *   useraddressservice/myaddress    the signed-in user's delivery address; none when there is none
 *   useraddressservice/save         stores the signed-in user's delivery address (PersonalCenterRepo)
 *   usercatservice/cats             the interest-tag categories under pid (0 the top ones), each with
 *                                   its tags in catDTOList
 *   usercatservice/mycats           the tags the signed-in user picked ({catIds}); none when none
 *   usercatservice/savecats         stores the signed-in user's picks ("catIds" joined with ",")
 *   bookservice/batchdownurl        where a book's files can be fetched on a computer
 *                                   (BookService.getBatchDownloadUrl): the book's batchDownUrl, or why
 *                                   not (the book must be bought first, or it offers none)
 *   resourceservice/exporturl       the same for one resource: its exportUrl, or why not
 *   noticeservice/groups            the groups of notices, each with its newest notice (NoticeService.groups)
 *   noticeservice/list              all notices, newest first (NoticeService.list); with groupId the
 *                                   group's, pageSize of them older than lastNoticeId
 *   noticeservice/detail            one notice (NoticeService.detail)
 *   statusesservice/statusesbycridlastid  the questions of a topic discussion (crId), newest first,
 *                                   older than lastId, 20 a page (CircleService.queryQuestionByDisscussId);
 *                                   they are posted by ExamActions' newstatuses, which keeps the crId
 *   bookauthservice/list            the study cards bound to the signed-in user (BookAuthService.list)
 *   bookauthservice/querybyauthcode a study card by its number; none when there is no such card
 *                                   (BookAuthService.querybyauthcode)
 *   bookauthservice/activecard      binds a study card to the signed-in user: a book card puts the
 *                                   book on the user's shelf, and the card's book or lesson counts
 *                                   as the user's (a paid order of it, source "studycard"); a used
 *                                   card comes back as it is (BookAuthService.activecard)
 *
 * Stores (keys of the data file):
 *   "channelservice"        channels: {id, name, pid} (as ExamActions)
 *   "userfavoriteservice"   favourites: {userId, targetId, targetType (1 an exam item, 2 a knowledge
 *                           point), channelId, name} (as ExamActions)
 *   "studypointservice"     knowledge points (StudyPointDTO fields): {id, channelId, title, content}
 *   "userexcerciseservice"  handed-in exercises (ExamActions): the charts count their rightNum, and
 *                           their results (true/false per item, in order) for the runs
 *   "userservice"           accounts (UserActions): a chart shows the nick, else the name
 *   "courseservice"         courses (CourseDTO fields): {id, name, type (1 public, 2 special)}; an
 *                           account's courses are its "pcids" (ids joined with ",")
 *   "booksuggestionservice" letters: {userId, bookId, content, suggestionType, reply, gmtReply}
 *   "useraddressservice"    addresses (AddressDTO fields): {userId, realName, mobile, province, city,
 *                           district, street}, one a user
 *   "usercatservice"        interest tags (CatDTO fields): {id, name, pid (0 a category)}
 *   "usercats"              the users' picks: {userId, catIds}
 *   "bookservice", "resourceservice"  books (BookActions; batchDownUrl; a paid book, see
 *                           BookDetailActions.hasBook) and resources (BookDetailActions; exportUrl)
 *   "noticegroup"           groups of notices: {id, name}
 *   "noticeservice"         notices (MediaActions): {id, title, content, groupId}
 *   "statusesservice"       posts (ExamActions): a question of a discussion carries crId
 *   "bookauthservice"       study cards (BookAuthDTO fields): {id, authCode, type (1 a book, 2 a
 *                           lesson, else a code's resources), status (0 invalid, 1 valid, 2 used),
 *                           bookDetailId (the book or lesson), name, giveType, giveDesc, userId and
 *                           gmtActive (ms) once bound}
 *   "userorderservice", "userbooksservice"  orders and shelf entries (OrderActions, BookActions)
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MiscScreenActions {

    static final String CHANNELS = "channelservice";
    static final String FAVORITES = "userfavoriteservice";
    static final String STUDY_POINTS = "studypointservice";
    static final String EXERCISES = "userexcerciseservice";
    static final String CHARTS = "chartsservice";
    static final String USERS = "userservice";
    static final String CARDS = "bookauthservice";
    static final String COURSES = "courseservice";
    static final String LETTERS = "booksuggestionservice";
    static final String NOTICES = "noticeservice";
    static final String STATUSES = "statusesservice";
    static final int DISCUSS_PAGE_SIZE = 20;
    static final String NOTICE_GROUPS = "noticegroup";
    static final String ADDRESSES = "useraddressservice";
    static final String CATS = "usercatservice";
    static final String USER_CATS = "usercats";
    static final String BOOKS = "bookservice";
    static final String RESOURCES = "resourceservice";

    static final String ORDERS = "userorderservice";
    static final String SHELF = "userbooksservice";

    /** BookAuthDTO states and types. */
    static final int CARD_INVALID = 0;
    static final int CARD_USED = 2;
    static final int CARD_BOOK = 1;
    static final int CARD_LESSON = 2;
    /** UserOrderDTO order types and the paid state (as OrderActions). */
    static final int ORDER_CR = 1;
    static final int ORDER_BOOK = 2;
    static final int ORDER_LESSON = 3;
    static final int PAID = 1;

    /** UserFavoriteDTO target types. */
    static final int TARGETTYPE_EXAMITEM = 1;
    static final int TARGETTYPE_KNOWLEDGE = 2;

    /** userprogress types of the favourites list. */
    static final String PROGRESS_FAV_KNOWLEDGE = "3";
    static final String PROGRESS_FAV_EXAMITEM = "4";

    /** Rows a chart holds at most. */
    static final int CHART_SIZE = 50;

    public static void register(final StandInServer server) {
        registerCards(server);
        registerCourses(server);
        registerPersonal(server);
        registerNotices(server);
        server.on(STATUSES, "statusesbycridlastid", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject data = request.data();
                JSONObject query = new JSONObject();
                query.put("crId", data.getString("crId"));
                Long lastId = data.getLong("lastId");
                List<JSONObject> page = new ArrayList<JSONObject>();
                for (JSONObject status : newestFirst(server.find(STATUSES, query))) {
                    if (page.size() >= DISCUSS_PAGE_SIZE) {
                        break;
                    }
                    if (lastId == null || status.getLongValue("id") < lastId) {
                        page.add(status);
                    }
                }
                return page;
            }
        });
        server.on(CHANNELS, "userprogress", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                String type = request.data().getString("type");
                int targetType;
                if (PROGRESS_FAV_EXAMITEM.equals(type)) {
                    targetType = TARGETTYPE_EXAMITEM;
                } else if (PROGRESS_FAV_KNOWLEDGE.equals(type)) {
                    targetType = TARGETTYPE_KNOWLEDGE;
                } else {
                    throw new StandInServer.Failure("不支持的进度类型: " + type);
                }
                return favoriteProgress(server, userId, targetType);
            }
        });
        server.on(CHANNELS, "favknowledges", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return favoriteKnowledges(server, userId, request.data().getString("channelId"));
            }
        });
        server.on(FAVORITES, "add", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                Long targetId = data.getLong("targetId");
                Integer targetType = data.getInteger("favType");
                if (targetId == null || targetType == null) {
                    throw new StandInServer.Failure("收藏对象不明");
                }
                List<JSONObject> kept = ownFavorites(server, userId, targetId, targetType);
                if (!kept.isEmpty()) {
                    return BookActions.baseType(String.valueOf(kept.get(0).getLong("id")));
                }
                JSONObject favorite = new JSONObject();
                favorite.put("userId", userId);
                favorite.put("targetId", targetId);
                favorite.put("targetType", targetType);
                favorite.put("channelId", data.getLong("type"));
                favorite.put("name", data.getString("name"));
                return BookActions.baseType(String.valueOf(server.insert(FAVORITES, favorite).getLong("id")));
            }
        });
        server.on(FAVORITES, "update", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                Long targetId = data.getLong("targetId");
                Integer targetType = data.getInteger("favType");
                if (targetId == null || targetType == null) {
                    throw new StandInServer.Failure("收藏对象不明");
                }
                List<JSONObject> kept = ownFavorites(server, userId, targetId, targetType);
                for (JSONObject favorite : kept) {
                    server.remove(FAVORITES, favorite.getLong("id"));
                }
                return BookActions.baseType(String.valueOf(!kept.isEmpty()));
            }
        });
        server.on(CHARTS, "totalrighttop", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return chart(server, "totalRightNum");
            }
        });
        server.on(CHARTS, "todaytop", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return chart(server, "todayRightNum");
            }
        });
        server.on(CHARTS, "continuetop", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return chart(server, "continueRightNum");
            }
        });
    }

    // ----- letters, address, interest tags, files on a computer -----

    static void registerPersonal(final StandInServer server) {
        server.on(LETTERS, "add", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                String content = data.getString("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new StandInServer.Failure("请输入内容");
                }
                JSONObject letter = new JSONObject();
                letter.put("userId", userId);
                letter.put("bookId", data.getLong("bookId"));
                letter.put("content", content.trim());
                letter.put("suggestionType", data.getInteger("suggestionType"));
                return BookActions.baseType(String.valueOf(server.insert(LETTERS, letter).getLong("id")));
            }
        });
        server.on(LETTERS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject query = new JSONObject();
                query.put("userId", BookActions.userOf(request, null));
                query.put("bookId", request.data().getLong("bookId"));
                List<JSONObject> letters = server.find(LETTERS, query);
                Collections.reverse(letters);
                return letters;
            }
        });
        server.on(ADDRESSES, "myaddress", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return ownOne(server, ADDRESSES, BookActions.userOf(request, null));
            }
        });
        server.on(ADDRESSES, "save", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject address = ownOne(server, ADDRESSES, userId);
                if (address == null) {
                    address = new JSONObject();
                    address.put("userId", userId);
                    server.insert(ADDRESSES, address);
                }
                synchronized (server) {
                    for (String field : new String[]{"realName", "mobile", "province", "city", "district", "street"}) {
                        address.put(field, data.getString(field));
                    }
                    address.put("gmtModified", System.currentTimeMillis());
                }
                return BookActions.baseType("true");
            }
        });
        server.on(CATS, "cats", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                Long pid = request.data().getLong("pid");
                JSONObject query = new JSONObject();
                query.put("pid", pid == null ? 0L : pid);
                List<JSONObject> categories = new ArrayList<JSONObject>();
                for (JSONObject category : server.find(CATS, query)) {
                    JSONObject withTags = new JSONObject();
                    withTags.putAll(category);
                    JSONObject under = new JSONObject();
                    under.put("pid", category.getLong("id"));
                    withTags.put("catDTOList", server.find(CATS, under));
                    categories.add(withTags);
                }
                return categories;
            }
        });
        server.on(CATS, "mycats", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return ownOne(server, USER_CATS, BookActions.userOf(request, null));
            }
        });
        server.on(CATS, "savecats", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                StringBuilder ids = new StringBuilder();
                for (Long id : BookActions.idList(request.data().getString("catIds"))) {
                    if (server.byId(CATS, id) == null) {
                        continue;
                    }
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(id);
                }
                JSONObject picks = ownOne(server, USER_CATS, userId);
                if (picks == null) {
                    picks = new JSONObject();
                    picks.put("userId", userId);
                    server.insert(USER_CATS, picks);
                }
                synchronized (server) {
                    picks.put("catIds", ids.toString());
                    picks.put("gmtModified", System.currentTimeMillis());
                }
                return BookActions.baseType("true");
            }
        });
        server.on(BOOKS, "batchdownurl", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                Long bookId = request.data().getLong("bookId");
                JSONObject book = server.byId(BOOKS, bookId);
                if (book == null) {
                    throw new StandInServer.Failure("没有这本书");
                }
                if (!BookDetailActions.hasBook(server, book, userId)) {
                    return BookActions.baseType(lockedText(book, "本书的资源"));
                }
                String url = book.getString("batchDownUrl");
                return BookActions.baseType(url != null && !url.isEmpty() ? url : "本书的资源暂不支持下载到电脑");
            }
        });
        server.on(RESOURCES, "exporturl", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject resource = server.byId(RESOURCES, data.getLong("resId"));
                if (resource == null) {
                    throw new StandInServer.Failure("没有这个资源");
                }
                Long bookId = resource.getLong("bookId") != null ? resource.getLong("bookId") : data.getLong("bookId");
                JSONObject book = bookId == null ? null : server.byId(BOOKS, bookId);
                if (book != null && !BookDetailActions.hasBook(server, book, userId)) {
                    return BookActions.baseType(lockedText(book, "该资源"));
                }
                String url = resource.getString("exportUrl");
                return BookActions.baseType(url != null && !url.isEmpty() ? url : "该资源暂不支持下载到电脑");
            }
        });
    }

    /** Why the user can't fetch what a paid book holds yet: a study card or a purchase is needed. */
    static String lockedText(JSONObject book, String what) {
        return book.getIntValue("authType") == BookDetailActions.BOOK_AUTH_NEED_BOOK_AUTH
                ? what + "需绑定学习卡后才能下载到电脑" : what + "需付费购买后才能下载到电脑";
    }

    /** The user's one record of the store (an address, the picks); null when there is none. */
    static JSONObject ownOne(StandInServer server, String store, Long userId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        List<JSONObject> found = server.find(store, query);
        return found.isEmpty() ? null : found.get(0);
    }

    // ----- notices -----

    static void registerNotices(final StandInServer server) {
        server.on(NOTICES, "groups", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                List<JSONObject> groups = new ArrayList<JSONObject>();
                for (JSONObject group : server.find(NOTICE_GROUPS, new JSONObject())) {
                    JSONObject query = new JSONObject();
                    query.put("groupId", group.getLong("id"));
                    List<JSONObject> notices = newestFirst(server.find(NOTICES, query));
                    JSONObject answer = new JSONObject();
                    answer.putAll(group);
                    answer.put("noticeCount", notices.size());
                    if (!notices.isEmpty()) {
                        answer.put("lastNoticeId", notices.get(0).getLong("id"));
                        answer.put("lastTitle", notices.get(0).getString("title"));
                        answer.put("lastTime", notices.get(0).getLong("gmtCreate"));
                    }
                    groups.add(answer);
                }
                return groups;
            }
        });
        server.on(NOTICES, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject data = request.data();
                Long groupId = data.getLong("groupId");
                if (groupId == null) {
                    return newestFirst(server.find(NOTICES, new JSONObject()));
                }
                JSONObject query = new JSONObject();
                query.put("groupId", groupId);
                Long lastNoticeId = data.getLong("lastNoticeId");
                int pageSize = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : Integer.MAX_VALUE;
                List<JSONObject> page = new ArrayList<JSONObject>();
                for (JSONObject notice : newestFirst(server.find(NOTICES, query))) {
                    if (page.size() >= pageSize) {
                        break;
                    }
                    if (lastNoticeId == null || notice.getLongValue("id") < lastNoticeId) {
                        page.add(notice);
                    }
                }
                return page;
            }
        });
        server.on(NOTICES, "detail", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject notice = server.byId(NOTICES, request.data().getLong("id"));
                if (notice == null) {
                    throw new StandInServer.Failure("消息不存在");
                }
                return notice;
            }
        });
    }

    /** The records by id, the newest (highest id) first. */
    static List<JSONObject> newestFirst(List<JSONObject> notices) {
        Collections.sort(notices, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return notices;
    }

    // ----- courses -----

    static void registerCourses(final StandInServer server) {
        server.on(COURSES, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return server.find(COURSES, new JSONObject());
            }
        });
        server.on(COURSES, "pcids", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject user = server.byId(USERS, userId);
                return courses(server, user == null ? null : user.getString("pcids"));
            }
        });
        server.on(COURSES, "updatepcids", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject user = server.byId(USERS, userId);
                if (user == null) {
                    throw new StandInServer.Failure("用户不存在");
                }
                List<JSONObject> chosen = courses(server, request.data().getString("cids"));
                if (chosen.isEmpty()) {
                    throw new StandInServer.Failure("请选择科目");
                }
                StringBuilder ids = new StringBuilder();
                for (JSONObject course : chosen) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(course.getLong("id"));
                }
                synchronized (server) {
                    user.put("pcids", ids.toString());
                    user.put("gmtModified", System.currentTimeMillis());
                }
                return chosen;
            }
        });
    }

    /**
     * The courses of the ids joined with ",", in that order; ids of no course are left out.
     */
    static List<JSONObject> courses(StandInServer server, String joined) throws StandInServer.Failure {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Long id : BookActions.idList(joined)) {
            JSONObject course = server.byId(COURSES, id);
            if (course != null) {
                found.add(course);
            }
        }
        return found;
    }

    // ----- study cards -----

    static void registerCards(final StandInServer server) {
        server.on(CARDS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject query = new JSONObject();
                query.put("userId", userId);
                query.put("status", CARD_USED);
                return server.find(CARDS, query);
            }
        });
        server.on(CARDS, "querybyauthcode", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                BookActions.userOf(request, null);
                return card(server, request.data().getString("authCode"));
            }
        });
        server.on(CARDS, "activecard", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject card = card(server, request.data().getString("authCode"));
                if (card == null || card.getIntValue("status") == CARD_INVALID) {
                    throw new StandInServer.Failure("学习卡无效");
                }
                if (card.getIntValue("status") == CARD_USED) {
                    return card;
                }
                synchronized (server) {
                    card.put("status", CARD_USED);
                    card.put("userId", userId);
                    card.put("gmtActive", System.currentTimeMillis());
                    card.put("gmtModified", System.currentTimeMillis());
                }
                grant(server, userId, card);
                return card;
            }
        });
    }

    static JSONObject card(StandInServer server, String authCode) {
        if (authCode == null || authCode.trim().isEmpty()) {
            return null;
        }
        JSONObject query = new JSONObject();
        query.put("authCode", authCode.trim());
        List<JSONObject> cards = server.find(CARDS, query);
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * What a bound card gives: its book or lesson as a paid order of the user, and a book on the
     * user's shelf.
     */
    static void grant(StandInServer server, Long userId, JSONObject card) {
        Long bizId = card.getLong("bookDetailId");
        if (bizId == null) {
            return;
        }
        int type = card.getIntValue("type");
        int orderType = type == CARD_BOOK ? ORDER_BOOK : type == CARD_LESSON ? ORDER_LESSON : ORDER_CR;
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("bizId", String.valueOf(bizId));
        query.put("orderType", orderType);
        query.put("state", PAID);
        if (server.find(ORDERS, query).isEmpty()) {
            JSONObject order = new JSONObject();
            order.putAll(query);
            order.put("title", card.getString("name"));
            order.put("amount", 0);
            order.put("srcChannel", "studycard");
            server.insert(ORDERS, order);
        }
        if (type == CARD_BOOK) {
            JSONObject entry = new JSONObject();
            entry.put("userId", userId);
            entry.put("bookId", bizId);
            if (server.find(SHELF, entry).isEmpty()) {
                server.insert(SHELF, entry);
            }
        }
    }

    // ----- favourites -----

    static List<JSONObject> ownFavorites(StandInServer server, Long userId, Long targetId, Integer targetType) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("targetId", targetId);
        query.put("targetType", targetType);
        return server.find(FAVORITES, query);
    }

    /**
     * By channel id: the channel (id, name, parent) and how many of the user's favourites of the
     * target type lie in it or its sub-channels.
     */
    static Map<String, JSONObject> favoriteProgress(StandInServer server, Long userId, int targetType) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("targetType", targetType);
        Map<Long, Integer> counts = new TreeMap<Long, Integer>();
        for (JSONObject favorite : server.find(FAVORITES, query)) {
            Long channelId = favorite.getLong("channelId");
            Set<Long> seen = new HashSet<Long>();
            // the channel and each channel above it (a loop in the parents ends the walk)
            while (channelId != null && seen.add(channelId)) {
                Integer count = counts.get(channelId);
                counts.put(channelId, count == null ? 1 : count + 1);
                JSONObject channel = server.byId(CHANNELS, channelId);
                channelId = channel == null ? null : channel.getLong("pid");
            }
        }
        Map<String, JSONObject> progress = new LinkedHashMap<String, JSONObject>();
        for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
            JSONObject channel = server.byId(CHANNELS, entry.getKey());
            JSONObject each = new JSONObject();
            each.put("channelId", entry.getKey());
            each.put("name", channel == null ? null : channel.getString("name"));
            each.put("pid", channel == null ? null : channel.getLong("pid"));
            each.put("num", entry.getValue());
            progress.put(String.valueOf(entry.getKey()), each);
        }
        return progress;
    }

    /**
     * The user's favourite knowledge points of the channel, as StudyPointDTOs; a point the store
     * lacks keeps the name it was favoured under.
     */
    static List<JSONObject> favoriteKnowledges(StandInServer server, Long userId, String channelId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("targetType", TARGETTYPE_KNOWLEDGE);
        if (channelId != null && !channelId.isEmpty() && !"null".equals(channelId)) {
            query.put("channelId", channelId);
        }
        List<JSONObject> points = new ArrayList<JSONObject>();
        for (JSONObject favorite : server.find(FAVORITES, query)) {
            JSONObject point = server.byId(STUDY_POINTS, favorite.getLong("targetId"));
            if (point == null) {
                point = new JSONObject();
                point.put("id", favorite.getLong("targetId"));
                point.put("channelId", favorite.getLong("channelId"));
                point.put("title", favorite.getString("name"));
            }
            points.add(point);
        }
        return points;
    }

    // ----- charts -----

    /**
     * The users with something to count, by the field (totalRightNum, todayRightNum or
     * continueRightNum) from the most down, each row with all three counts and its place.
     */
    static List<JSONObject> chart(StandInServer server, final String field) {
        long today = startOfToday();
        Map<Long, JSONObject> rows = new LinkedHashMap<Long, JSONObject>();
        Map<Long, List<JSONObject>> byUser = new LinkedHashMap<Long, List<JSONObject>>();
        for (JSONObject exercise : server.find(EXERCISES, new JSONObject())) {
            Long userId = exercise.getLong("userId");
            if (userId == null) {
                continue;
            }
            List<JSONObject> list = byUser.get(userId);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                byUser.put(userId, list);
            }
            list.add(exercise);
        }
        for (Map.Entry<Long, List<JSONObject>> entry : byUser.entrySet()) {
            List<JSONObject> exercises = entry.getValue();
            Collections.sort(exercises, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(a.getLongValue("gmtCreate"), b.getLongValue("gmtCreate"));
                }
            });
            int total = 0;
            int todayCount = 0;
            int run = 0;
            int bestRun = 0;
            for (JSONObject exercise : exercises) {
                int right = exercise.getIntValue("rightNum");
                total += right;
                if (exercise.getLongValue("gmtCreate") >= today) {
                    todayCount += right;
                }
                JSONArray results = exercise.getJSONArray("results");
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        if (Boolean.TRUE.equals(results.getBoolean(i))) {
                            run++;
                            bestRun = Math.max(bestRun, run);
                        } else {
                            run = 0;
                        }
                    }
                }
            }
            JSONObject row = new JSONObject();
            row.put("userId", entry.getKey());
            row.put("userName", userName(server, entry.getKey()));
            row.put("totalRightNum", total);
            row.put("todayRightNum", todayCount);
            row.put("continueRightNum", bestRun);
            rows.put(entry.getKey(), row);
        }
        List<JSONObject> chart = new ArrayList<JSONObject>();
        for (JSONObject row : rows.values()) {
            if (row.getIntValue(field) > 0) {
                chart.add(row);
            }
        }
        Collections.sort(chart, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byCount = Integer.compare(b.getIntValue(field), a.getIntValue(field));
                return byCount != 0 ? byCount : Long.compare(a.getLongValue("userId"), b.getLongValue("userId"));
            }
        });
        if (chart.size() > CHART_SIZE) {
            chart = new ArrayList<JSONObject>(chart.subList(0, CHART_SIZE));
        }
        for (int i = 0; i < chart.size(); i++) {
            chart.get(i).put("rank", i + 1);
        }
        return chart;
    }

    static String userName(StandInServer server, Long userId) {
        JSONObject user = server.byId(USERS, userId);
        if (user == null) {
            return "用户" + userId;
        }
        String nick = user.getString("nick");
        return nick != null && !nick.isEmpty() ? nick : user.getString("name");
    }

    static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
