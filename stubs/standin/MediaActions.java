/*
 * Stand-in for the backend's side of the media, web and settings screens, which can't be had here:
 * the named actions those screens call, doing their work on StandInServer's store.
 *
 *   resviewlogservice/adds     viewing logs reported in a batch (ResViewLogService.adds, from
 *                              LogReportTask): each is stored; answers how many were taken
 *   noticeservice/querybyid    one notice, for its web page (NoticeService.queryById)
 *   bugservice/projectinfo     the versions, modules and developers a bug report offers
 *                              (BugService.getProjectInfo)
 *   bugservice/submit          a bug report (BugService.submitBug): stored, answers its id
 *
 * Stores (keys of the data file):
 *   "resviewlogservice"  viewing logs: ResourceViewLog fields (resourceId, path, fileLength, md5,
 *                        startTime, duration, ready), as reported
 *   "noticeservice"      notices: {id, title, content, ...}
 *   "bugproject"         the bug project (the first record): {versionNoList: [..], moduleList: [..],
 *                        userDTOList: [{realName, email}, ..]}
 *   "bugservice"         bug reports: BugDTO fields (issueTitle, issueDescription, issueAssignee,
 *                        issueModules, issueVersion, build, images)
 * The address a resource plays from (resourceservice/play/v3) is StudyActions'; texts under a code
 * (apptextservice/querybycode) and feedback messages (usersuggestionservice/send) are
 * OrderActions'.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class MediaActions {

    static final String VIEW_LOGS = "resviewlogservice";
    static final String NOTICES = "noticeservice";
    static final String BUG_PROJECT = "bugproject";
    static final String BUGS = "bugservice";

    private MediaActions() {
    }

    public static void register(final StandInServer server) {
        server.on(VIEW_LOGS, "adds", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                String raw = request.form.get("_data");
                if (raw == null || raw.trim().isEmpty()) {
                    throw new StandInServer.Failure("没有浏览记录");
                }
                JSONArray logs = JSON.parseArray(raw);
                int taken = 0;
                for (Object log : logs) {
                    if (log instanceof JSONObject) {
                        JSONObject record = (JSONObject) log;
                        // the app's own id of the log is not the server's
                        record.remove("id");
                        server.insert(VIEW_LOGS, record);
                        taken++;
                    }
                }
                return BookActions.baseType(String.valueOf(taken));
            }
        });
        server.on(NOTICES, "querybyid", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject notice = server.byId(NOTICES, request.data().getLong("id"));
                if (notice == null) {
                    throw new StandInServer.Failure("通知不存在");
                }
                return notice;
            }
        });
        server.on(BUGS, "projectinfo", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                List<JSONObject> projects = server.find(BUG_PROJECT, new JSONObject());
                if (projects.isEmpty()) {
                    throw new StandInServer.Failure("没有项目信息");
                }
                return projects.get(0);
            }
        });
        server.on(BUGS, "submit", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject bug = request.data();
                bug.remove("id");
                return BookActions.baseType(String.valueOf(server.insert(BUGS, bug).getLong("id")));
            }
        });
    }
}
