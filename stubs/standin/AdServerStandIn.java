/*
 * Stands in for the ad server of the app's own ad SDK (com.nordaza.ads), which can't be had here.
 * It answers what the SDK's BaseAdService sends:
 *   POST /ads/request  {"adUnitId", "adType", ...}  ->  {"ads": [ad]}, or {"ads": []} for no ad;
 *   POST /ads/event    {"adUnitId", "adId", "event", "value", ...}  ->  {} (the event is kept);
 *   GET  /files/NAME   a file of the files folder given at start (ad images, videos, pages).
 * The ads are the ones given to it: a JSON object {"<adUnitId or adType>": [ad, ...]}, looked up by
 * the request's adUnitId first, then by its adType (SPLASH, BANNER, INTERSTITIAL, NATIVEAD,
 * INSTREAMAD, VODEOAD); the ads of a key are handed out in turn. It holds no ads of its own: with
 * none for a request it answers no ad. An ad's fields are the ones the SDK's loaders read (e.g. a
 * splash ad: "adId", "imageUrl", "clickUrl", "delay", "skip", "skipControl", "expireTime"); links
 * beginning with "/" are taken by the SDK relative to this server, e.g. "/files/splash.png".
 * A run points the SDK here with the system property nordaza.ads.server=getHost().
 * Binds to 127.0.0.1 only.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServerStandIn {

    /** The system property the SDK reads its server address from. */
    public static final String SERVER_PROPERTY = "nordaza.ads.server";

    private final HttpServer http;
    private final File filesDir;
    private final Map<String, List<JSONObject>> ads = new LinkedHashMap<>();
    private final Map<String, Integer> turns = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    /**
     * @param adsJson  {"<adUnitId or adType>": [ad, ...]}, or null for no ads
     * @param filesDir folder served under /files/, or null for none
     */
    public AdServerStandIn(int port, String adsJson, File filesDir) throws IOException {
        if (adsJson != null && !adsJson.trim().isEmpty()) {
            JSONObject given = JSON.parseObject(adsJson);
            for (String key : given.keySet()) {
                List<JSONObject> list = new ArrayList<>();
                for (Object ad : given.getJSONArray(key)) {
                    list.add((JSONObject) ad);
                }
                ads.put(key, list);
            }
        }
        this.filesDir = filesDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on the port (0: any free one) with the given ads and files folder. */
    public static AdServerStandIn start(int port, String adsJson, File filesDir) throws IOException {
        AdServerStandIn server = new AdServerStandIn(port, adsJson, filesDir);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: AdServerStandIn PORT [ADS.json [FILES_DIR]]");
            System.exit(2);
        }
        String adsJson = args.length > 1
                ? new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8) : null;
        AdServerStandIn server = start(Integer.parseInt(args[0]), adsJson, args.length > 2 ? new File(args[2]) : null);
        System.out.println("ad server stand-in at " + server.getHost()
                + " (-D" + SERVER_PROPERTY + "=" + server.getHost() + ")");
    }

    public String getHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The events the SDK reported so far, oldest first. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The next ad for a request, or null when none is held for its unit or type. */
    private synchronized JSONObject nextAd(String adUnitId, String adType) {
        String key = adUnitId != null && ads.containsKey(adUnitId) ? adUnitId : adType;
        List<JSONObject> list = key == null ? null : ads.get(key);
        if (list == null || list.isEmpty()) {
            return null;
        }
        int turn = turns.containsKey(key) ? turns.get(key) : 0;
        turns.put(key, turn + 1);
        return list.get(turn % list.size());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/ads/request")) {
                JSONObject request = readJson(ex);
                if (request == null || (request.getString("adUnitId") == null && request.getString("adType") == null)) {
                    send(ex, 400, "text/plain", "bad ad request".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject ad = nextAd(request.getString("adUnitId"), request.getString("adType"));
                JSONObject answer = new JSONObject();
                JSONArray list = new JSONArray();
                if (ad != null) {
                    list.add(ad);
                }
                answer.put("ads", list);
                send(ex, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ads/event")) {
                JSONObject event = readJson(ex);
                if (event == null || event.getString("event") == null) {
                    send(ex, 400, "text/plain", "bad event".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (this) {
                    events.add(event);
                }
                send(ex, 200, "application/json; charset=UTF-8", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring("/files/".length());
                File file = filesDir == null || name.isEmpty() || name.contains("/") || name.contains("..")
                        ? null : new File(filesDir, name);
                if (file == null || !file.isFile()) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String type = Files.probeContentType(file.toPath());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** The POSTed body as a JSON object, or null when it is not one (or the method is not POST). */
    private static JSONObject readJson(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        try {
            Object parsed = JSON.parse(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
