/*
 * Stand-in for the backend's study side, which can't be had here: the named actions behind the
 * click-read reader, the spoken test and the notes, doing their work on StandInServer's store.
 *
 *   clickreadservice/clickread     a book's click-read content: catalogue, pages, tracks (ClickReadService.getClickRead)
 *   clickreadservice/querydtobybookid  the same, by book (ClickReadService.querydtobybookid)
 *   userorderservice/isbuy/v2      whether the user bought a thing of a kind (UserOrderService.isBuyV2)
 *   spokenservice/clickreadspoken  a book's spoken test (SpokenService.getSpoken)
 *   resourceservice/play/v3        the address a resource plays from (ResourceService.getTrueUrl)
 *   usernoteservice/saveorupdate   a note written or changed (UserNoteService.saveOrUpdate)
 *   usernoteservice/synclist       the user's notes changed since a time (UserNoteService.syncList)
 *   usernoteservice/del            a note deleted (NoteService.deleteById)
 *
 * Stores (keys of the data file):
 *   "clickread"        click-read books (BookDetailActions' packages): {id, bookId, bookName, authType
 *                      (0 free, 4 to buy), authVal (fen), length, spoken (true: a spoken test), chapters:
 *                      [{id, name, authType (8: free to try), sections: [{id, name, authType, pages: [{id,
 *                      name, pageNo, imgUrl, imgResId, thumbnails, tracks: [{id, l, t, r, b, ps, pe,
 *                      resId, url, type (2 sound), text, trans}]}]}]}]}
 *   "userorderservice" orders: {userId, bizId, orderType (4 click-read, ...), state (1: paid)}
 *   "spokenservice"    spoken tests: {id, bookId, chapters: [{id, name, sections: [{id, name, spokenItems:
 *                      [{id, originalText, translation, resId, resSign, playStart, playEnd}]}]}]}
 *   "resourceservice"  resources: {id, idSign, url (or attachment / content), urls: [other addresses],
 *                      mediaType}
 *   "usernoteservice"  notes: UserNoteDTO fields, status -1 once deleted; gmtModified is the server's
 *                      time of the last change
 * The signed-in user is the one whose session the request carries (BookActions.sessionUser()).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StudyActions {

    static final String CLICK_READ = "clickread";
    static final String ORDERS = "userorderservice";
    static final String SPOKEN = "spokenservice";
    static final String RESOURCES = "resourceservice";
    static final String NOTES = "usernoteservice";

    /** UserNoteDTO statuses. */
    static final int NOTE_NORMAL = 1;
    static final int NOTE_DELETED = -1;

    private StudyActions() {
    }

    public static void register(final StandInServer server) {
        StandInServer.Action clickRead = new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return firstOfBook(server, CLICK_READ, request.data().getLong("bookId"));
            }
        };
        server.on("clickreadservice", "clickread", clickRead);
        server.on("clickreadservice", "querydtobybookid", clickRead);
        server.on(ORDERS, "isbuy/v2", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = BookActions.userOf(request, data.getLong("userId"));
                return buyResult(server, userId, data.getString("id"), data.getInteger("type"));
            }
        });
        server.on(SPOKEN, "clickreadspoken", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return firstOfBook(server, SPOKEN, request.data().getLong("bookId"));
            }
        });
        server.on(RESOURCES, "play/v3", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return playAddress(server, request.data());
            }
        });
        server.on(NOTES, "saveorupdate", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = BookActions.userOf(request, data.getLong("userId"));
                return BookActions.baseType(String.valueOf(saveNote(server, userId, data)));
            }
        });
        server.on(NOTES, "synclist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = BookActions.userOf(request, null);
                return syncList(server, userId, data.getLong("bookId"), data.getLong("lastSyncTime"));
            }
        });
        server.on(NOTES, "del", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                deleteNote(server, userId, request.data().getLong("id"));
                return BookActions.baseType("true");
            }
        });
    }

    /**
     * The store's record for the book (the one with the lowest id), or null.
     */
    static JSONObject firstOfBook(StandInServer server, String store, Long bookId) {
        if (bookId == null) {
            return null;
        }
        JSONObject query = new JSONObject();
        query.put("bookId", bookId);
        List<JSONObject> found = server.find(store, query);
        return found.isEmpty() ? null : found.get(0);
    }

    // ----- purchases -----

    /**
     * Bought: the user has a paid order for the thing (bizId) of that kind (orderType).
     */
    static JSONObject buyResult(StandInServer server, Long userId, String bizId, Integer type) {
        boolean paid = false;
        Long orderId = null;
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("state", 1);
        for (JSONObject order : server.find(ORDERS, query)) {
            if (bizId != null && bizId.equals(order.getString("bizId"))
                    && (type == null || type.equals(order.getInteger("orderType")))) {
                paid = true;
                orderId = order.getLong("id");
                break;
            }
        }
        JSONObject result = new JSONObject();
        result.put("bizId", bizId);
        result.put("bizType", type);
        result.put("buySuccess", paid);
        result.put("orderId", orderId);
        return result;
    }

    // ----- play addresses -----

    /**
     * The resource's address to play from: its own or one of its others, the first whose host is
     * not among the hosts to avoid (blackHosts) and, when hosts to prefer (whiteHosts) are given,
     * one of those if it has one.
     */
    static JSONObject playAddress(StandInServer server, JSONObject data) throws StandInServer.Failure {
        Long resId = data.getLong("resId");
        JSONObject resource = server.byId(RESOURCES, resId);
        if (resource == null) {
            throw new StandInServer.Failure("没有这个资源");
        }
        String idSign = resource.getString("idSign");
        if (idSign != null && !idSign.equals(data.getString("resIdSign"))) {
            throw new StandInServer.Failure("资源签名不对");
        }
        List<String> addresses = new ArrayList<String>();
        for (String field : Arrays.asList("url", "attachment", "content")) {
            String address = resource.getString(field);
            if (address != null && !address.isEmpty() && !addresses.contains(address)) {
                addresses.add(address);
            }
        }
        JSONArray others = resource.getJSONArray("urls");
        if (others != null) {
            for (Object other : others) {
                if (other != null && !addresses.contains(String.valueOf(other))) {
                    addresses.add(String.valueOf(other));
                }
            }
        }
        Set<String> avoid = hosts(data.getString("blackHosts"));
        Set<String> prefer = hosts(data.getString("whiteHosts"));
        String chosen = null;
        for (String address : addresses) {
            String host = hostOf(address);
            if (host != null && avoid.contains(host)) {
                continue;
            }
            if (chosen == null || (!prefer.isEmpty() && prefer.contains(host) && !prefer.contains(hostOf(chosen)))) {
                chosen = address;
            }
        }
        if (chosen == null) {
            throw new StandInServer.Failure("没有可用的播放地址");
        }
        JSONObject play = new JSONObject();
        play.put("resId", resId);
        play.put("url", chosen);
        play.put("host", hostOf(chosen));
        play.put("mediaType", resource.getInteger("mediaType"));
        return play;
    }

    private static Set<String> hosts(String joined) {
        Set<String> hosts = new HashSet<String>();
        if (joined != null) {
            for (String host : joined.split(",")) {
                if (!host.trim().isEmpty()) {
                    hosts.add(host.trim());
                }
            }
        }
        return hosts;
    }

    private static String hostOf(String address) {
        try {
            return new URI(address).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    // ----- notes -----

    /**
     * Stores the note: a change of the user's note with that id, else a new note. Returns its id.
     */
    static Long saveNote(StandInServer server, Long userId, JSONObject data) throws StandInServer.Failure {
        Long id = data.getLong("id");
        synchronized (server) {
            if (id != null) {
                JSONObject note = server.byId(NOTES, id);
                if (note == null || !userId.equals(note.getLong("userId"))) {
                    throw new StandInServer.Failure("没有这条笔记");
                }
                if (note.getIntValue("status") == NOTE_DELETED) {
                    throw new StandInServer.Failure("这条笔记已删除");
                }
                for (String field : data.keySet()) {
                    if (!"id".equals(field) && !"userId".equals(field) && !"gmtCreate".equals(field)
                            && !"gmtModified".equals(field)) {
                        note.put(field, data.get(field));
                    }
                }
                note.put("gmtModified", System.currentTimeMillis());
                return id;
            }
            JSONObject note = new JSONObject();
            note.putAll(data);
            note.remove("id");
            note.remove("gmtModified");
            note.put("userId", userId);
            if (note.getInteger("status") == null) {
                note.put("status", NOTE_NORMAL);
            }
            return server.insert(NOTES, note).getLong("id");
        }
    }

    /**
     * The user's notes (of the book, when given) changed at or after the time (all without one),
     * deleted ones among them, oldest change first, with the server's time to ask from next.
     */
    static JSONObject syncList(StandInServer server, Long userId, Long bookId, Long lastSyncTime) {
        long now = System.currentTimeMillis();
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        if (bookId != null) {
            query.put("bookId", bookId);
        }
        List<JSONObject> changed = new ArrayList<JSONObject>();
        for (JSONObject note : server.find(NOTES, query)) {
            if (lastSyncTime == null || note.getLongValue("gmtModified") >= lastSyncTime) {
                changed.add(note);
            }
        }
        Collections.sort(changed, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.getLongValue("gmtModified"), b.getLongValue("gmtModified"));
            }
        });
        JSONObject sync = new JSONObject();
        sync.put("notes", changed);
        sync.put("syncTime", now);
        return sync;
    }

    /**
     * Marks the user's note deleted (it stays, so other devices learn of it when they sync).
     */
    static void deleteNote(StandInServer server, Long userId, Long id) throws StandInServer.Failure {
        synchronized (server) {
            JSONObject note = server.byId(NOTES, id);
            if (note == null || !userId.equals(note.getLong("userId"))) {
                throw new StandInServer.Failure("没有这条笔记");
            }
            note.put("status", NOTE_DELETED);
            note.put("gmtModified", System.currentTimeMillis());
        }
    }
}
