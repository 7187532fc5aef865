package com.valrevio.zzm.clickread.cache;

import com.valrevio.base.tool.Logger;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.ClickReadTrackinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches a click-read page's picture and the sounds of its tracks into the book's cache folder
 * while the user reads, so turning to it and playing it needs no waiting. Files are kept by
 * resource id, as in the offline package; what the package or the cache already holds is not
 * fetched again. Runs on the caller's thread (not the main one).
 */
public class PageCacheManager {

    private static final String TAG = "PageCacheManager";
    private static final int TIMEOUT_MS = 15000;

    private static PageCacheManager instance;

    private PageCacheManager() {
    }

    public static synchronized PageCacheManager getInstance() {
        if (instance == null) {
            instance = new PageCacheManager();
        }
        return instance;
    }

    /**
     * True when every file of the page is now on the device, in the package folder or the cache
     * folder; false when one could not be fetched (the others are kept).
     */
    public boolean cachePage(ClickReadPage page, String cachePath, String downloadPath) {
        if (page == null) {
            return false;
        }
        Map<Long, String> files = new LinkedHashMap<Long, String>();
        if (page.getImgResId() != null) {
            files.put(page.getImgResId(), page.getImgUrl());
        }
        if (page.getTracks() != null) {
            for (ClickReadTrackinfo track : page.getTracks()) {
                if (track.getResId() != null && !files.containsKey(track.getResId())) {
                    files.put(track.getResId(), track.getUrl());
                }
            }
        }
        boolean all = true;
        for (Map.Entry<Long, String> file : files.entrySet()) {
            String name = File.separator + file.getKey();
            if (new File(downloadPath + name).exists() || new File(cachePath + name).exists()) {
                continue;
            }
            if (file.getValue() == null || !fetch(file.getValue(), new File(cachePath + name))) {
                all = false;
            }
        }
        return all;
    }

    /**
     * Writes beside the place first and moves the file there once complete, so a broken transfer
     * never leaves a partial file under the resource's name.
     */
    private synchronized boolean fetch(String address, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long length = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
            }
            out.close();
            out = null;
            if (length >= 0 && written < length) {
                return false;
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            Logger.w(TAG, "page file " + address + " not cached: " + e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
            if (temp.exists()) {
                temp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
