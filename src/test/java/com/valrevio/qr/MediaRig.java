package com.valrevio.qr;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrevio.TestApp;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the media tests add to TestApp: the stand-in server with media.json, a file server on this machine
 * (the resources' "/files/..." addresses point at it; a name in cutOnce is broken off halfway the
 * first time, a range request gets the rest), and a user signed in through the login screen.
 */
public class MediaRig extends TestApp {

    public final HttpServer files;
    public final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
    public final Set<String> cutOnce = java.util.Collections.synchronizedSet(new HashSet<String>());
    /** Names served slowly (a chunk each 100 ms). */
    public final Set<String> slow = java.util.Collections.synchronizedSet(new HashSet<String>());
    public final List<String> ranges = java.util.Collections.synchronizedList(new ArrayList<String>());

    public MediaRig() throws Exception {
        super("/standin/media.json", android.Manifest.permission.READ_PHONE_STATE);
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/files/", this::serve);
        files.start();
        // resources get ids of this run: downloads are kept in a database other runs share
        long base = System.currentTimeMillis() % 100000000L * 10000L;
        for (JSONObject res : server.find("resourceservice", new JSONObject())) {
            server.remove("resourceservice", res.getLong("id"));
            res.put("id", base + res.getLongValue("id"));
            server.insert("resourceservice", res);
            String content = res.getString("content");
            if (content != null && content.startsWith("/files/")) {
                res.put("content", fileUrl(content.substring("/files/".length())));
                served.put(content.substring("/files/".length()), ("%PDF-1.4 " + content).getBytes());
            }
        }
    }

    public String fileUrl(String name) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] body = served.get(name);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(name + " " + range);
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
        OutputStream out = exchange.getResponseBody();
        if (cutOnce.remove(name)) {
            out.write(body, from, (body.length - from) / 2);
            out.flush();
            exchange.close();
            return;
        }
        for (int at = from; at < body.length; at += 1024) {
            out.write(body, at, Math.min(1024, body.length - at));
            out.flush();
            if (slow.contains(name)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        out.close();
    }

    @Override
    public void stop() {
        files.stop(0);
        super.stop();
    }

    /** Signs the media user in on the login screen. */
    public void signIn() throws Exception {
        signIn("13800001107", "media11");
        // the user's downloads of earlier runs (another temporary folder) are gone
        DownloadManager.getInstance().deleteResourceIdentities(
                DownloadManager.getInstance().getOfflineIdentities(UserManager.getInstance().getUserId(), null, null));
    }

    /** Taps the list row that shows the text (as a finger would); the next screen started. */
    public Intent tapRow(Activity activity, String text) throws Exception {
        tap(activity, text);
        return nextStarted();
    }

    /** Taps the list row that shows the text. */
    public static void tap(Activity activity, String text) throws Exception {
        View row = waitFor(activity, text);
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Downloads the resources of the code (by id, as its download screens do) and waits till they end. */
    public List<ResourceDTO> download(long codeId) throws Exception {
        final List<ResourceDTO> resources = new ArrayList<ResourceDTO>();
        JSONObject query = new JSONObject();
        query.put("crId", codeId);
        for (JSONObject res : server.find("resourceservice", query)) {
            ResourceDTO dto = res.toJavaObject(ResourceDTO.class);
            dto.setPcrId(codeId);
            resources.add(dto);
        }
        final DownloadManager manager = DownloadManager.getInstance();
        manager.createResourceIdentityAndUpdateExtras(resources, new DownloadManager.UpdateCallback() {
            @Override
            public void onUpdate(List<ResourceIdentityEntity> entityList) {
                for (ResourceIdentityEntity identity : entityList) {
                    manager.startDownload(identity.getResourceTaskEntity(), null);
                }
            }
        });
        for (ResourceDTO res : resources) {
            for (int i = 0; i < 500 && !ended(manager.getResourceTaskEntity(res.getId())); i++) {
                settle(1);
            }
        }
        return resources;
    }

    /** Whether the download of the task ended: complete, or paused after a failure. */
    private static boolean ended(ResourceTaskEntity task) {
        return task != null && (ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus())
                || DownloadManager.STATUS_PAUSE.equals(task.getStatus()));
    }
}
