package com.nordaza.ads.commonlib.ad;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.SDKCode;
import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's only contact with the ad server, over HttpURLConnection on a worker thread.
 *
 * Server address: the Java system property AdConstants.SERVER_URL_PROPERTY
 * ("nordaza.ads.server"), read at each call. Links in an ad that begin with "/" are taken
 * relative to it.
 *
 * Ad request: POST &lt;server&gt;/ads/request with a JSON body {"appKey", "mediaId", "adspaceId",
 * "adUnitId", "adType", "width", "height", "platform", "platformType", "packageName", "osVersion",
 * "network", and "lat"/"lng" when location is on}. Answer: {"ads": [ad, ...]}; the first ad is used, an empty
 * list means no ad (SDKCode.CODE_BLANK_RESPONSE). The fields of an ad are read by each loader.
 *
 * Event report: POST &lt;server&gt;/ads/event with {"appKey", "adUnitId", "adId", "event",
 * "value"}; the answer is not read.
 */
public class BaseAdService {

    /**
     * Result of an ad request, called on the worker thread, so a loader can fetch the ad's files
     * there before it posts to the main thread (runOnMain).
     */
    public interface AdCallback {
        void onAdReceived(JSONObject ad);

        void onAdFailed(int code);
    }

    private static final BaseAdService instance = new BaseAdService();

    private static final int TIMEOUT = 15000;

    private ExecutorService executor = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BaseAdService() {
    }

    public static BaseAdService getInstance() {
        return instance;
    }

    /**
     * Starts the worker thread; later calls do nothing.
     */
    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            Logger2.debug("BaseAdService started, server " + getServerUrl());
        }
    }

    public void execute(Runnable task) {
        start();
        executor.execute(task);
    }

    public void runOnMain(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * The server's base address without a trailing '/', or null when none is set.
     */
    public String getServerUrl() {
        String url = System.getProperty(AdConstants.SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * A link of an ad: one beginning with "/" is made absolute against the server; others are
     * kept as they are.
     */
    public String resolveUrl(String url) {
        if (url != null && url.startsWith("/") && !url.startsWith("//")) {
            String server = getServerUrl();
            if (server != null) {
                return server + url;
            }
        }
        return url;
    }

    /**
     * Asks the server for one ad of a unit. The callback runs on the worker thread.
     */
    public void requestAd(final String adUnitId, final AdType adType, final int width, final int height,
                          final AdCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                JSONObject ad;
                try {
                    ad = fetchAd(adUnitId, adType, width, height);
                } catch (AdRequestException e) {
                    Logger2.error("requestAd " + adUnitId + " failed: " + e.getMessage());
                    callback.onAdFailed(e.code);
                    return;
                }
                callback.onAdReceived(ad);
            }
        });
    }

    /**
     * Reports an event ("show", "click", "skip", "close", "finish", "download", "install") of an
     * ad, in the background.
     */
    public void reportEvent(final String adUnitId, final String adId, final String event, final long value) {
        execute(new Runnable() {
            @Override
            public void run() {
                String server = getServerUrl();
                if (server == null) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject();
                    body.put("appKey", AdManager.getInstance().getAppSecretKey());
                    body.put("adUnitId", adUnitId);
                    body.put("adId", adId);
                    body.put("event", event);
                    body.put("value", value);
                    post(server + AdConstants.EVENT_PATH, body.toString());
                } catch (Exception e) {
                    Logger2.error("reportEvent " + event + " failed: " + e);
                }
            }
        });
    }

    /**
     * Downloads a file of an ad to target, unless it is there already. Blocking: call it on the
     * worker thread. Returns false when the download fails (a partial file is removed).
     */
    public boolean download(String url, File target) {
        if (target.exists() && target.length() > 0) {
            return true;
        }
        String address = resolveUrl(url);
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        HttpURLConnection conn = null;
        File part = new File(target.getPath() + ".part");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.error("download " + address + " HTTP " + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(target);
        } catch (IOException e) {
            Logger2.error("download " + address + " failed: " + e);
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private JSONObject fetchAd(String adUnitId, AdType adType, int width, int height) throws AdRequestException {
        String server = getServerUrl();
        if (server == null) {
            throw new AdRequestException(SDKCode.CODE_HTTP_ERROR,
                    "no ad server: system property " + AdConstants.SERVER_URL_PROPERTY + " is not set");
        }
        String answer;
        try {
            answer = post(server + AdConstants.REQUEST_PATH, buildRequest(adUnitId, adType, width, height).toString());
        } catch (HttpStatusException e) {
            throw new AdRequestException(SDKCode.CODE_HTTP_ERROR, e.getMessage());
        } catch (IOException e) {
            throw new AdRequestException(SDKCode.CODE_BAD_NETWORK, e.toString());
        } catch (JSONException e) {
            throw new AdRequestException(SDKCode.CODE_UNKNOWN_ERROR, e.toString());
        }
        try {
            JSONArray ads = new JSONObject(answer).optJSONArray("ads");
            if (ads == null || ads.length() == 0) {
                throw new AdRequestException(SDKCode.CODE_BLANK_RESPONSE, "no ad");
            }
            return ads.getJSONObject(0);
        } catch (JSONException e) {
            throw new AdRequestException(SDKCode.CODE_UNKNOWN_ERROR, "unreadable answer: " + e);
        }
    }

    private JSONObject buildRequest(String adUnitId, AdType adType, int width, int height) throws JSONException {
        Context context = AdUtils.appContext;
        JSONObject body = new JSONObject();
        AdManager manager = AdManager.getInstance();
        body.put("appKey", manager.getAppSecretKey());
        body.put("mediaId", manager.getMediaId());
        body.put("adspaceId", manager.getAdspaceId());
        body.put("adUnitId", adUnitId);
        body.put("adType", adType.name());
        body.put("width", width);
        body.put("height", height);
        body.put("platform", AdConstants.PLATFORM_CODE);
        body.put("platformType", AdConstants.PLATFORM_TYPE);
        body.put("osVersion", Build.VERSION.RELEASE);
        if (context != null) {
            body.put("packageName", context.getPackageName());
            body.put("network", NetworkUtils.isWifiConnected(context) ? "wifi" : "other");
            if (manager.locationEnabled) {
                Location location = lastLocation(context);
                if (location != null) {
                    body.put("lat", location.getLatitude());
                    body.put("lng", location.getLongitude());
                }
            }
        }
        return body;
    }

    private Location lastLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Logger2.debug("no location permission");
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private String post(String address, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(address + " answered HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }

    private static class AdRequestException extends Exception {
        final int code;

        AdRequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
