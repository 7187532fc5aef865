package com.valrevio.kdtk.component.download;

import android.text.TextUtils;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.Logger;
import com.valrevio.download.FileFetcher;
import com.valrevio.kdtk.event.DownloadStateEvent;
import com.valrevio.kdtk.offline.OfflineDownloadItem;
import com.valrevio.kdtk.sqlite.dao.OfflineVideoDAO;
import com.valrevio.kdtk.sqlite.dao.OfflineVideoDAOImpl;
import com.valrevio.kdtk.sqlite.entity.OfflineVideoEntity;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The offline videos' downloads (DownloadService): one "handler" per video url, kept in the
 * offline_video table (OfflineVideoDAO) with its state and progress. At most MAX_RUNNING handlers
 * download at once, the others wait their turn in the order they came; a paused handler waits
 * until it is continued. Files go to the video folder of the app's storage, named after the MD5 of
 * their url, and are fetched over HTTP (FileFetcher), going on from what was fetched before.
 * Callers use it on the main thread; the fetchers report there too.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * States of an offline_video row; STATE_COMPLETE (5) is what OfflineVideoDAO reads as done.
     */
    public static final int STATE_WAIT = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_COMPLETE = 5;

    static final int MAX_RUNNING = 2;
    static final String VIDEO_FOLDER = "video";

    private static DownloadManager instance;

    private final Map<String, FileFetcher> running = new LinkedHashMap<String, FileFetcher>();
    private final Set<String> waiting = new LinkedHashSet<String>();
    private final Set<String> paused = new LinkedHashSet<String>();
    private OfflineVideoDAO dao;
    private DownloadCallback callback;

    protected DownloadManager() {
    }

    public static synchronized DownloadManager getDownloadManager() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private synchronized OfflineVideoDAO dao() {
        if (dao == null) {
            Object bean = BeanManager.getBean(OfflineVideoDAOImpl.class);
            dao = bean instanceof OfflineVideoDAO ? (OfflineVideoDAO) bean : new OfflineVideoDAOImpl();
        }
        return dao;
    }

    /**
     * Who hears the progress and completion of downloads (on the main thread); null: nobody.
     */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * How many handlers download or wait to.
     */
    public synchronized int getDownloadinghandlerCount() {
        return running.size() + waiting.size();
    }

    public synchronized boolean hasHandler(String url) {
        return running.containsKey(url) || waiting.contains(url) || paused.contains(url);
    }

    public synchronized boolean isInPauseHandler(String url) {
        return paused.contains(url);
    }

    /**
     * Stores the video (a url already stored keeps its row) and queues its download; a video whose
     * file is complete is not downloaded again.
     */
    public synchronized void addHandler(OfflineVideoEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
            return;
        }
        String url = entity.getUrl();
        dao().store(entity);
        if (dao().isExistOfflineEntityComplete(url) && getLocalFile(url).isFile()) {
            return;
        }
        if (hasHandler(url)) {
            return;
        }
        waiting.add(url);
        dao().updateState(url, STATE_WAIT);
        schedule();
        notifyChanged();
    }

    public synchronized void pauseHandler(String url) {
        if (url == null) {
            return;
        }
        FileFetcher fetcher = running.remove(url);
        if (fetcher != null) {
            fetcher.stop();
        }
        boolean wasWaiting = waiting.remove(url);
        if (fetcher != null || wasWaiting) {
            paused.add(url);
            dao().updateState(url, STATE_PAUSE);
            schedule();
            notifyChanged();
        }
    }

    public synchronized void continueHandler(String url) {
        if (url != null && paused.remove(url)) {
            waiting.add(url);
            dao().updateState(url, STATE_WAIT);
            schedule();
            notifyChanged();
        }
    }

    public synchronized void pauseAllHandler() {
        List<String> urls = new ArrayList<String>(running.keySet());
        urls.addAll(waiting);
        for (String url : urls) {
            pauseHandler(url);
        }
    }

    /**
     * Continues every paused handler, and every stored video that is not complete and has no
     * handler (left from an earlier run of the app).
     */
    public synchronized void continueAllHandler() {
        List<OfflineDownloadItem> stored = dao().getDownloadingList();
        if (stored != null) {
            for (OfflineDownloadItem item : stored) {
                String url = item.getUrl();
                if (!TextUtils.isEmpty(url) && !hasHandler(url)) {
                    paused.add(url);
                }
            }
        }
        for (String url : new ArrayList<String>(paused)) {
            continueHandler(url);
        }
    }

    /**
     * Stops the video's download and deletes its row and its file.
     */
    public void deleteHandler(String url) {
        if (url != null) {
            deleteHandler(Collections.singletonList(url));
        }
    }

    public synchronized void deleteHandler(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (String url : urls) {
            FileFetcher fetcher = running.remove(url);
            if (fetcher != null) {
                fetcher.stop();
            }
            waiting.remove(url);
            paused.remove(url);
            File file = getLocalFile(url);
            deleteQuietly(file);
            deleteQuietly(new File(file.getAbsolutePath() + ".tmp"));
        }
        dao().deleteBatch(urls);
        schedule();
        notifyChanged();
    }

    /**
     * Where the video of url is kept on the device, e.g. ".../video/3f2a...e1.mp4".
     */
    public File getLocalFile(String url) {
        String name = Md5Util.getMD5(url) + com.valrevio.download.DownloadManager.extensionOf(url);
        return new File(AudioPathUtil.getExternalStorageAndroidDataPath() + File.separator + VIDEO_FOLDER, name);
    }

    /**
     * Starts waiting handlers while fewer than MAX_RUNNING download.
     */
    private synchronized void schedule() {
        while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
            final String url = waiting.iterator().next();
            waiting.remove(url);
            final FileFetcher fetcher = new FileFetcher(url, getLocalFile(url).getAbsolutePath());
            fetcher.setCallback(new FileFetcher.Callback() {
                @Override
                public void onHttpSucceeded(URL srcUrl, File dstFile) {
                    finish(url, fetcher, STATE_COMPLETE, dstFile.length());
                }

                @Override
                public void onHttpProgress(long bytesFetched, long bytesTotal) {
                    onProgress(url, fetcher, bytesFetched, bytesTotal);
                }

                @Override
                public void onHttpFailed(IOException latestException, int retried) {
                    Logger.w(TAG, "download of " + url + " failed: "
                            + (latestException == null ? "" : latestException.getMessage()));
                    finish(url, fetcher, STATE_FAILED, -1);
                }
            });
            running.put(url, fetcher);
            dao().updateState(url, STATE_DOWNLOADING);
            fetcher.start();
        }
    }

    private synchronized void onProgress(String url, FileFetcher fetcher, long fetched, long total) {
        if (running.get(url) != fetcher) {
            return;
        }
        dao().updateProgress(url, fetched, Math.max(total, 0));
        if (callback != null) {
            callback.onLoading(url, total, fetched, 0);
        }
    }

    /**
     * A fetcher ended: complete, or failed (the handler then waits paused to be continued).
     */
    private synchronized void finish(final String url, FileFetcher fetcher, int state, long length) {
        if (running.get(url) != fetcher) {
            return;
        }
        running.remove(url);
        if (state == STATE_COMPLETE) {
            dao().updateProgress(url, length, length);
        } else {
            paused.add(url);
        }
        dao().updateState(url, state);
        schedule();
        notifyChanged();
        if (state == STATE_COMPLETE && callback != null) {
            callback.onSuccess(new OfflineDownloadItem() {
                @Override
                public String getUrl() {
                    return url;
                }
            });
        }
    }

    private void notifyChanged() {
        EventBus.postEvent(new DownloadStateEvent());
    }

    private static void deleteQuietly(File file) {
        if (file.exists() && !file.delete()) {
            Logger.w(TAG, "cannot delete " + file);
        }
    }
}
