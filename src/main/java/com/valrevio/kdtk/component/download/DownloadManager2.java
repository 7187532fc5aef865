/*
 * Keeps one downloader per folder string and runs each requested url on its own thread. download()
 * reports a finished file at once; otherwise it claims the url in the running set and starts
 * fetch(). fetch() resumes the .tmp file with a Range request, streams the body to disk, renames
 * the file to its finished name and then reports. Progress and success reach the callback through
 * posts to the main looper. A failed download is only logged, and its .tmp file stays for the next
 * call.
 */
package com.valrevio.kdtk.component.download;

import android.os.Handler;
import android.os.Looper;

import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.Util;
import com.valrevio.kdtk.offline.OfflineDownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads files by url into one folder, one manager per folder (getDownloadManager). A file is
 * named after the url's last path segment and carries the suffix ".tmp" until it is complete (as
 * LocalFileCache reads it); a partial file is continued where it stopped when the server allows.
 * Each download runs on its own thread; the callback hears progress and completion on the main
 * thread.
 */
public class DownloadManager2 {

    private static final String TAG = "DownloadManager2";
    static final String UNFINISHED_SUFFIX = ".tmp";
    /**
     * fetch() reports progress at most once per this many milliseconds of reading.
     */
    private static final long PROGRESS_INTERVAL_MS = 300;

    /**
     * Shared by all callers and guarded by getDownloadManager's class lock. It is keyed by the
     * folder string as passed, so two spellings of one folder give two managers.
     */
    private static final Map<String, DownloadManager2> managers = new HashMap<String, DownloadManager2>();

    private final File dir;
    /**
     * Urls whose thread is under way. Every access locks on the set itself, since download() and
     * the worker threads both touch it.
     */
    private final Set<String> running = new HashSet<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when each post runs on the main thread, not when it was posted, so the callback set at
     * that moment is the one that hears it.
     */
    private volatile DownloadCallback callback;

    private DownloadManager2(File dir) {
        this.dir = dir;
    }

    public static synchronized DownloadManager2 getDownloadManager(String dir) {
        DownloadManager2 manager = managers.get(dir);
        if (manager == null) {
            manager = new DownloadManager2(new File(dir));
            managers.put(dir, manager);
        }
        return manager;
    }

    /**
     * Who hears the downloads; null: nobody.
     */
    public void setDownLoadCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public File getCompleteFile(String url) {
        return new File(dir, Util.getFileFromUrlString(url));
    }

    /**
     * Starts downloading url unless it is complete or already downloading.
     */
    public void download(final String url) {
        if (url == null) {
            return;
        }
        final File complete = getCompleteFile(url);
        // A non-empty finished file counts as done: success is posted at once and no thread
        // starts.
        if (complete.isFile() && complete.length() > 0) {
            notifySuccess(url);
            return;
        }
        synchronized (running) {
            // add() is false when the url is already running, so a second call during a download
            // starts nothing and posts nothing.
            if (!running.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, complete);
                } catch (IOException e) {
                    Logger.e(TAG, "download failed: " + url, e);
                } finally {
                    // Released in finally, so that after a failure a later download() call can try
                    // again.
                    synchronized (running) {
                        running.remove(url);
                    }
                }
            }
        }, TAG).start();
    }

    public boolean isDownloading(String url) {
        synchronized (running) {
            return running.contains(url);
        }
    }

    private void fetch(String url, File complete) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File part = new File(complete.getAbsolutePath() + UNFINISHED_SUFFIX);
        // Bytes already on disk from an earlier attempt; 0 when there is no partial file.
        long have = part.isFile() ? part.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (have > 0) {
            // Asks for the rest of the file, e.g. "bytes=1000-" after 1000 bytes.
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        // Only 206 means the server honoured the range. On 200 the whole file comes again, so have
        // goes back to 0 and the partial file is overwritten.
        boolean append = code == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            have = 0;
        }
        long length = connection.getContentLength();
        // Full size of the file: e.g. 1000 bytes kept plus a 206 body of 4000 gives 5000. It is -1
        // when the server sends no length.
        long total = length < 0 ? -1 : have + length;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(part, append);
        long current = have;
        long started = System.currentTimeMillis();
        // Starting at 0 makes the first read report at once.
        long lastReport = 0;
        try {
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    long elapsed = Math.max(1, now - started);
                    // Speed is bytes of this session per second: 48000 bytes in 300 ms gives
                    // 160000.
                    notifyLoading(url, total, current, (current - have) * 1000 / elapsed);
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        // With a known size, a stream that ends early keeps the .tmp file and skips the rename, so
        // the next call resumes from there.
        if (total > 0 && current < total) {
            throw new IOException("download of " + url + " ended at " + current + " of " + total);
        }
        if (!part.renameTo(complete)) {
            throw new IOException("cannot rename " + part);
        }
        // A last report with total equal to current, sent before success.
        notifyLoading(url, current, current, 0);
        notifySuccess(url);
    }

    private void notifyLoading(final String url, final long total, final long current, final long speed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCallback c = callback;
                if (c != null) {
                    c.onLoading(url, total, current, speed);
                }
            }
        });
    }

    private void notifySuccess(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadCallback c = callback;
                if (c != null) {
                    c.onSuccess(new OfflineDownloadItem() {
                        @Override
                        public String getUrl() {
                            return url;
                        }
                    });
                }
            }
        });
    }
}
