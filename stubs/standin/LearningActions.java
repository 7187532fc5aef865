/*
 * Stand-in for the backend's study-plan, points and favourites-list side, which can't be had
 * here: the named actions behind the study plan screens (learning.*), the points pages
 * (pointtask.*) and the lists of favourites and mistakes, doing their work on StandInServer's
 * store.
 *
 *   studyplanservice/detail         a plan with its catalogue, lives and papers, its section count,
 *                                   learner count and some learners (StudyPlanService.detail)
 *   studyplanservice/learners       some learners of a plan and how many there are ("users", "nums")
 *   studyplanservice/isbuy          whether the signed-in user bought the plan ("true" also for a
 *                                   plan that is free; "false" for a visitor)
 *   studyplanservice/resources      the resources of the plan's lives (StudyPlanService.resources)
 *   userstudyplanservice/detail     the signed-in user's progress in a plan: sections unlocked and
 *                                   passed, stars, days since joining (a buyer joins on first look)
 *   userstudyplanservice/pass       the signed-in user passed a section (it must be open to the
 *                                   user) with stars; a first pass earns points
 *   userstudyplanservice/list       the signed-in user's plans with the progress in each
 *   pointtaskservice/detail         the user's points: balance, this week's, the change from last
 *                                   week, the week's rank, the tasks (PointTaskService.detail)
 *   pointtaskservice/checkin        the day's check-in: once a day; points grow with the run of days
 *   pointtaskservice/rank           this week's ranking by points, with the user's own place
 *   pointtaskservice/jourlist       the user's points journal, newest first: {amount, remark, gmtCreate}
 *   userfavoriteservice/list        the user's favourites of a kind, newest first, by page
 *   userfavoriteservice/isfav       whether a thing is a favourite of the user ("true"/"false")
 *   userfavoriteservice/lessons     the lessons among the user's favourites (kind 3)
 *   resourceservice/favs            the resources among the user's favourites (kinds 4 video, 5 audio),
 *                                   those of "resourceservice" and those of the lessons' catalogues
 *   usermistakeservice/list         the items the user answered wrong in handed-in exercises (and
 *                                   those the data file gives), less those the user took off the list
 *   usermistakeservice/del          takes an item off the user's mistakes (until it is answered
 *                                   wrong again)
 *
 * Points: what the user earned is the "pointjour" entries (check-ins, first passes of plan
 * sections) and, for each practice (paperType 2) or mock (3) paper the user handed in, the first
 * hand-in (PAPER_POINTS), at the time it was made. The week starts on Monday.
 *
 * Stores (keys of the data file), besides those of the other actions:
 *   "studyplanservice"      plans (as OrderActions, bought as order type 5): {id, name, description
 *                           (images joined with ","), cover, thumbnails, url, price (fen),
 *                           breakThroughType (1 open throughout), chapters: [{id, name, sections:
 *                           [{id, name}]}], lives: [LiveDTO fields with id], paperIds: [exam paper ids]}
 *   "userstudyplanservice"  progress: {userId, planId, passIds ("1,2"), starMap {sectionId: stars}};
 *                           gmtCreate is when the user joined
 *   "resourceservice"       resources (BookDetailActions); a plan's live has studyPlanId and status
 *   "pointjour"             points earned: {userId, amount, remark}
 *   "pointcheckin"          check-ins: {userId, day ("yyyyMMdd")}
 *   "pointtaskservice"      the tasks that earn points (shown as they are)
 *   "userfavoriteservice"   favourites (MiscScreenActions): {userId, targetId, targetType, channelId, name}
 *   "usermistakeservice"    mistakes given: {userId, examItemId}; removals made: {userId,
 *                           examItemId, removed: true}
 *   "userservice"           accounts (UserActions): learners and the ranking show nick, name, smallPhoto
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LearningActions {

    static final String PLANS = "studyplanservice";
    static final String USER_PLANS = "userstudyplanservice";
    static final String RESOURCES = "resourceservice";
    static final String PAPERS = "exampaperservice";
    static final String ITEMS = "examitemservice";
    static final String EXERCISES = "userexcerciseservice";
    static final String USERS = "userservice";
    static final String LESSONS = "lessonservice";
    static final String POINTS = "pointtaskservice";
    static final String POINT_JOUR = "pointjour";
    static final String CHECK_INS = "pointcheckin";
    static final String FAVORITES = "userfavoriteservice";
    static final String MISTAKES = "usermistakeservice";

    /** UserOrderDTO.USERORDER_ORDERTYPE_BUY_STUDYPLAN */
    static final int ORDER_STUDY_PLAN = 5;
    /** StudyPlanDTO.STUDYPLAN_BREAKTHROUGHTYPE_COMPLETELY_OPEN */
    static final int COMPLETELY_OPEN = 1;
    /** UserFavoriteDTO target types. */
    static final int TARGETTYPE_LESSON = 3;
    /** ExamPaperDTO paper types that earn points when handed in. */
    static final int PAPERTYPE_EXERCISE = 2;
    static final int PAPERTYPE_SIMULATION = 3;

    /** Points of a first pass of a plan section, of a paper handed in, of a check-in (at least). */
    static final int SECTION_POINTS = 5;
    static final int PAPER_POINTS = 10;
    static final int CHECK_IN_POINTS = 5;
    static final int CHECK_IN_POINTS_MAX = 10;
    /** Learners a plan shows; rows of the ranking. */
    static final int LEARNERS_SHOWN = 20;
    static final int RANK_SIZE = 50;

    private LearningActions() {
    }

    public static void register(final StandInServer server) {
        // ----- study plans -----
        server.on(PLANS, "detail", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return planDetail(server, plan(server, request.data().getLong("planId")));
            }
        });
        server.on(PLANS, "learners", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject plan = plan(server, request.data().getLong("planId"));
                JSONObject answer = new JSONObject();
                answer.put("users", learners(server, plan.getLong("id")));
                answer.put("nums", progressOf(server, plan.getLong("id")).size());
                return answer;
            }
        });
        server.on(PLANS, "isbuy", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject plan = plan(server, request.data().getLong("planId"));
                return BookActions.baseType(String.valueOf(bought(server, BookActions.sessionUser(request), plan)));
            }
        });
        server.on(PLANS, "resources", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject plan = plan(server, request.data().getLong("planId"));
                JSONObject query = new JSONObject();
                query.put("studyPlanId", plan.getLong("id"));
                return server.find(RESOURCES, query);
            }
        });
        server.on(USER_PLANS, "detail", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject plan = plan(server, request.data().getLong("planId"));
                Long userId = BookActions.sessionUser(request);
                JSONObject progress = userId == null ? null : progress(server, userId, plan, bought(server, userId, plan));
                return userPlan(plan, progress);
            }
        });
        server.on(USER_PLANS, "pass", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                return pass(server, userId, data.getLong("sectionId"), data.getIntValue("stars"));
            }
        });
        server.on(USER_PLANS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, request.data().getLong("userId"));
                List<JSONObject> plans = new ArrayList<JSONObject>();
                for (JSONObject progress : OrderActions.newestFirst(OrderActions.byUser(server, USER_PLANS, userId))) {
                    JSONObject plan = server.byId(PLANS, progress.getLong("planId"));
                    if (plan != null) {
                        JSONObject userPlan = userPlan(plan, progress);
                        userPlan.put("studyPlan", planDetail(server, plan));
                        plans.add(userPlan);
                    }
                }
                return plans;
            }
        });

        // ----- points -----
        server.on(POINTS, "detail", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return pointDetail(server, BookActions.userOf(request, null));
            }
        });
        server.on(POINTS, "checkin", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return checkIn(server, BookActions.userOf(request, null));
            }
        });
        server.on(POINTS, "jourlist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return pointJournal(server, BookActions.userOf(request, null));
            }
        });
        server.on(POINTS, "rank", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return rank(server, BookActions.userOf(request, null));
            }
        });

        // ----- favourites and mistakes -----
        server.on(FAVORITES, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                List<JSONObject> answer = new ArrayList<JSONObject>();
                for (JSONObject favorite : page(favorites(server, userId, data.getInteger("favType")), data)) {
                    JSONObject dto = new JSONObject();
                    dto.put("id", favorite.getLong("id"));
                    dto.put("targetId", favorite.getLong("targetId"));
                    dto.put("favType", favorite.getInteger("targetType"));
                    dto.put("type", favorite.getLong("channelId"));
                    dto.put("name", favorite.getString("name"));
                    answer.add(dto);
                }
                return answer;
            }
        });
        server.on(FAVORITES, "isfav", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                Long userId = BookActions.sessionUser(request);
                JSONObject data = request.data();
                boolean isFavorite = false;
                if (userId != null && data.getLong("targetId") != null) {
                    for (JSONObject favorite : favorites(server, userId, data.getInteger("favType"))) {
                        if (data.getLong("targetId").equals(favorite.getLong("targetId"))) {
                            isFavorite = true;
                        }
                    }
                }
                return BookActions.baseType(String.valueOf(isFavorite));
            }
        });
        server.on(FAVORITES, "lessons", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                Integer type = data.getInteger("favType") != null ? data.getInteger("favType") : TARGETTYPE_LESSON;
                return targets(server, LESSONS, page(favorites(server, userId, type), data));
            }
        });
        server.on(RESOURCES, "favs", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                List<JSONObject> resources = new ArrayList<JSONObject>();
                for (JSONObject favorite : page(favorites(server, userId, data.getInteger("favType")), data)) {
                    // A lesson's resources are kept in its catalogue, the others in "resourceservice".
                    JSONObject resource = server.byId(RESOURCES, favorite.getLong("targetId"));
                    if (resource == null) {
                        resource = LessonActions.lessonResource(server, favorite.getLong("targetId"));
                    }
                    if (resource != null) {
                        resources.add(resource);
                    }
                }
                return resources;
            }
        });
        server.on(MISTAKES, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return page(mistakes(server, userId), request.data());
            }
        });
        server.on(MISTAKES, "del", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                Long itemId;
                try {
                    itemId = Long.valueOf(request.data().getString("itemId"));
                } catch (RuntimeException e) {
                    throw new StandInServer.Failure("试题不存在");
                }
                JSONObject removal = new JSONObject();
                removal.put("userId", userId);
                removal.put("examItemId", itemId);
                removal.put("removed", true);
                server.insert(MISTAKES, removal);
                return BookActions.baseType("true");
            }
        });
    }

    // ----- study plans -----

    static JSONObject plan(StandInServer server, Long planId) throws StandInServer.Failure {
        JSONObject plan = server.byId(PLANS, planId);
        if (plan == null) {
            throw new StandInServer.Failure("学习计划不存在");
        }
        return plan;
    }

    /**
     * The plan as StudyPlanDTO: its record, the section count, the learners, the papers.
     */
    static JSONObject planDetail(StandInServer server, JSONObject plan) {
        JSONObject detail = plan.clone();
        detail.put("sectionNum", sections(plan).size());
        detail.put("learnerCount", progressOf(server, plan.getLong("id")).size());
        detail.put("users", learners(server, plan.getLong("id")));
        JSONArray paperIds = plan.getJSONArray("paperIds");
        if (paperIds != null) {
            List<JSONObject> papers = new ArrayList<JSONObject>();
            for (int i = 0; i < paperIds.size(); i++) {
                JSONObject paper = server.byId(PAPERS, paperIds.getLong(i));
                if (paper != null) {
                    papers.add(paper);
                }
            }
            detail.put("papers", papers);
        }
        detail.remove("paperIds");
        return detail;
    }

    /**
     * The chapters of the plan, each with its sections in order.
     */
    static List<List<JSONObject>> chapters(JSONObject plan) {
        List<List<JSONObject>> chapters = new ArrayList<List<JSONObject>>();
        JSONArray given = plan.getJSONArray("chapters");
        if (given == null) {
            return chapters;
        }
        for (int i = 0; i < given.size(); i++) {
            List<JSONObject> sections = new ArrayList<JSONObject>();
            JSONArray items = given.getJSONObject(i).getJSONArray("sections");
            if (items != null) {
                for (int j = 0; j < items.size(); j++) {
                    sections.add(items.getJSONObject(j));
                }
            }
            chapters.add(sections);
        }
        return chapters;
    }

    static List<JSONObject> sections(JSONObject plan) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (List<JSONObject> chapter : chapters(plan)) {
            all.addAll(chapter);
        }
        return all;
    }

    static List<JSONObject> progressOf(StandInServer server, Long planId) {
        JSONObject query = new JSONObject();
        query.put("planId", planId);
        return server.find(USER_PLANS, query);
    }

    static List<JSONObject> learners(StandInServer server, Long planId) {
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (JSONObject progress : OrderActions.newestFirst(progressOf(server, planId))) {
            JSONObject user = server.byId(USERS, progress.getLong("userId"));
            if (user != null && users.size() < LEARNERS_SHOWN) {
                users.add(userView(user));
            }
        }
        return users;
    }

    /**
     * What others see of an account (UserDTO fields).
     */
    static JSONObject userView(JSONObject user) {
        JSONObject view = new JSONObject();
        view.put("userId", user.getLong("id"));
        view.put("nick", user.getString("nick") != null ? user.getString("nick") : user.getString("name"));
        view.put("smallPhoto", user.getString("smallPhoto"));
        return view;
    }

    /**
     * A plan without a price needs no buying; a visitor has bought nothing.
     */
    static boolean bought(StandInServer server, Long userId, JSONObject plan) {
        Long price = plan.getLong("price");
        if (price == null || price <= 0) {
            return true;
        }
        return userId != null && OrderActions.alreadyBought(server, userId, String.valueOf(plan.getLong("id")), ORDER_STUDY_PLAN);
    }

    /**
     * The user's progress record of the plan; a buyer without one joins now. Null for one who
     * has not joined.
     */
    static JSONObject progress(StandInServer server, Long userId, JSONObject plan, boolean bought) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("planId", plan.getLong("id"));
        List<JSONObject> found = server.find(USER_PLANS, query);
        if (!found.isEmpty()) {
            return found.get(0);
        }
        if (!bought) {
            return null;
        }
        JSONObject progress = new JSONObject();
        progress.put("userId", userId);
        progress.put("planId", plan.getLong("id"));
        progress.put("passIds", "");
        progress.put("starMap", new JSONObject());
        return server.insert(USER_PLANS, progress);
    }

    static Set<String> idSet(String joined) {
        Set<String> ids = new LinkedHashSet<String>();
        if (joined != null) {
            for (String id : joined.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    static String join(Set<String> ids) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(id);
        }
        return joined.toString();
    }

    /**
     * The sections open to the user: the first of each chapter, and the one after each passed.
     */
    static Set<String> unlocked(JSONObject plan, Set<String> passed) {
        Set<String> open = new LinkedHashSet<String>();
        for (List<JSONObject> chapter : chapters(plan)) {
            for (int i = 0; i < chapter.size(); i++) {
                String id = String.valueOf(chapter.get(i).getLong("id"));
                if (i == 0 || passed.contains(String.valueOf(chapter.get(i - 1).getLong("id")))) {
                    open.add(id);
                }
            }
        }
        return open;
    }

    /**
     * The progress as UserStudyPlanDTO (for one not joined: nothing passed, nothing joined).
     */
    static JSONObject userPlan(JSONObject plan, JSONObject progress) {
        Set<String> passed = idSet(progress == null ? null : progress.getString("passIds"));
        JSONObject answer = new JSONObject();
        answer.put("passIds", join(passed));
        answer.put("passNum", passed.size());
        answer.put("unclockIds", join(unlocked(plan, passed)));
        answer.put("starMap", progress == null || progress.getJSONObject("starMap") == null
                ? new JSONObject() : progress.getJSONObject("starMap"));
        int joinDays = 0;
        if (progress != null) {
            long joined = progress.getLongValue("gmtCreate");
            joinDays = (int) ((System.currentTimeMillis() - joined) / (24L * 3600 * 1000)) + 1;
        }
        answer.put("joinDays", joinDays);
        return answer;
    }

    static JSONObject pass(StandInServer server, Long userId, Long sectionId, int stars) throws StandInServer.Failure {
        if (sectionId == null) {
            throw new StandInServer.Failure("小节不存在");
        }
        JSONObject plan = null;
        int chapterIndex = -1;
        for (JSONObject candidate : server.find(PLANS, new JSONObject())) {
            List<List<JSONObject>> chapters = chapters(candidate);
            for (int i = 0; i < chapters.size() && plan == null; i++) {
                for (JSONObject section : chapters.get(i)) {
                    if (sectionId.equals(section.getLong("id"))) {
                        plan = candidate;
                        chapterIndex = i;
                    }
                }
            }
        }
        if (plan == null) {
            throw new StandInServer.Failure("小节不存在");
        }
        boolean bought = bought(server, userId, plan);
        if (!bought && chapterIndex != 0) {
            throw new StandInServer.Failure("请先加入学习计划");
        }
        JSONObject progress = progress(server, userId, plan, true);
        Set<String> passed = idSet(progress.getString("passIds"));
        String key = String.valueOf(sectionId);
        boolean open = unlocked(plan, passed).contains(key)
                || (bought && Integer.valueOf(COMPLETELY_OPEN).equals(plan.getInteger("breakThroughType")));
        if (!passed.contains(key) && !open) {
            throw new StandInServer.Failure("该小节尚未解锁");
        }
        stars = Math.max(1, Math.min(3, stars));
        synchronized (server) {
            JSONObject starMap = progress.getJSONObject("starMap");
            if (starMap == null) {
                starMap = new JSONObject();
                progress.put("starMap", starMap);
            }
            if (starMap.getIntValue(key) < stars) {
                starMap.put(key, stars);
            }
            if (passed.add(key)) {
                progress.put("passIds", join(passed));
                earn(server, userId, SECTION_POINTS, "通过学习计划小节");
            }
            progress.put("gmtModified", System.currentTimeMillis());
        }
        return userPlan(plan, progress);
    }

    // ----- points -----

    static void earn(StandInServer server, Long userId, int amount, String remark) {
        JSONObject entry = new JSONObject();
        entry.put("userId", userId);
        entry.put("amount", amount);
        entry.put("remark", remark);
        server.insert(POINT_JOUR, entry);
    }

    /**
     * What the user earned: [time, amount] each.
     */
    static List<long[]> earnings(StandInServer server, Long userId) {
        List<long[]> earned = new ArrayList<long[]>();
        for (JSONObject entry : pointJournal(server, userId)) {
            earned.add(new long[]{entry.getLongValue("gmtCreate"), entry.getLongValue("amount")});
        }
        return earned;
    }

    /**
     * The entries of what the user earned, newest first: the "pointjour" entries and the first
     * hand-in of each practice or mock paper.
     */
    static List<JSONObject> pointJournal(StandInServer server, Long userId) {
        List<JSONObject> journal = new ArrayList<JSONObject>(OrderActions.byUser(server, POINT_JOUR, userId));
        Map<Long, JSONObject> firstHandIns = new HashMap<Long, JSONObject>();
        for (JSONObject exercise : OrderActions.byUser(server, EXERCISES, userId)) {
            int paperType = exercise.getIntValue("paperType");
            Long paperId = exercise.getLong("examPaperId");
            if (paperId == null || (paperType != PAPERTYPE_EXERCISE && paperType != PAPERTYPE_SIMULATION)) {
                continue;
            }
            JSONObject first = firstHandIns.get(paperId);
            if (first == null || exercise.getLongValue("gmtCreate") < first.getLongValue("gmtCreate")) {
                firstHandIns.put(paperId, exercise);
            }
        }
        for (JSONObject exercise : firstHandIns.values()) {
            JSONObject entry = new JSONObject();
            entry.put("amount", PAPER_POINTS);
            entry.put("remark", "练习：" + exercise.getString("title"));
            entry.put("gmtCreate", exercise.getLongValue("gmtCreate"));
            journal.add(entry);
        }
        Collections.sort(journal, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate"));
            }
        });
        return journal;
    }

    static long weekStart(int weeksBack) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
        }
        calendar.add(Calendar.WEEK_OF_YEAR, -weeksBack);
        return calendar.getTimeInMillis();
    }

    static long sum(List<long[]> earned, long from, long to) {
        long total = 0;
        for (long[] each : earned) {
            if (each[0] >= from && each[0] < to) {
                total += each[1];
            }
        }
        return total;
    }

    /**
     * This week's points of every user who earned any, most first.
     */
    static List<long[]> weekTotals(StandInServer server) {
        Set<Long> userIds = new LinkedHashSet<Long>();
        for (JSONObject entry : server.find(POINT_JOUR, new JSONObject())) {
            userIds.add(entry.getLong("userId"));
        }
        for (JSONObject exercise : server.find(EXERCISES, new JSONObject())) {
            userIds.add(exercise.getLong("userId"));
        }
        long from = weekStart(0);
        List<long[]> totals = new ArrayList<long[]>();
        for (Long userId : userIds) {
            if (userId == null) {
                continue;
            }
            long week = sum(earnings(server, userId), from, Long.MAX_VALUE);
            if (week > 0) {
                totals.add(new long[]{userId, week});
            }
        }
        Collections.sort(totals, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[1] != b[1] ? Long.compare(b[1], a[1]) : Long.compare(a[0], b[0]);
            }
        });
        return totals;
    }

    static JSONObject pointDetail(StandInServer server, Long userId) {
        List<long[]> earned = earnings(server, userId);
        long thisWeek = sum(earned, weekStart(0), Long.MAX_VALUE);
        long lastWeek = sum(earned, weekStart(1), weekStart(0));
        JSONObject detail = new JSONObject();
        detail.put("balance", sum(earned, 0, Long.MAX_VALUE));
        detail.put("weekAmount", thisWeek);
        detail.put("deltaAmount", thisWeek - lastWeek);
        long rankNo = 0;
        List<long[]> totals = weekTotals(server);
        for (int i = 0; i < totals.size(); i++) {
            if (totals.get(i)[0] == userId) {
                rankNo = i + 1;
            }
        }
        detail.put("weekRankNo", rankNo);
        detail.put("rankText", rankNo > 0 ? "本周排名第" + rankNo + "名" : null);
        detail.put("pointTasks", server.find(POINTS, new JSONObject()));
        return detail;
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time));
    }

    static boolean checkedIn(StandInServer server, Long userId, String day) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("day", day);
        return !server.find(CHECK_INS, query).isEmpty();
    }

    static JSONObject checkIn(StandInServer server, Long userId) throws StandInServer.Failure {
        long now = System.currentTimeMillis();
        long dayMillis = 24L * 3600 * 1000;
        int daysToKeepUp;
        synchronized (server) {
            if (checkedIn(server, userId, day(now))) {
                throw new StandInServer.Failure("今天已经签到过了");
            }
            JSONObject checkIn = new JSONObject();
            checkIn.put("userId", userId);
            checkIn.put("day", day(now));
            server.insert(CHECK_INS, checkIn);
            daysToKeepUp = 1;
            while (checkedIn(server, userId, day(now - daysToKeepUp * dayMillis))) {
                daysToKeepUp++;
            }
        }
        int point = Math.min(CHECK_IN_POINTS_MAX, CHECK_IN_POINTS + daysToKeepUp - 1);
        earn(server, userId, point, "签到");
        boolean[] week = new boolean[7];
        long monday = weekStart(0);
        for (int i = 0; i < 7; i++) {
            week[i] = checkedIn(server, userId, day(monday + i * dayMillis + dayMillis / 2));
        }
        JSONObject answer = new JSONObject();
        answer.put("checkedIn", week);
        answer.put("daysToKeepUp", daysToKeepUp);
        answer.put("point", point);
        return answer;
    }

    static JSONObject rank(StandInServer server, Long userId) {
        List<long[]> totals = weekTotals(server);
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONObject mine = null;
        for (int i = 0; i < totals.size(); i++) {
            JSONObject item = rankItem(server, totals.get(i)[0], totals.get(i)[1], i + 1);
            if (i < RANK_SIZE) {
                items.add(item);
            }
            if (totals.get(i)[0] == userId) {
                mine = item;
            }
        }
        if (mine == null) {
            mine = rankItem(server, userId, 0, 0);
            mine.put("rankText", "未上榜");
        }
        JSONObject answer = new JSONObject();
        answer.put("items", items);
        answer.put("currentUserItem", mine);
        return answer;
    }

    static JSONObject rankItem(StandInServer server, long userId, long amount, long index) {
        JSONObject user = server.byId(USERS, userId);
        JSONObject item = new JSONObject();
        item.put("userId", userId);
        if (user != null) {
            JSONObject view = userView(user);
            item.put("nick", view.getString("nick"));
            item.put("photo", view.getString("smallPhoto"));
        }
        item.put("amount", amount);
        if (index > 0) {
            item.put("index", index);
        }
        return item;
    }

    // ----- favourites and mistakes -----

    static List<JSONObject> favorites(StandInServer server, Long userId, Integer type) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        if (type != null) {
            query.put("targetType", type);
        }
        return OrderActions.newestFirst(server.find(FAVORITES, query));
    }

    /**
     * The page asked for (pageNo from 1; 0 is taken as the first), all when no pageSize is given.
     */
    static <T> List<T> page(List<T> all, JSONObject data) {
        int size = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : all.size();
        int pageNo = Math.max(1, data.getIntValue("pageNo"));
        int from = Math.min(all.size(), (pageNo - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /**
     * The records of the store that the favourites point at, in the favourites' order.
     */
    static List<JSONObject> targets(StandInServer server, String store, List<JSONObject> favorites) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject favorite : favorites) {
            JSONObject target = server.byId(store, favorite.getLong("targetId"));
            if (target != null) {
                found.add(target);
            }
        }
        return found;
    }

    /**
     * The items the user answered wrong (latest first), less those taken off the list since.
     */
    static List<JSONObject> mistakes(StandInServer server, Long userId) {
        Map<Long, Long> wrongAt = new LinkedHashMap<Long, Long>();
        Map<Long, Long> removedAt = new HashMap<Long, Long>();
        for (JSONObject record : OrderActions.byUser(server, MISTAKES, userId)) {
            Long itemId = record.getLong("examItemId");
            if (itemId == null) {
                continue;
            }
            long time = record.getLongValue("gmtCreate");
            Map<Long, Long> into = record.getBooleanValue("removed") ? removedAt : wrongAt;
            Long known = into.get(itemId);
            if (known == null || known < time) {
                into.put(itemId, time);
            }
        }
        for (JSONObject exercise : OrderActions.byUser(server, EXERCISES, userId)) {
            String[] itemIds = exercise.getString("examItemIds") == null ? new String[0]
                    : exercise.getString("examItemIds").split(",");
            JSONArray results = exercise.getJSONArray("results");
            long time = exercise.getLongValue("gmtCreate");
            for (int i = 0; i < itemIds.length && results != null && i < results.size(); i++) {
                if (Boolean.FALSE.equals(results.getBoolean(i))) {
                    Long itemId = Long.valueOf(itemIds[i].trim());
                    Long known = wrongAt.get(itemId);
                    if (known == null || known < time) {
                        wrongAt.put(itemId, time);
                    }
                }
            }
        }
        List<Map.Entry<Long, Long>> entries = new ArrayList<Map.Entry<Long, Long>>(wrongAt.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<Long, Long>>() {
            @Override
            public int compare(Map.Entry<Long, Long> a, Map.Entry<Long, Long> b) {
                return Long.compare(b.getValue(), a.getValue());
            }
        });
        List<JSONObject> mistakes = new ArrayList<JSONObject>();
        for (Map.Entry<Long, Long> entry : entries) {
            Long removed = removedAt.get(entry.getKey());
            if (removed != null && removed >= entry.getValue()) {
                continue;
            }
            JSONObject item = server.byId(ITEMS, entry.getKey());
            JSONObject mistake = new JSONObject();
            mistake.put("examItemId", entry.getKey());
            mistake.put("channelId", item == null ? null : item.getLong("channelId"));
            mistake.put("title", item == null ? null : item.getString("description"));
            mistakes.add(mistake);
        }
        return mistakes;
    }
}
