/*
 * Stand-in actions of the backend's exam services (which can't be had here): papers, the answer
 * card of a paper, handing a paper in (judged here with the items' keys, ExamItemDTO.answerIsRight),
 * the user's handed-in exercises and the favourite items, all doing their work on StandInServer's
 * store.
 *
 *   exampaperservice/truelist          the past papers (paperType 1), of the user's course when
 *                                      it has one (ExamPaperService.truelist)
 *   exampaperservice/examcard          a paper's answer card: its items' ids, option counts and
 *                                      answer types (ExamPaperService.examcard)
 *   exampaperservice/submitexam2       hands a paper in: judges each answer, keeps the exercise,
 *                                      answers the result with rank, average and history
 *                                      (ExamPaperService.submitExamPaper)
 *   exampaperservice/regetpaper        the paper of a handed-in exercise (ExamPaperService.regetpaper)
 *   examitemservice/favexamitemids     ids of the user's favourite items of a channel
 *                                      (ExamItemService.favexamitemids)
 *   userexcerciseservice/list          the user's handed-in exercises, last first, by page
 *                                      (UserExcerciseService.getList)
 *   userexcerciseservice/getpaperanduseranswer  a handed-in exercise with its answers and results
 *   userexcerciseservice/del           deletes some of the user's exercises ("ids" joined with ",")
 *   userorderservice/isbuy             whether the user bought a paper: "true"/"false", then the
 *                                      paper id and its video (UserOrderService.isBuy)
 *   statusesservice/newstatuses        a question (or post) of the signed-in user about a target
 *                                      (CircleService.writeQuestion; 答疑 of an item)
 *   statusesservice/statusesbytargetIdlastid  the questions about a target, newest first, older
 *                                      than lastId, pageSize a page (CircleService.queryQuestionListByTarget)
 * The notes on items use the generic actions of "usernoteservice" (query, add, update, del).
 *
 * Stores (keys of the data file):
 *   "exampaperservice"     papers (ExamPaperDTO fields): {id, title, paperType, excerType, courseId,
 *                          examItemIds ("1,2,3"), examItemScores (points, in the same order;
 *                          1 each when missing), itemIndexMap, originalYear, difficulty, videoPath, ...}
 *   "examitemservice"      items (ExamItemDTO fields, with answerList of ExamAnswerDTO fields:
 *                          {description, type, trueOption, status, order}); uvCounts and rightRate
 *                          are kept up to date by the papers handed in
 *   "channelservice"       channels: {id, name, pid}, for the knowledge areas of a result
 *   "userexcerciseservice" handed-in exercises (UserExcerciseDTO fields and examItemIds,
 *                          userAnswers, results, channelDetails, submitTime); made by submitexam2
 *   "userfavoriteservice"  favourites: {userId, targetId, targetType (1 an item), channelId}
 *   "userorderservice"     orders: {userId, bizId, orderType, state (1: paid)}
 *   "statusesservice"      questions and posts (StatusesDTO fields): {userId, userName, txtcontent,
 *                          targetId, targetType}
 * Scores (score, totalScore, avCounts, historyScore) are points times 10000, as the report reads them.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yt.ytdeep.client.dto.ExamItemDTO;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ExamActions {

    static final String PAPERS = "exampaperservice";
    static final String ITEMS = "examitemservice";
    static final String CHANNELS = "channelservice";
    static final String EXERCISES = "userexcerciseservice";
    static final String FAVORITES = "userfavoriteservice";
    static final String ORDERS = "userorderservice";
    static final String STATUSES = "statusesservice";

    /** ExamPaperDTO.EXAMPAPER_PAPERTYPE_REALLY */
    static final int PAPERTYPE_REALLY = 1;
    /** UserFavoriteDTO.USERFAVORITE_TARGETTYPE_EXAMITEM */
    static final int TARGETTYPE_EXAMITEM = 1;
    /** ExamAnswerDTO option kinds and ExamStatusConst.STATUS_VALID */
    static final int ANSWER_TYPE_COMM = 1;
    static final int ANSWER_TYPE_ERROR = 2;
    static final int STATUS_VALID = 1;
    /** Scores are kept as points times this. */
    static final int SCORE_SCALE = 10000;

    private ExamActions() {
    }

    public static void register(final StandInServer server) {
        server.on(PAPERS, "truelist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return trueList(server, request);
            }
        });
        server.on(PAPERS, "examcard", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return examCard(server, request.data());
            }
        });
        server.on(PAPERS, "submitexam2", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return submit(server, userId, request.data());
            }
        });
        server.on(PAPERS, "regetpaper", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject exercise = ownExercise(server, userId, request.data().getLong("exerciseId"));
                JSONObject paper = server.byId(PAPERS, exercise.getLong("examPaperId"));
                if (paper == null) {
                    throw new StandInServer.Failure("试卷不存在");
                }
                return paper;
            }
        });
        server.on(ITEMS, "favexamitemids", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return BookActions.baseType(favoriteItemIds(server, userId, request.data().getString("channelId")));
            }
        });
        server.on(EXERCISES, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                return exercisePage(server, userId, data.getIntValue("pageSize"), data.getIntValue("pageNo"));
            }
        });
        server.on(EXERCISES, "getpaperanduseranswer", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject exercise = ownExercise(server, userId, request.data().getLong("id"));
                return result(server, exercise);
            }
        });
        server.on(EXERCISES, "del", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                int gone = 0;
                for (Long id : BookActions.idList(request.data().getString("ids"))) {
                    JSONObject exercise = server.byId(EXERCISES, id);
                    if (exercise != null && userId.equals(exercise.getLong("userId"))) {
                        server.remove(EXERCISES, id);
                        gone++;
                    }
                }
                return BookActions.baseType(String.valueOf(gone > 0));
            }
        });
        server.on(ORDERS, "isbuy", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return isBuy(server, userId, request.data());
            }
        });
        server.on(STATUSES, "newstatuses", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return BookActions.baseType(String.valueOf(newStatus(server, userId, request.data())));
            }
        });
        server.on(STATUSES, "statusesbytargetIdlastid", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return statusesOfTarget(server, request.data());
            }
        });
    }

    // ----- papers -----

    static List<JSONObject> trueList(StandInServer server, StandInServer.Request request) {
        Long courseId = null;
        Long userId = BookActions.sessionUser(request);
        if (userId != null) {
            JSONObject user = server.byId(UserActions.USERS, userId);
            courseId = user == null ? null : user.getLong("cid");
        }
        List<JSONObject> papers = new ArrayList<JSONObject>();
        JSONObject query = new JSONObject();
        query.put("paperType", PAPERTYPE_REALLY);
        for (JSONObject paper : server.find(PAPERS, query)) {
            if (courseId == null || paper.getLong("courseId") == null || courseId.equals(paper.getLong("courseId"))) {
                papers.add(paper);
            }
        }
        return papers;
    }

    static JSONObject paperOf(StandInServer server, Long paperId) throws StandInServer.Failure {
        JSONObject paper = server.byId(PAPERS, paperId);
        if (paper == null) {
            throw new StandInServer.Failure("试卷不存在");
        }
        return paper;
    }

    static JSONObject examCard(StandInServer server, JSONObject data) throws StandInServer.Failure {
        JSONObject paper = paperOf(server, data.getLong("paperId"));
        List<String> ids = new ArrayList<String>();
        List<String> options = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        List<String> typeTexts = new ArrayList<String>();
        for (Long itemId : BookActions.idList(paper.getString("examItemIds"))) {
            JSONObject item = server.byId(ITEMS, itemId);
            if (item == null) {
                continue;
            }
            int choices = 0;
            JSONArray answers = item.getJSONArray("answerList");
            if (answers != null) {
                for (int i = 0; i < answers.size(); i++) {
                    JSONObject answer = answers.getJSONObject(i);
                    Integer type = answer.getInteger("type");
                    if (Integer.valueOf(STATUS_VALID).equals(answer.getInteger("status"))
                            && (Integer.valueOf(ANSWER_TYPE_COMM).equals(type) || Integer.valueOf(ANSWER_TYPE_ERROR).equals(type))) {
                        choices++;
                    }
                }
            }
            Integer answerType = item.getInteger("answerType");
            ids.add(String.valueOf(itemId));
            options.add(String.valueOf(choices));
            types.add(String.valueOf(answerType == null ? 0 : answerType));
            if (choices == 0) {
                typeTexts.add(answerType != null && answerType >= 0 && answerType < ExamItemDTO.answerTypeTextArray.length
                        ? ExamItemDTO.answerTypeTextArray[answerType] : "");
            }
        }
        JSONObject card = new JSONObject();
        card.put("paperId", paper.getLong("id"));
        card.put("paperTitle", paper.getString("title"));
        card.put("paperType", paper.getInteger("paperType"));
        card.put("excerType", paper.getInteger("excerType"));
        card.put("itemIdsStr", join(ids));
        card.put("selectionNumsStr", join(options));
        card.put("answerTypesStr", join(types));
        card.put("answerTypeTexts", join(typeTexts));
        return card;
    }

    // ----- handing in -----

    /**
     * Judges the answers of data (UserExamItemDTO: examPaperId, examStart, examEnd, crId,
     * userAnswerMap) with the paper's items, keeps the exercise and answers its result.
     */
    static JSONObject submit(StandInServer server, Long userId, JSONObject data) throws StandInServer.Failure {
        Long paperId = data.getLong("examPaperId");
        JSONObject paper = paperOf(server, paperId);
        JSONObject given = data.getJSONObject("userAnswerMap");
        if (given == null) {
            given = new JSONObject();
        }
        List<Long> itemIds = new ArrayList<Long>(BookActions.idList(paper.getString("examItemIds")));
        List<Integer> points = itemPoints(paper, itemIds.size());

        List<Boolean> results = new ArrayList<Boolean>();
        JSONObject userAnswers = new JSONObject(true);
        Map<Long, int[]> channelCounts = new LinkedHashMap<Long, int[]>();
        int right = 0;
        int score = 0;
        int total = 0;
        for (int i = 0; i < itemIds.size(); i++) {
            Long itemId = itemIds.get(i);
            List<String> answers = answerList(given.get(String.valueOf(itemId)));
            userAnswers.put(String.valueOf(itemId), answers);
            total += points.get(i);
            JSONObject record = server.byId(ITEMS, itemId);
            boolean isRight = false;
            if (record != null) {
                ExamItemDTO item = JSON.toJavaObject(record, ExamItemDTO.class);
                try {
                    isRight = item.getAnswerType() != null && item.answerIsRight(answers);
                } catch (RuntimeException e) {
                    // an item whose key is incomplete can't be judged: not right
                    isRight = false;
                }
                countItem(server, record, isRight);
                Long channelId = record.getLong("channelId");
                if (channelId != null) {
                    int[] counts = channelCounts.get(channelId);
                    if (counts == null) {
                        counts = new int[2];
                        channelCounts.put(channelId, counts);
                    }
                    counts[0]++;
                    if (isRight) {
                        counts[1]++;
                    }
                }
            }
            results.add(isRight);
            if (isRight) {
                right++;
                score += points.get(i);
            }
        }

        Date submitDate = data.getDate("examEnd") != null ? data.getDate("examEnd") : new Date();
        JSONObject exercise = new JSONObject(true);
        exercise.put("userId", userId);
        exercise.put("examPaperId", paperId);
        exercise.put("title", paper.getString("title"));
        exercise.put("excerType", paper.getInteger("excerType"));
        exercise.put("paperType", paper.getInteger("paperType"));
        exercise.put("crId", data.getLong("crId"));
        exercise.put("examItemIds", join(itemIds));
        exercise.put("totalNum", itemIds.size());
        exercise.put("rightNum", right);
        exercise.put("score", score * SCORE_SCALE);
        exercise.put("totalScore", total * SCORE_SCALE);
        exercise.put("userAnswers", userAnswers);
        exercise.put("results", results);
        exercise.put("channelDetails", channelDetails(server, channelCounts));
        exercise.put("examStart", data.getDate("examStart") == null ? null : data.getDate("examStart").getTime());
        exercise.put("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(submitDate));
        exercise.put("gmtCreate", submitDate.getTime());
        server.insert(EXERCISES, exercise);

        synchronized (server) {
            Integer uv = paper.getInteger("uvCounts");
            paper.put("uvCounts", uv == null ? 1 : uv + 1);
        }
        return result(server, exercise);
    }

    /** The points of each item: the paper's examItemScores, 1 each where missing. */
    static List<Integer> itemPoints(JSONObject paper, int count) {
        List<Integer> points = new ArrayList<Integer>();
        String scores = paper.getString("examItemScores");
        String[] parts = scores == null ? new String[0] : scores.split(",");
        for (int i = 0; i < count; i++) {
            int value = 1;
            if (i < parts.length) {
                try {
                    value = Math.round(Float.parseFloat(parts[i].trim()));
                } catch (NumberFormatException e) {
                    value = 1;
                }
            }
            points.add(value);
        }
        return points;
    }

    static List<String> answerList(Object value) {
        List<String> answers = new ArrayList<String>();
        if (value instanceof JSONArray) {
            for (Object each : (JSONArray) value) {
                if (each != null && String.valueOf(each).trim().length() > 0) {
                    answers.add(String.valueOf(each));
                }
            }
        } else if (value != null && String.valueOf(value).trim().length() > 0) {
            answers.add(String.valueOf(value));
        }
        return answers;
    }

    /** One more user did the item: its uvCounts and rightRate follow. */
    static void countItem(StandInServer server, JSONObject item, boolean right) {
        synchronized (server) {
            long uv = item.getLongValue("uvCounts");
            long rights = item.getLongValue("rightCounts");
            uv++;
            if (right) {
                rights++;
            }
            item.put("uvCounts", uv);
            item.put("rightCounts", rights);
            item.put("rightRate", rights / (float) uv);
        }
    }

    static List<JSONObject> channelDetails(StandInServer server, Map<Long, int[]> counts) {
        List<JSONObject> details = new ArrayList<JSONObject>();
        for (Map.Entry<Long, int[]> each : counts.entrySet()) {
            JSONObject channel = server.byId(CHANNELS, each.getKey());
            JSONObject detail = new JSONObject(true);
            detail.put("channelId", each.getKey());
            detail.put("channelName", channel == null ? String.valueOf(each.getKey()) : channel.getString("name"));
            detail.put("parentId", channel == null ? null : channel.getLong("pid"));
            detail.put("totalCount", each.getValue()[0]);
            detail.put("rightCount", each.getValue()[1]);
            details.add(detail);
        }
        return details;
    }

    /**
     * The result of a handed-in exercise (FinishExerciseDTO): the judgement of each item, the
     * answers, the score with the rank among all who handed the paper in, the average, and the
     * user's scores on the paper so far.
     */
    static JSONObject result(StandInServer server, JSONObject exercise) {
        Long paperId = exercise.getLong("examPaperId");
        JSONObject query = new JSONObject();
        query.put("examPaperId", paperId);
        List<JSONObject> all = server.find(EXERCISES, query);
        int score = exercise.getIntValue("score");
        int better = 0;
        long sum = 0;
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject each : all) {
            sum += each.getIntValue("score");
            if (each.getIntValue("score") > score) {
                better++;
            }
            if (exercise.getLong("userId") != null && exercise.getLong("userId").equals(each.getLong("userId"))) {
                mine.add(each);
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.getLongValue("gmtCreate"), b.getLongValue("gmtCreate"));
            }
        });
        List<Integer> history = new ArrayList<Integer>();
        for (JSONObject each : mine) {
            history.add(each.getIntValue("score"));
        }
        JSONObject paper = server.byId(PAPERS, paperId);
        JSONObject itemIndexMap = paper == null ? null : paper.getJSONObject("itemIndexMap");
        List<Long> itemIds = new ArrayList<Long>();
        try {
            itemIds.addAll(BookActions.idList(exercise.getString("examItemIds")));
        } catch (StandInServer.Failure e) {
            // kept ids are numbers
        }
        if (itemIndexMap == null) {
            itemIndexMap = new JSONObject(true);
            for (int i = 0; i < itemIds.size(); i++) {
                itemIndexMap.put(String.valueOf(itemIds.get(i)), String.valueOf(i + 1));
            }
        }

        JSONObject answer = new JSONObject(true);
        Long id = exercise.getLong("id");
        answer.put("exerciseId", id);
        answer.put("exerciseIdSign", sign(id));
        answer.put("examItemIds", exercise.getString("examItemIds"));
        answer.put("examTitle", exercise.getString("title"));
        answer.put("paperType", exercise.getInteger("paperType"));
        answer.put("submitTime", exercise.getString("submitTime"));
        answer.put("exerciseResultList", exercise.getJSONArray("results"));
        answer.put("userAnswers", exercise.getJSONObject("userAnswers"));
        answer.put("channelDetails", exercise.getJSONArray("channelDetails"));
        answer.put("rightCount", exercise.getInteger("rightNum"));
        answer.put("itemTotalCount", exercise.getInteger("totalNum"));
        answer.put("score", score);
        answer.put("totalScore", exercise.getInteger("totalScore"));
        answer.put("personCounts", better + 1);
        answer.put("totalCounts", all.size());
        answer.put("avCounts", all.isEmpty() ? 0 : (int) (sum / all.size()));
        answer.put("historyScore", history);
        answer.put("hasGenCondition", false);
        answer.put("itemIndexMap", itemIndexMap);
        answer.put("materialIdMap", paper == null ? null : paper.getJSONObject("materialIdMap"));
        return answer;
    }

    /** The sign a shared report link carries with the exercise id. */
    static String sign(Long id) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(("exercise:" + id).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", hash[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- the user's exercises -----

    static JSONObject ownExercise(StandInServer server, Long userId, Long exerciseId) throws StandInServer.Failure {
        JSONObject exercise = server.byId(EXERCISES, exerciseId);
        if (exercise == null || !userId.equals(exercise.getLong("userId"))) {
            throw new StandInServer.Failure("没有这次练习");
        }
        return exercise;
    }

    static List<JSONObject> exercisePage(StandInServer server, Long userId, int pageSize, int pageNo) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        List<JSONObject> mine = server.find(EXERCISES, query);
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate"));
            }
        });
        int size = pageSize > 0 ? pageSize : mine.size();
        int from = Math.min(mine.size(), (Math.max(1, pageNo) - 1) * size);
        int to = Math.min(mine.size(), from + size);
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject each : mine.subList(from, to)) {
            JSONObject row = new JSONObject(true);
            for (String field : new String[]{"id", "userId", "examPaperId", "title", "excerType", "paperType",
                    "totalNum", "rightNum", "score", "totalScore", "gmtCreate"}) {
                row.put(field, each.get(field));
            }
            page.add(row);
        }
        return page;
    }

    // ----- favourites and orders -----

    static String favoriteItemIds(StandInServer server, Long userId, String channelId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("targetType", TARGETTYPE_EXAMITEM);
        if (channelId != null && !channelId.isEmpty() && !"null".equals(channelId)) {
            query.put("channelId", channelId);
        }
        List<String> ids = new ArrayList<String>();
        for (JSONObject favorite : server.find(FAVORITES, query)) {
            if (favorite.getLong("targetId") != null) {
                ids.add(String.valueOf(favorite.getLong("targetId")));
            }
        }
        return join(ids);
    }

    /**
     * "true" or "false" (a paid order of the user for the paper), the paper id, and the paper's
     * video when it has one.
     */
    static JSONObject isBuy(StandInServer server, Long userId, JSONObject data) {
        Long bizId = data.getLong("id");
        String type = data.getString("type");
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("bizId", bizId);
        boolean bought = false;
        for (JSONObject order : server.find(ORDERS, query)) {
            boolean typeFits = type == null || order.get("orderType") == null
                    || type.equals(String.valueOf(order.get("orderType")));
            if (typeFits && order.getIntValue("state") == 1) {
                bought = true;
                break;
            }
        }
        StringBuilder result = new StringBuilder();
        result.append(bought).append(',').append(bizId);
        JSONObject paper = server.byId(PAPERS, bizId);
        if (paper != null && paper.getString("videoPath") != null) {
            result.append(',').append(paper.getString("videoPath"));
        }
        return BookActions.baseType(result.toString());
    }

    // ----- questions -----

    static Long newStatus(StandInServer server, Long userId, JSONObject data) throws StandInServer.Failure {
        String text = data.getString("txtcontent");
        if (text == null || text.trim().isEmpty()) {
            throw new StandInServer.Failure("内容不能为空");
        }
        JSONObject user = server.byId(UserActions.USERS, userId);
        JSONObject status = new JSONObject(true);
        status.put("userId", userId);
        status.put("userName", user == null ? null
                : user.getString("nick") != null ? user.getString("nick") : user.getString("name"));
        status.put("userPhoto", user == null ? null : user.getString("photo"));
        status.put("txtcontent", text.trim());
        status.put("targetId", data.getLong("targetId"));
        status.put("targetType", data.getInteger("targetType"));
        status.put("crId", data.getLong("crId"));
        return server.insert(STATUSES, status).getLong("id");
    }

    static List<JSONObject> statusesOfTarget(StandInServer server, JSONObject data) {
        JSONObject query = new JSONObject();
        query.put("targetId", data.getString("targetId"));
        query.put("targetType", data.getString("targetType"));
        Long lastId = data.getLong("lastId");
        int pageSize = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : 20;
        List<JSONObject> found = server.find(STATUSES, query);
        Collections.reverse(found);
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject each : found) {
            if (lastId != null && each.getLongValue("id") >= lastId) {
                continue;
            }
            page.add(each);
            if (page.size() >= pageSize) {
                break;
            }
        }
        return page;
    }

    static String join(List<?> parts) {
        StringBuilder sb = new StringBuilder();
        for (Object each : parts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(each);
        }
        return sb.toString();
    }

    static String join(Set<?> parts) {
        return join(new ArrayList<Object>(parts));
    }
}
