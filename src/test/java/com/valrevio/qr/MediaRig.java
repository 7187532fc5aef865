package com.valrevio.qr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrevio.base.AppConfig;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.service.MediaPlayerService;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.LoginMultiActivity;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;
import com.yt.ytdeep.client.dto.ResourceDTO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

import standin.StandInServer;

/**
 * What the media tests share: the stand-in server with media.json, a file server on this machine
 * (the resources' "/files/..." addresses point at it; a name in cutOnce is broken off halfway the
 * first time, a range request gets the rest), and a user signed in through the login screen.
 */
public class MediaRig {

    public final StandInServer server;
    public final HttpServer files;
    public final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
    public final Set<String> cutOnce = java.util.Collections.synchronizedSet(new HashSet<String>());
    /** Names served slowly (a chunk each 100 ms). */
    public final Set<String> slow = java.util.Collections.synchronizedSet(new HashSet<String>());
    public final List<String> ranges = java.util.Collections.synchronizedList(new ArrayList<String>());
    public final Application app = RuntimeEnvironment.getApplication();

    public MediaRig() throws Exception {
        server = StandInServer.start(0, new File(getClass().getResource("/standin/media.json").toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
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
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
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

    public void stop() {
        files.stop(0);
        server.stop();
    }

    /** Signs the media user in on the login screen. */
    public void signIn() throws InterruptedException {
        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount("13800001107");
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword("media11");
        login.findViewById(R.id.login).performClick();
        nextStarted();
        // the user's downloads of earlier runs (another temporary folder) are gone
        DownloadManager.getInstance().deleteResourceIdentities(
                DownloadManager.getInstance().getOfflineIdentities(UserManager.getInstance().getUserId(), null, null));
    }

    /** Binds the audio player's service as Android would (Robolectric hands out no binder itself). */
    public MediaPlayerService bindPlayerService() {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(null));
        return service;
    }

    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next screen the app starts, waiting for the network (null: none within ~10 s). */
    public Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            settle(1);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    public static List<String> shownTexts(View view, List<String> texts) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shownTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts;
    }

    /** The shown view whose text starts with the given one (null: none). */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The shown view whose text starts with the given one, waiting for it up to ~5 s (null: none). */
    public static TextView waitFor(Activity activity, String text) throws InterruptedException {
        TextView found = find(activity, text);
        for (int i = 0; i < 500 && found == null; i++) {
            settle(1);
            found = find(activity, text);
        }
        return found;
    }

    /** Taps the list row that shows the text (as a finger would); the next screen started. */
    public Intent tapRow(Activity activity, String text) throws InterruptedException {
        tap(activity, text);
        return nextStarted();
    }

    /** Taps the list row that shows the text. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        View row = waitFor(activity, text);
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Downloads the resources of the code (by id, as its download screens do) and waits till they end. */
    public List<ResourceDTO> download(long codeId) throws InterruptedException {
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

    public static List<String> shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }
}
