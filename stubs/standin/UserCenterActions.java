/*
 * Stand-in actions of the backend for the "me" page (UserSettingActivity) and its lists, which
 * can't be had here; each does its work on StandInServer's store.
 *
 *   userservice/querybyid          an account's public face (UserService.queryUserInfo, by "uid"):
 *                                  {userId, name, nick, sex, smallPhoto, bigPhoto}; smallPhoto is the
 *                                  account's smallPhoto, else its photo; none for an unknown uid
 *   statusesservice/statusesbyuser the questions of a user ("userId", else the signed-in user),
 *                                  newest first (CircleService.queryQuestionByUserCreate/Reply):
 *                                  type "create" the ones the user asked, type "reply" the ones
 *                                  the user commented on
 *   userattrservice/exerciseitemnum        the signed-in user's question count per kind of exercise
 *                                          ({excerType: itemNum}; UserAttrService.getExerciseItemNum)
 *   userattrservice/updateexerciseitemnum  stores the signed-in user's count of one kind ("excerType",
 *                                          "itemNum", a whole number above 0)
 *
 * Stores (keys of the data file):
 *   "userservice"       accounts (UserActions), with smallPhoto/bigPhoto or photo (ExamActions)
 *   "statusesservice"   questions and posts (ExamActions): {id, userId, userName, txtcontent,
 *                       targetId, targetType}
 *   "statusescomment"   comments on questions: {userId, targetId (the question's id), content}
 *   "userattrservice"   question counts: {userId, excerType (UserExcerciseDTO types), itemNum}
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserCenterActions {

    static final String COMMENTS = "statusescomment";
    static final String ATTRS = "userattrservice";

    private UserCenterActions() {
    }

    public static void register(final StandInServer server) {
        server.on(UserActions.USERS, "querybyid", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return publicUser(server, request.data().getLong("uid"));
            }
        });
        server.on(ATTRS, "exerciseitemnum", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return itemNums(server, UserActions.signedInUser(server, request).getLong("id"));
            }
        });
        server.on(ATTRS, "updateexerciseitemnum", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                storeItemNum(server, UserActions.signedInUser(server, request).getLong("id"), request.data());
                return BookActions.baseType("true");
            }
        });
        server.on(ExamActions.STATUSES, "statusesbyuser", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = data.getLong("userId");
                if (userId == null) {
                    userId = BookActions.userOf(request, null);
                }
                return "reply".equals(data.getString("type"))
                        ? repliedBy(server, userId) : askedBy(server, userId);
            }
        });
    }

    static JSONObject itemNums(StandInServer server, Long userId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        JSONObject nums = new JSONObject();
        for (JSONObject record : server.find(ATTRS, query)) {
            nums.put(record.getString("excerType"), record.getInteger("itemNum"));
        }
        return nums;
    }

    static void storeItemNum(StandInServer server, Long userId, JSONObject data) throws StandInServer.Failure {
        Integer type = data.getInteger("excerType");
        Integer num;
        try {
            num = data.getInteger("itemNum");
        } catch (RuntimeException e) {
            num = null;
        }
        if (type == null || num == null || num <= 0) {
            throw new StandInServer.Failure("题数设置有误");
        }
        synchronized (server) {
            JSONObject query = new JSONObject();
            query.put("userId", userId);
            query.put("excerType", type);
            List<JSONObject> found = server.find(ATTRS, query);
            JSONObject record = found.isEmpty() ? null : found.get(0);
            if (record == null) {
                record = new JSONObject();
                record.put("userId", userId);
                record.put("excerType", type);
                record.put("itemNum", num);
                server.insert(ATTRS, record);
            } else {
                record.put("itemNum", num);
            }
        }
    }

    static JSONObject publicUser(StandInServer server, Long uid) {
        JSONObject user = server.byId(UserActions.USERS, uid);
        if (user == null) {
            return null;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("userId", user.getLong("id"));
        answer.put("name", user.getString("name"));
        answer.put("nick", user.getString("nick"));
        answer.put("sex", user.getInteger("sex"));
        String small = user.getString("smallPhoto");
        answer.put("smallPhoto", small != null ? small : user.getString("photo"));
        answer.put("bigPhoto", user.getString("bigPhoto"));
        return answer;
    }

    static List<JSONObject> askedBy(StandInServer server, Long userId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        List<JSONObject> found = server.find(ExamActions.STATUSES, query);
        Collections.reverse(found);
        return found;
    }

    static List<JSONObject> repliedBy(StandInServer server, Long userId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        Set<Long> questionIds = new LinkedHashSet<Long>();
        for (JSONObject comment : server.find(COMMENTS, query)) {
            if (comment.getLong("targetId") != null) {
                questionIds.add(comment.getLong("targetId"));
            }
        }
        List<JSONObject> questions = new ArrayList<JSONObject>();
        for (Long id : questionIds) {
            JSONObject question = server.byId(ExamActions.STATUSES, id);
            if (question != null) {
                questions.add(question);
            }
        }
        Collections.sort(questions, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return questions;
    }
}
