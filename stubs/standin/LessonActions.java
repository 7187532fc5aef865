/*
 * Stand-in for the backend's lesson and live side, which can't be had here: the named actions
 * behind a lesson's page, a live's page and its management, the categories and the online classes,
 * doing their work on StandInServer's store.
 *
 *   lessonservice/detail               a lesson with its catalogue (LessonService.detail)
 *   lessonservice/isjoin               whether the user joined a lesson: "true"/"false" (LessonService.isJoin)
 *   lessonservice/joinlesson           the user joins a lesson; a paid one only once bought (LessonService.joinLesson)
 *   lessonservice/recommends           the recommended lessons (recommendStatus 1) the user has not joined,
 *                                      most viewed first (LessonService.recommends)
 *   liveservice/querybyid              a live's detail (LiveService.liveDetail)
 *   liveservice/livestatus             a live's state, start, watchers and likes (LiveService.liveStatus)
 *   liveservice/pluslivenums           one more watching (LiveService.plusLiveNums)
 *   liveservice/minuslivenums          one fewer watching (LiveService.minusLiveNums)
 *   liveservice/upvote                 a like of the live (LiveService.liveUpvote)
 *   statusesservice/livestatuses       a live's discussion: the posts after lastId, or else its newest
 *                                      page, oldest first (LiveService.getComments / pollingComments)
 *   statusesservice/newstatuses/v2     a post of the signed-in user on a live; answers the posts after
 *                                      lastId, the new one with them (LiveService.publishComment)
 *   statusesservice/livequestionlist   a live's questions, most liked first (LiveService.getQuestionList)
 *   statusesservice/newquestion        a question of the signed-in user on a live (LiveService.askQuestion)
 *   statusesservice/statusupvote       a like of a post, once per user (LiveService.questionUpvote)
 *   statusesservice/statusesdesc       a live's posts of a kind, newest first, older than lastId; for the
 *                                      live's teacher or host only (LiveService.getGetManagementDiscussList)
 *   statusesservice/delstatuses        posts of a live deleted by its teacher or host (LiveService.deleteStatuses)
 *   usersubscribeservice/sublive       the signed-in user subscribes to a live (LiveService.subLive)
 *   usersubscribeservice/issub         whether the user subscribed: "true"/"false" (LiveService.isSub)
 *   catservice/list                    the categories, each with its sub-categories (BookCatService.list)
 *   crcodeservice/queryclassesbyid     an online class by its number, or nothing (CrCodeService.queryById)
 *   crcodeservice/joinclass            the signed-in user joins an online class under a nickname
 *                                      (CrCodeService.joinClass)
 *
 * Stores (keys of the data file), besides those of the other actions:
 *   "lessonservice"         lessons (LessonDTO fields): {id, name, teacher, organization, description,
 *                           thumbnails, authType (0 free, 2 study card, 4 to buy), authVal, type (0 videos,
 *                           1 lives), catId, chapters: [{id, name, resources: [ResourceDTO fields: id, idSign,
 *                           title, type (1 video, 2 audio, 3 document), content (address), times, authType;
 *                           a live's: fkId (the live), status (1 announced, 2 on air, 3 replay), content
 *                           (its stream), downUrl (high quality), attachment (replay videos, ",")]}]}
 *   "userlessonservice"     lessons joined: {userId, lessonId}
 *   "liveservice"           lives (LiveDTO fields): {id, lessonId, teacher, description, photo,
 *                           liveTeacherId, liveEmceeId, status, startTime (ms), liveNums, upvote}
 *   "statusesservice"       posts (StatusesDTO fields): {userId, userName, userPhoto, txtcontent, targetId,
 *                           targetType (1 a live's discussion, 2 a live's question, 3 a lesson's comment), upvote}
 *   "statusesupvote"        likes of posts: {userId, statusesId}
 *   "usersubscribeservice"  subscriptions: {userId, targetId, targetType (1 a live), mobile}
 *   "catservice"            categories: {id, name, pid (the parent; none for a top one), sort}
 *   "crcodeservice"         online classes are codes of type 23 (see BookDetailActions): {id, crName,
 *                           createUserId, createUserName, type: 23}
 *   "classmember"           members of online classes: {classId, userId, nick}
 * A paid lesson (authType 4, or 2: a study card) can be joined by a user with a paid order for it
 * (orderType 3). The signed-in user is the one whose session the request carries.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class LessonActions {

    static final String LESSONS = "lessonservice";
    static final String USER_LESSONS = "userlessonservice";
    static final String LIVES = "liveservice";
    static final String STATUSES = "statusesservice";
    static final String STATUS_UPVOTES = "statusesupvote";
    static final String SUBSCRIPTIONS = "usersubscribeservice";
    static final String CATS = "catservice";
    static final String CODES = "crcodeservice";
    static final String CLASS_MEMBERS = "classmember";
    static final String ORDERS = "userorderservice";

    /** LessonDTO auth types that need the lesson bought. */
    static final int AUTH_NEED_LEARN_CARD = 2;
    static final int AUTH_NEED_PRICE = 4;
    /** UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON */
    static final int ORDER_LESSON = 3;
    /** StatusesDTO target types. */
    static final int TARGET_LIVE_DISCUSS = 1;
    static final int TARGET_LIVE_QUESTION = 2;
    /** ResourceDTO.RESOURCE_TYPE_VIRTUAL_CLASSES: an online class among the codes. */
    static final int CODE_TYPE_CLASS = 23;
    /** Posts a page holds when the request names no size. */
    static final int DEFAULT_PAGE_SIZE = 30;

    private LessonActions() {
    }

    public static void register(final StandInServer server) {
        server.on(LESSONS, "detail", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return lessonDetail(server, request.data().getLong("lessonId"));
            }
        });
        server.on(LESSONS, "isjoin", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = BookActions.sessionUser(request);
                if (userId == null) {
                    userId = data.getLong("userId");
                }
                return BookActions.baseType(String.valueOf(joined(server, userId, data.getLong("lessonId"))));
            }
        });
        server.on(LESSONS, "recommends", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                Long userId = BookActions.sessionUser(request);
                if (userId == null) {
                    userId = request.data().getLong("userId");
                }
                return recommends(server, userId);
            }
        });
        server.on(LESSONS, "joinlesson", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                joinLesson(server, userId, request.data().getLong("lessonId"));
                return BookActions.baseType("true");
            }
        });

        server.on(LIVES, "querybyid", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return live(server, request.data().getLong("liveId"));
            }
        });
        server.on(LIVES, "livestatus", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return liveStatus(live(server, request.data().getLong("liveId")));
            }
        });
        server.on(LIVES, "pluslivenums", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                addTo(server, live(server, request.data().getLong("liveId")), "liveNums", 1);
                return BookActions.baseType("true");
            }
        });
        server.on(LIVES, "minuslivenums", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject live = live(server, request.data().getLong("liveId"));
                if (live.getLongValue("liveNums") > 0) {
                    addTo(server, live, "liveNums", -1);
                }
                return BookActions.baseType("true");
            }
        });
        server.on(LIVES, "upvote", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                BookActions.userOf(request, null);
                addTo(server, live(server, request.data().getLong("liveId")), "upvote", 1);
                return BookActions.baseType("true");
            }
        });

        server.on(STATUSES, "livestatuses", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject data = request.data();
                return discussion(server, data.getLong("liveId"), data.getLong("lastId"),
                        data.getIntValue("pageSize"), data.getIntValue("pageNo"));
            }
        });
        server.on(STATUSES, "newstatuses/v2", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject live = live(server, data.getLong("targetId"));
                newPost(server, userId, data, TARGET_LIVE_DISCUSS);
                return discussion(server, live.getLong("id"), data.getLong("lastId"), 0, 0);
            }
        });
        server.on(STATUSES, "livequestionlist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return questions(server, request.data().getLong("liveId"));
            }
        });
        server.on(STATUSES, "newquestion", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                live(server, data.getLong("targetId"));
                newPost(server, userId, data, TARGET_LIVE_QUESTION);
                return BookActions.baseType("true");
            }
        });
        server.on(STATUSES, "statusupvote", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                upvotePost(server, userId, request.data().getLong("id"));
                return BookActions.baseType("true");
            }
        });
        server.on(STATUSES, "statusesdesc", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject live = live(server, data.getLong("targetId"));
                checkManager(live, userId);
                return postsNewestFirst(server, live.getLong("id"), data.getInteger("targetType"),
                        data.getLong("lastId"), data.getIntValue("pageSize"));
            }
        });
        server.on(STATUSES, "delstatuses", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject live = live(server, data.getLong("targetId"));
                checkManager(live, userId);
                int removed = deletePosts(server, live.getLong("id"), data.getInteger("targetType"),
                        BookActions.idList(data.getString("ids")));
                return BookActions.baseType(String.valueOf(removed > 0));
            }
        });

        server.on(SUBSCRIPTIONS, "sublive", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                subscribe(server, userId, live(server, data.getLong("liveId")).getLong("id"), data.getString("mobile"));
                return BookActions.baseType("true");
            }
        });
        server.on(SUBSCRIPTIONS, "issub", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                return BookActions.baseType(String.valueOf(
                        subscribed(server, userId, data.getLong("targetId"), data.getInteger("targetType"))));
            }
        });

        server.on(CATS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return categories(server);
            }
        });

        server.on(CODES, "queryclassesbyid", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return onlineClass(server, request.data().getLong("id"));
            }
        });
        server.on(CODES, "joinclass", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                joinClass(server, userId, data.getLong("id"), data.getString("nick"));
                return BookActions.baseType("true");
            }
        });
    }

    // ----- lessons -----

    static JSONObject lesson(StandInServer server, Long lessonId) throws StandInServer.Failure {
        JSONObject lesson = server.byId(LESSONS, lessonId);
        if (lesson == null) {
            throw new StandInServer.Failure("课程不存在");
        }
        return lesson;
    }

    /**
     * A resource of a lesson's catalogue by its id; null when no lesson holds it.
     */
    static JSONObject lessonResource(StandInServer server, Long resourceId) {
        for (JSONObject lesson : server.find(LESSONS, new JSONObject())) {
            JSONArray chapters = lesson.getJSONArray("chapters");
            for (int i = 0; chapters != null && i < chapters.size(); i++) {
                JSONArray resources = chapters.getJSONObject(i).getJSONArray("resources");
                for (int j = 0; resources != null && j < resources.size(); j++) {
                    if (resources.getJSONObject(j).getLongValue("id") == resourceId) {
                        return resources.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The lesson as stored, with how many have joined it.
     */
    static JSONObject lessonDetail(StandInServer server, Long lessonId) throws StandInServer.Failure {
        JSONObject detail = new JSONObject(new java.util.LinkedHashMap<String, Object>(lesson(server, lessonId)));
        JSONObject query = new JSONObject();
        query.put("lessonId", lessonId);
        detail.put("joinCount", server.find(USER_LESSONS, query).size());
        return detail;
    }

    static List<JSONObject> recommends(StandInServer server, Long userId) {
        JSONObject query = new JSONObject();
        query.put("recommendStatus", 1);
        List<JSONObject> lessons = new ArrayList<JSONObject>();
        for (JSONObject lesson : server.find(LESSONS, query)) {
            if (!joined(server, userId, lesson.getLong("id"))) {
                lessons.add(lesson);
            }
        }
        Collections.sort(lessons, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("viewNum") - a.getIntValue("viewNum");
            }
        });
        return lessons;
    }

    static boolean joined(StandInServer server, Long userId, Long lessonId) {
        if (userId == null || lessonId == null) {
            return false;
        }
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("lessonId", lessonId);
        return !server.find(USER_LESSONS, query).isEmpty();
    }

    static boolean needsBuying(JSONObject lesson) {
        Integer authType = lesson.getInteger("authType");
        return authType != null && (authType == AUTH_NEED_PRICE || authType == AUTH_NEED_LEARN_CARD);
    }

    static boolean bought(StandInServer server, Long userId, Long lessonId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("state", 1);
        query.put("orderType", ORDER_LESSON);
        for (JSONObject order : server.find(ORDERS, query)) {
            if (String.valueOf(lessonId).equals(order.getString("bizId"))) {
                return true;
            }
        }
        return false;
    }

    static void joinLesson(StandInServer server, Long userId, Long lessonId) throws StandInServer.Failure {
        JSONObject lesson = lesson(server, lessonId);
        if (needsBuying(lesson) && !bought(server, userId, lesson.getLong("id"))) {
            throw new StandInServer.Failure("请先购买课程");
        }
        if (joined(server, userId, lesson.getLong("id"))) {
            return;
        }
        JSONObject membership = new JSONObject();
        membership.put("userId", userId);
        membership.put("lessonId", lesson.getLong("id"));
        server.insert(USER_LESSONS, membership);
    }

    // ----- lives -----

    static JSONObject live(StandInServer server, Long liveId) throws StandInServer.Failure {
        JSONObject live = server.byId(LIVES, liveId);
        if (live == null) {
            throw new StandInServer.Failure("直播不存在");
        }
        return live;
    }

    static JSONObject liveStatus(JSONObject live) {
        JSONObject status = new JSONObject();
        status.put("liveId", live.getLong("id"));
        status.put("status", live.getInteger("status"));
        status.put("requestTime", live.getLong("startTime"));
        status.put("liveNums", live.getLongValue("liveNums"));
        status.put("upvote", live.getLongValue("upvote"));
        return status;
    }

    static void addTo(StandInServer server, JSONObject record, String field, long delta) {
        synchronized (server) {
            record.put(field, record.getLongValue(field) + delta);
        }
    }

    static void checkManager(JSONObject live, Long userId) throws StandInServer.Failure {
        if (userId == null || !(userId.equals(live.getLong("liveTeacherId")) || userId.equals(live.getLong("liveEmceeId")))) {
            throw new StandInServer.Failure("只有老师和主持人可以管理");
        }
    }

    // ----- posts -----

    static List<JSONObject> postsOf(StandInServer server, Long targetId, Integer targetType) {
        JSONObject query = new JSONObject();
        query.put("targetId", targetId);
        query.put("targetType", targetType);
        List<JSONObject> posts = server.find(STATUSES, query);
        Collections.sort(posts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        return posts;
    }

    /**
     * The live's discussion, oldest first: the posts after lastId (at most pageSize when given), or
     * without lastId its newest page (pageNo 1; 2 the page before it, ...).
     */
    static List<JSONObject> discussion(StandInServer server, Long liveId, Long lastId, int pageSize, int pageNo) {
        List<JSONObject> posts = postsOf(server, liveId, TARGET_LIVE_DISCUSS);
        if (lastId != null) {
            List<JSONObject> after = new ArrayList<JSONObject>();
            for (JSONObject post : posts) {
                if (post.getLongValue("id") > lastId && (pageSize <= 0 || after.size() < pageSize)) {
                    after.add(post);
                }
            }
            return after;
        }
        int size = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
        int page = Math.max(1, pageNo);
        int to = Math.max(0, posts.size() - (page - 1) * size);
        int from = Math.max(0, to - size);
        return new ArrayList<JSONObject>(posts.subList(from, to));
    }

    /**
     * The live's questions, most liked first (then the newest).
     */
    static List<JSONObject> questions(StandInServer server, Long liveId) {
        List<JSONObject> questions = postsOf(server, liveId, TARGET_LIVE_QUESTION);
        Collections.sort(questions, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byLikes = Long.compare(b.getLongValue("upvote"), a.getLongValue("upvote"));
                return byLikes != 0 ? byLikes : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return questions;
    }

    /**
     * A live's posts of the kind, newest first, those older than lastId when given, at most pageSize.
     */
    static List<JSONObject> postsNewestFirst(StandInServer server, Long liveId, Integer targetType, Long lastId,
                                             int pageSize) {
        List<JSONObject> posts = postsOf(server, liveId, targetType);
        Collections.reverse(posts);
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject post : posts) {
            if (lastId != null && post.getLongValue("id") >= lastId) {
                continue;
            }
            if (pageSize > 0 && page.size() >= pageSize) {
                break;
            }
            page.add(post);
        }
        return page;
    }

    static JSONObject newPost(StandInServer server, Long userId, JSONObject data, int targetType)
            throws StandInServer.Failure {
        String text = data.getString("txtcontent");
        if (text == null || text.trim().isEmpty()) {
            throw new StandInServer.Failure("内容不能为空");
        }
        JSONObject user = server.byId(UserActions.USERS, userId);
        JSONObject post = new JSONObject(true);
        post.put("userId", userId);
        String name = user == null ? null : user.getString("nick") != null ? user.getString("nick") : user.getString("name");
        post.put("userName", name != null ? name : data.getString("userName"));
        post.put("userPhoto", user != null && user.getString("photo") != null ? user.getString("photo") : data.getString("userPhoto"));
        post.put("txtcontent", text.trim());
        post.put("targetId", data.getLong("targetId"));
        post.put("targetType", targetType);
        post.put("upvote", 0);
        return server.insert(STATUSES, post);
    }

    static void upvotePost(StandInServer server, Long userId, Long postId) throws StandInServer.Failure {
        JSONObject post = server.byId(STATUSES, postId);
        if (post == null) {
            throw new StandInServer.Failure("内容不存在");
        }
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("statusesId", postId);
        if (!server.find(STATUS_UPVOTES, query).isEmpty()) {
            throw new StandInServer.Failure("已经赞过了");
        }
        server.insert(STATUS_UPVOTES, query);
        addTo(server, post, "upvote", 1);
    }

    static int deletePosts(StandInServer server, Long liveId, Integer targetType, Set<Long> ids) {
        int removed = 0;
        for (JSONObject post : postsOf(server, liveId, targetType)) {
            if (ids.contains(post.getLong("id")) && server.remove(STATUSES, post.getLong("id")) != null) {
                removed++;
            }
        }
        return removed;
    }

    // ----- subscriptions -----

    static boolean subscribed(StandInServer server, Long userId, Long targetId, Integer targetType) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("targetId", targetId);
        query.put("targetType", targetType == null ? 1 : targetType);
        return !server.find(SUBSCRIPTIONS, query).isEmpty();
    }

    static void subscribe(StandInServer server, Long userId, Long liveId, String mobile) {
        if (subscribed(server, userId, liveId, 1)) {
            return;
        }
        JSONObject subscription = new JSONObject();
        subscription.put("userId", userId);
        subscription.put("targetId", liveId);
        subscription.put("targetType", 1);
        subscription.put("mobile", mobile);
        server.insert(SUBSCRIPTIONS, subscription);
    }

    // ----- categories -----

    /**
     * The top categories (no parent) in their order (sort, then id), each as {cat, childs}.
     */
    static List<JSONObject> categories(StandInServer server) {
        List<JSONObject> all = server.find(CATS, new JSONObject());
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int bySort = Integer.compare(a.getIntValue("sort"), b.getIntValue("sort"));
                return bySort != 0 ? bySort : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject top : all) {
            if (top.getLongValue("pid") != 0) {
                continue;
            }
            JSONArray childs = new JSONArray();
            for (JSONObject child : all) {
                if (child.getLongValue("pid") == top.getLongValue("id")) {
                    childs.add(cat(child));
                }
            }
            JSONObject entry = new JSONObject(true);
            entry.put("cat", cat(top));
            entry.put("childs", childs);
            result.add(entry);
        }
        return result;
    }

    private static JSONObject cat(JSONObject record) {
        JSONObject cat = new JSONObject(true);
        cat.put("id", record.getLong("id"));
        cat.put("name", record.getString("name"));
        return cat;
    }

    // ----- online classes -----

    static JSONObject onlineClass(StandInServer server, Long classId) {
        JSONObject code = server.byId(CODES, classId);
        return code != null && code.getIntValue("type") == CODE_TYPE_CLASS ? code : null;
    }

    static void joinClass(StandInServer server, Long userId, Long classId, String nick) throws StandInServer.Failure {
        if (onlineClass(server, classId) == null) {
            throw new StandInServer.Failure("课堂不存在");
        }
        if (nick == null || nick.trim().isEmpty()) {
            throw new StandInServer.Failure("请输入昵称");
        }
        JSONObject query = new JSONObject();
        query.put("classId", classId);
        query.put("userId", userId);
        List<JSONObject> found = server.find(CLASS_MEMBERS, query);
        if (!found.isEmpty()) {
            synchronized (server) {
                found.get(0).put("nick", nick.trim());
            }
            return;
        }
        query.put("nick", nick.trim());
        server.insert(CLASS_MEMBERS, query);
    }
}
