/*
 * Stand-in for the app's own backend, which can't be had here. It speaks what RPCEngine sends
 * (a form POST to /<service>/<action>.do whose "_data" field holds the call's data as JSON) and
 * what BaseNetCallBack/RPCResult read back ({"success", "msg", "data", "errorCode"}). Each service
 * keeps its records in its own store, filled from a JSON data file at start
 * ({"<service>": [records...]}). The generic actions of BaseRPCService work on that store; named
 * actions are added with on(). An unknown action or an unreadable request answers HTTP 404/400,
 * which the app takes as a failed request. Binds to 127.0.0.1 only.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StandInServer {

    /** A named action: gets the request and answers with the data of a successful reply. */
    public interface Action {
        Object handle(Request request) throws Failure;
    }

    /** A business failure: answered with HTTP 200 and success false, as the app's backend does. */
    public static class Failure extends Exception {
        final int errorCode;

        public Failure(String msg) {
            this(msg, 0);
        }

        public Failure(String msg, int errorCode) {
            super(msg);
            this.errorCode = errorCode;
        }
    }

    /** One call: the service, the action and the form fields, with "_data" read as JSON. */
    public class Request {
        public final String service;
        public final String action;
        public final Map<String, String> form;
        /** The app's User-Agent header ("<package>/<versionName> (...)"); null when not sent. */
        public String userAgent;

        Request(String service, String action, Map<String, String> form) {
            this.service = service;
            this.action = action;
            this.form = form;
        }

        public JSONObject data() {
            String raw = form.get("_data");
            return raw == null || raw.isEmpty() ? new JSONObject() : JSON.parseObject(raw);
        }

        public StandInServer server() {
            return StandInServer.this;
        }
    }

    /** Query fields that page or sort rather than pick records. */
    private static final Set<String> PAGING = new HashSet<String>(Arrays.asList(
            "pageNo", "pageSize", "page", "start", "limit", "orderBy", "sort", "ids", "startRow", "currentPage"));

    private final Map<String, TreeMap<Long, JSONObject>> tables = new HashMap<String, TreeMap<Long, JSONObject>>();
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final HttpServer http;
    private final UploadStandIn uploads;
    private long nextId = 1;

    public StandInServer(int port, File dataFile) throws IOException {
        if (dataFile != null) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            for (String service : data.keySet()) {
                for (Object record : data.getJSONArray(service)) {
                    insert(service, (JSONObject) record);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        BookActions.register(this);
        UserActions.register(this);
        ExamActions.register(this);
        BookDetailActions.register(this);
        StudyActions.register(this);
        OrderActions.register(this);
        MiscScreenActions.register(this);
        LearningActions.register(this);
        MediaActions.register(this);
        LessonActions.register(this);
        MyLessonActions.register(this);
        UserCenterActions.register(this);
        AdActions.register(this);
        uploads = UploadStandIn.register(this, http);
        ListHostActions.register(this);
    }

    /** Starts a server on the port (0: any free one) with the records of the data file (or none). */
    public static StandInServer start(int port, File dataFile) throws IOException {
        StandInServer server = new StandInServer(port, dataFile);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer PORT [DATA.json]");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("stand-in server at " + server.getHost());
        System.out.println("upload stand-in at " + server.getUploadHost());
    }

    public String getHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The address of the stand-in for the cloud storage's uploads (UploadStandIn). */
    public String getUploadHost() {
        return uploads.getHost();
    }

    public void stop() {
        http.stop(0);
        uploads.stop();
    }

    /** Adds a named action, e.g. on("userservice", "login", ...). */
    public void on(String service, String action, Action handler) {
        actions.put(service + "/" + action, handler);
    }

    // ----- the store -----

    public synchronized JSONObject insert(String service, JSONObject record) {
        Long id = record.getLong("id");
        if (id == null) {
            id = nextId;
            record.put("id", id);
        }
        nextId = Math.max(nextId, id + 1);
        long now = System.currentTimeMillis();
        if (!record.containsKey("gmtCreate")) {
            record.put("gmtCreate", now);
        }
        record.put("gmtModified", now);
        table(service).put(id, record);
        return record;
    }

    /** Takes the record out of the service's store; returns it, or null when there was none. */
    public synchronized JSONObject remove(String service, Long id) {
        return id == null ? null : table(service).remove(id);
    }

    public synchronized JSONObject byId(String service, Long id) {
        return id == null ? null : table(service).get(id);
    }

    /** The records whose fields equal every picking field of the query ("ids" picks by id). */
    public synchronized List<JSONObject> find(String service, JSONObject query) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray ids = query.getJSONArray("ids");
        for (JSONObject record : table(service).values()) {
            if (ids != null && !ids.isEmpty() && !ids.contains(record.getLong("id"))
                    && !ids.contains(record.getInteger("id"))) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, Object> field : query.entrySet()) {
                Object want = field.getValue();
                if (PAGING.contains(field.getKey()) || want == null || want instanceof JSONArray
                        || want instanceof JSONObject) {
                    continue;
                }
                Object have = record.get(field.getKey());
                if (have == null || !String.valueOf(have).equals(String.valueOf(want))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add(record);
            }
        }
        return found;
    }

    private TreeMap<Long, JSONObject> table(String service) {
        TreeMap<Long, JSONObject> table = tables.get(service);
        if (table == null) {
            table = new TreeMap<Long, JSONObject>();
            tables.put(service, table);
        }
        return table;
    }

    // ----- the generic actions of BaseRPCService -----

    private Object generic(Request request) throws Failure {
        JSONObject data = request.data();
        String service = request.service;
        switch (request.action) {
            case "add": // the new record's id
                data.remove("id");
                return insert(service, data).getLong("id");
            case "update": {
                JSONObject record = byId(service, data.getLong("id"));
                if (record == null) {
                    throw new Failure("没有这条记录");
                }
                synchronized (this) {
                    record.putAll(data);
                    record.put("gmtModified", System.currentTimeMillis());
                }
                return true;
            }
            case "query":
                return find(service, data);
            case "queryById": {
                JSONObject record = byId(service, data.getLong("id"));
                if (record == null) {
                    throw new Failure("没有这条记录");
                }
                return record;
            }
            case "queryPageByQuery": {
                List<JSONObject> all = find(service, data);
                int size = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : all.size();
                int page = Math.max(1, data.getIntValue("pageNo"));
                int from = Math.min(all.size(), (page - 1) * size);
                return new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + size)));
            }
            case "del": {
                List<JSONObject> gone = find(service, data);
                synchronized (this) {
                    for (JSONObject record : gone) {
                        table(service).remove(record.getLong("id"));
                    }
                }
                return !gone.isEmpty();
            }
            default:
                return null;
        }
    }

    // ----- HTTP -----

    private void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.replaceFirst("^/+", "").replaceFirst("\\.do$", "").split("/", 2);
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            if (parts.length < 2 || !path.endsWith(".do")) {
                status = 404;
                reply.put("success", false);
                reply.put("msg", "no such action: " + path);
            } else {
                Request request = new Request(parts[0].toLowerCase(), parts[1], form);
                request.userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                Action action = actions.get(request.service + "/" + request.action);
                Object data = action != null ? action.handle(request) : generic(request);
                if (action == null && data == null) {
                    status = 404;
                    reply.put("success", false);
                    reply.put("msg", "no such action: " + path);
                } else {
                    reply.put("success", true);
                    reply.put("data", data);
                }
            }
        } catch (Failure f) {
            reply.put("success", false);
            reply.put("msg", f.getMessage());
            if (f.errorCode != 0) {
                reply.put("errorCode", f.errorCode);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply.put("success", false);
            reply.put("msg", "unreadable request: " + e);
        }
        byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
