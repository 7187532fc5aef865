/*
 * Downloads a book's offline-package files in list order on whatever thread runs it, and reports
 * through its Listener. run calls download, which checks the stop flag and the WiFi state before
 * each file, fetches the file, then sets curProgress to the share of files done and calls
 * onProgress. The first file that fails ends the whole task, and the exception message and the
 * network state choose the Result passed once to onFinished. stop only sets a volatile flag, which
 * is read between files and between buffer reads, so any thread may call it at any time.
 */
package com.valrevio.zzm.clickread.download;

import com.valrevio.base.tool.Logger;
import com.valrevio.download.FileFetcher;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.zzm.clickread.model.DownloadResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The download of a click-read book's offline package: its files one after the other. A file that
 * is already there is kept unless the package is being upgraded, so a stopped download goes on
 * with the files still missing. Each file is written beside its place (TEMP_SUFFIX) and moved
 * there once complete.
 */
public class DownloadTask implements Runnable {

    private static final String TAG = "ClickReadDownloadTask";

    static final String TEMP_SUFFIX = ".tmp";
    static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * How a task ended.
     */
    public enum Result {
        SUCCESS, STOPPED, NO_SPACE, NETWORK_ERROR, WIFI_LOST, FAILED
    }

    /**
     * Told of the task's progress and end, on the task's thread.
     */
    interface Listener {
        void onProgress(DownloadTask task);

        void onFinished(DownloadTask task, Result result);
    }

    private final Long bookId;
    private final Long userId;
    private final boolean upgrade;
    private final List<DownloadResource> resources;
    private final Listener listener;
    /**
     * Both fields are written on the task's thread and read from others, hence volatile;
     * curProgress keeps the constructor's start value until the first file finishes.
     */
    private volatile boolean stopped;
    private volatile float curProgress;

    DownloadTask(Long bookId, Long userId, boolean upgrade, List<DownloadResource> resources, float startProgress,
            Listener listener) {
        this.bookId = bookId;
        this.userId = userId;
        this.upgrade = upgrade;
        // The task loops over its own copy, so later changes to the caller's list do not shift it;
        // a null list becomes empty, and the task then ends at once with SUCCESS.
        this.resources = resources == null ? new ArrayList<DownloadResource>() : new ArrayList<DownloadResource>(resources);
        this.curProgress = startProgress;
        this.listener = listener;
    }

    public Long getBookId() {
        return bookId;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * The part of the package's files done, from 0 to 1.
     */
    public float getCurProgress() {
        return curProgress;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Stops after the piece being written; the files done so far stay.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        Result result = download();
        listener.onFinished(this, result);
    }

    private Result download() {
        int total = resources.size();
        if (total == 0) {
            curProgress = 1f;
            return Result.SUCCESS;
        }
        // WiFi only has to stay up if the task began on it; a task started on mobile data never
        // ends with WIFI_LOST.
        boolean startedOnWifi = NetworkUtil.isWifiConnected();
        for (int i = 0; i < total; i++) {
            if (stopped) {
                return Result.STOPPED;
            }
            if (startedOnWifi && !NetworkUtil.isWifiConnected()) {
                return Result.WIFI_LOST;
            }
            DownloadResource resource = resources.get(i);
            try {
                fetch(resource);
            } catch (IOException e) {
                Logger.w(TAG, "book " + bookId + ": " + resource.getUrl() + " failed: " + e.getMessage());
                // A stop during a transfer arrives as the IOException thrown in fetch, so the flag
                // is checked before the message is looked at.
                if (stopped) {
                    return Result.STOPPED;
                }
                String message = e.getMessage();
                // A full storage is known only from the message text: one holding ENOSPC, or no
                // space in any case, gives NO_SPACE; otherwise the network state decides between
                // FAILED and NETWORK_ERROR.
                if (message != null && (message.contains("ENOSPC") || message.toLowerCase().contains("no space"))) {
                    return Result.NO_SPACE;
                }
                return NetworkUtil.isNetworkConnected() ? Result.FAILED : Result.NETWORK_ERROR;
            }
            // Progress counts files, not bytes: with 4 files, finishing the second gives 2 / 4 =
            // 0.5 whatever their sizes, and skipped files count as done.
            curProgress = (i + 1) / (float) total;
            listener.onProgress(this);
        }
        return stopped ? Result.STOPPED : Result.SUCCESS;
    }

    private void fetch(DownloadResource resource) throws IOException {
        if (resource.getUrl() == null || resource.getPath() == null) {
            throw new IOException("file without address or place");
        }
        File file = new File(resource.getPath());
        // Without upgrade a non-empty file at the place is taken as complete and kept, while an
        // empty one is fetched again; this lets a restarted task pass quickly over earlier files.
        if (!upgrade && file.exists() && file.length() > 0) {
            return;
        }
        FileFetcher.makeParent(file);
        File temp = new File(resource.getPath() + TEMP_SUFFIX);
        HttpURLConnection connection = (HttpURLConnection) new URL(resource.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the server sends no length, and the completeness
            // check below is then skipped.
            long length = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[BUFFER_SIZE];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked once per buffer, so a stop takes effect within one read of up to
                // BUFFER_SIZE bytes and the task ends as STOPPED.
                if (stopped) {
                    throw new IOException("stopped");
                }
                out.write(buffer, 0, read);
                written += read;
            }
            // Nulled after closing so the finally block can tell an exception during writing, the
            // only case in which it removes the temp file.
            out.close();
            out = null;
            if (length >= 0 && written < length) {
                throw new IOException("transfer ended at " + written + " of " + length + " bytes");
            }
            // Reached only after HTTP 200 and at least the announced number of bytes.
            FileFetcher.moveInto(temp, file);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
                temp.delete();
            }
            connection.disconnect();
        }
    }
}
