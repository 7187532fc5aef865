/*
 * Stand-in for the backend actions behind the personal centre's lesson and authentication pages,
 * which can't be had here, doing their work on StandInServer's store:
 *
 *   lessonservice/mylessons      the lessons the signed-in user joined, newest joined first (LessonService.list)
 *   lessonservice/removelesson   the user leaves a lesson: it goes off the user's list (LessonService.removeLesson)
 *   lessonservice/viewnums       the view counts of lessons by id ("ids", ","): {id: viewNum} (LessonService.viewNums)
 *   applyservice/queryapply      the user's latest application for a biz (bizId, bizType), or none
 *                                (ApplyService.queryApply); applications are made by applyservice/apply
 *                                (OrderActions)
 * Stores: "lessonservice" and "userlessonservice" as LessonActions describes them, "applyservice" as
 * OrderActions does.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyLessonActions {

    private MyLessonActions() {
    }

    public static void register(final StandInServer server) {
        server.on(LessonActions.LESSONS, "mylessons", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, request.data().getLong("userId"));
                List<JSONObject> memberships = memberships(server, userId, null);
                Collections.sort(memberships, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.compare(b.getLongValue("id"), a.getLongValue("id"));
                    }
                });
                List<JSONObject> lessons = new ArrayList<JSONObject>();
                for (JSONObject membership : memberships) {
                    JSONObject lesson = server.byId(LessonActions.LESSONS, membership.getLong("lessonId"));
                    if (lesson != null) {
                        lessons.add(lesson);
                    }
                }
                return lessons;
            }
        });
        server.on(LessonActions.LESSONS, "removelesson", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                Long lessonId = request.data().getLong("lessonId");
                if (lessonId == null) {
                    throw new StandInServer.Failure("课程不存在");
                }
                List<JSONObject> memberships = memberships(server, userId, lessonId);
                if (memberships.isEmpty()) {
                    throw new StandInServer.Failure("你没有加入这门课程");
                }
                for (JSONObject membership : memberships) {
                    server.remove(LessonActions.USER_LESSONS, membership.getLong("id"));
                }
                return BookActions.baseType("true");
            }
        });
        server.on(LessonActions.LESSONS, "viewnums", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Map<String, Object> counts = new LinkedHashMap<String, Object>();
                String ids = request.data().getString("ids");
                if (ids != null) {
                    for (String id : ids.split(",")) {
                        id = id.trim();
                        if (!id.matches("\\d+")) {
                            continue;
                        }
                        JSONObject lesson = server.byId(LessonActions.LESSONS, Long.valueOf(id));
                        if (lesson != null) {
                            counts.put(id, lesson.getIntValue("viewNum"));
                        }
                    }
                }
                return counts;
            }
        });
        server.on(OrderActions.APPLIES, "queryapply", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject query = new JSONObject();
                query.put("userId", userId);
                query.put("bizId", data.getLong("bizId"));
                query.put("bizType", data.getInteger("bizType"));
                JSONObject latest = null;
                for (JSONObject apply : server.find(OrderActions.APPLIES, query)) {
                    if (latest == null || apply.getLongValue("id") > latest.getLongValue("id")) {
                        latest = apply;
                    }
                }
                return latest;
            }
        });
    }

    private static List<JSONObject> memberships(StandInServer server, Long userId, Long lessonId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        if (lessonId != null) {
            query.put("lessonId", lessonId);
        }
        return server.find(LessonActions.USER_LESSONS, query);
    }
}
