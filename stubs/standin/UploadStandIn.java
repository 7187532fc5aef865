/*
 * Stand-in for the cloud storage (Qiniu) that the app's images go to, and for the backend action
 * that lets a user upload there, neither of which can be had here.
 *
 *   systemsevice/useruploadtoken   an upload token for the signed-in user (SystemService.upload..):
 *                                  {token, host}; host is where uploaded files are fetched from
 *   POST (upload address)          Qiniu's form upload (multipart: token, key, file), as the Qiniu
 *                                  SDK sends it; the token must be one this server gave out and not
 *                                  expired, a key is stored once (614 when taken); answers
 *                                  {key, hash} with the X-Reqid header the SDK needs
 *   GET /files/<key>               the uploaded file (on the server's own address)
 *
 * The upload address is a port of its own (StandInServer.getUploadHost()), as the SDK matches the
 * header's exact spelling "X-Reqid", which the JDK's HTTP server does not keep. The app's uploads
 * come here when the setting com.f.a.d.j.UPLOAD_HOST_PROPERTY ("qiniu.upload.host") is that
 * address. Stores: "uploadtoken" tokens given out {userId, token, deadline (s)}, "upload" files
 * stored {key, size, hash, userId} (their bytes kept in memory).
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UploadStandIn {

    static final String TOKENS = "uploadtoken";
    static final String UPLOADS = "upload";
    /** How long a token may be used, seconds. */
    static final long TOKEN_LIFE = 3600;

    private final StandInServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private UploadStandIn(StandInServer server) {
        this.server = server;
    }

    /** Adds the token action and the files' address, and opens the upload address. */
    public static UploadStandIn register(final StandInServer server, HttpServer http) throws IOException {
        final UploadStandIn storage = new UploadStandIn(server);
        server.on("systemsevice", "useruploadtoken", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject policy = new JSONObject();
                policy.put("scope", "standin");
                policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_LIFE);
                String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                        + Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
                JSONObject record = new JSONObject();
                record.put("userId", userId);
                record.put("token", token);
                record.put("deadline", policy.getLong("deadline"));
                server.insert(TOKENS, record);
                JSONObject answer = new JSONObject();
                answer.put("token", token);
                answer.put("host", server.getHost() + "/files");
                return answer;
            }
        });
        http.createContext("/files/", storage::download);
        storage.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(storage::accept, "upload stand-in");
        accepting.setDaemon(true);
        accepting.start();
        return storage;
    }

    private ServerSocket socket;

    public String getHost() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /** Answers one HTTP request a connection at a time until the socket is closed. */
    private void accept() {
        while (!socket.isClosed()) {
            try (Socket connection = socket.accept()) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                Map<String, String> headers = new HashMap<String, String>();
                String line = readLine(in);
                for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                    int colon = header.indexOf(':');
                    if (colon > 0) {
                        headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                    }
                }
                int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = new byte[length];
                for (int read = 0; read < length; ) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                JSONObject reply = new JSONObject();
                int status = line.startsWith("POST ") ? upload(headers.get("content-type"), body, reply) : 405;
                byte[] answer = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
                OutputStream out = connection.getOutputStream();
                out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n"
                        + "X-Reqid: " + UUID.randomUUID() + "\r\nContent-Type: application/json\r\n"
                        + "Content-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(answer);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // the connection is dropped; a closed socket ends the loop
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Stores an uploaded file; the HTTP status answered, the reply filled. */
    private int upload(String type, byte[] body, JSONObject reply) {
        int status = 200;
        try {
            Map<String, byte[]> parts = parts(type, body);
            String token = text(parts.get("token"));
            String key = text(parts.get("key"));
            byte[] file = parts.get("file");
            JSONObject tokenRecord = tokenRecord(token);
            if (tokenRecord == null || tokenRecord.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
                status = 401;
                reply.put("error", "bad token");
            } else if (file == null || key == null || key.isEmpty()) {
                status = 400;
                reply.put("error", "file or key missing");
            } else if (files.putIfAbsent(key, file) != null) {
                status = 614;
                reply.put("error", "file exists");
            } else {
                JSONObject record = new JSONObject();
                record.put("key", key);
                record.put("size", file.length);
                record.put("hash", sha1(file));
                record.put("userId", tokenRecord.getLong("userId"));
                server.insert(UPLOADS, record);
                reply.put("key", key);
                reply.put("hash", record.getString("hash"));
            }
        } catch (RuntimeException e) {
            status = 400;
            reply.put("error", "unreadable upload: " + e);
        }
        return status;
    }

    private void download(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] file = files.get(key);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file);
        }
        exchange.close();
    }

    private JSONObject tokenRecord(String token) {
        if (token == null) {
            return null;
        }
        JSONObject query = new JSONObject();
        query.put("token", token);
        List<JSONObject> found = server.find(TOKENS, query);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The fields of a multipart/form-data body, by name. */
    static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so the positions found are the bytes'
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = all.indexOf(delimiter);
        while (start >= 0) {
            int headStart = start + delimiter.length();
            if (all.startsWith("--", headStart)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", headStart);
            int next = all.indexOf("\r\n" + delimiter, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(headStart, headEnd);
            int nameAt = head.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                parts.put(name, all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next + 2;
        }
        return parts;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
