package com.valrevio.download;

import android.os.Handler;
import android.os.Looper;

import com.valrevio.base.tool.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file over HTTP into dstFile on its own thread. The file is written beside its place
 * (dstFile + ".tmp") and moved there once complete, so dstFile is never half written. A broken
 * transfer is retried, going on from the bytes already fetched where the server allows it. The
 * callback, if any, is called on the main thread.
 */
public class FileFetcher {

    private static final String TAG = "FileFetcher";

    /**
     * How often a failed transfer is tried again before onHttpFailed.
     */
    static final int MAX_RETRIES = 3;
    static final String TEMP_SUFFIX = ".tmp";
    static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;
    /**
     * Progress is reported at most this often.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * What a fetch reports, on the main thread.
     */
    public interface Callback {
        void onHttpSucceeded(URL srcUrl, File dstFile);

        void onHttpProgress(long bytesFetched, long bytesTotal);

        /**
         * The fetch gave up after retried retries; latestException is the last failure.
         */
        void onHttpFailed(IOException latestException, int retried);
    }

    private final String srcUrl;
    private final File dstFile;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Callback callback;
    private volatile boolean stopped;
    private Thread thread;

    public FileFetcher(String srcUrl, String dstFile) {
        this.srcUrl = srcUrl;
        this.dstFile = new File(dstFile);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts fetching; a fetcher runs once, later calls do nothing.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the fetch; what is fetched so far stays in the temporary file, and no callback follows.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    private void fetch() {
        URL url;
        try {
            url = new URL(srcUrl);
            makeParent(dstFile);
        } catch (IOException e) {
            notifyFailed(e, 0);
            return;
        }
        File tempFile = new File(dstFile.getAbsolutePath() + TEMP_SUFFIX);
        IOException latest = null;
        for (int retried = 0; retried <= MAX_RETRIES && !stopped; retried++) {
            try {
                if (transfer(url, tempFile)) {
                    moveInto(tempFile, dstFile);
                    notifySucceeded(url);
                }
                return;
            } catch (IOException e) {
                latest = e;
                Logger.w(TAG, "fetch of " + srcUrl + " failed (" + retried + "): " + e.getMessage());
            }
        }
        if (!stopped) {
            notifyFailed(latest, MAX_RETRIES);
        }
    }

    /**
     * Fetches into tempFile, going on from its length when the server answers a range; true when
     * the whole file is there, false when stopped.
     */
    private boolean transfer(URL url, File tempFile) throws IOException {
        RangeTransfer transfer = new RangeTransfer(PROGRESS_INTERVAL_MS) {
            @Override
            boolean isStopped() {
                return stopped;
            }

            @Override
            void onProgress() {
                notifyProgress(fetched, total);
            }
        };
        if (!transfer.run(url, tempFile)) {
            return false;
        }
        notifyProgress(transfer.fetched, transfer.total >= 0 ? transfer.total : transfer.fetched);
        return true;
    }

    /**
     * One HTTP fetch into a temporary file, going on from the file's length when the server answers
     * a range (206), from the start when it answers the whole file (200). The fetcher and
     * DownloadManager's downloads run through it, each with its own stop and progress.
     */
    abstract static class RangeTransfer {
        private final long progressIntervalMs;
        /**
         * The whole file's length, -1 while the server hasn't said it.
         */
        long total = -1;
        /**
         * The bytes in the temporary file so far.
         */
        long fetched;

        RangeTransfer(long progressIntervalMs) {
            this.progressIntervalMs = progressIntervalMs;
        }

        abstract boolean isStopped();

        /**
         * Called once the server has answered, before the first byte is read.
         */
        void onAnswered() {
        }

        /**
         * Called at most once every progressIntervalMs while bytes come.
         */
        abstract void onProgress();

        /**
         * True when the whole file is in tempFile, false when stopped (fetched is then what it holds).
         */
        boolean run(URL url, File tempFile) throws IOException {
            long have = tempFile.exists() ? tempFile.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                int code = connection.getResponseCode();
                boolean append;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    append = true;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    append = false;
                    have = 0;
                } else {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long length = connection.getContentLength();
                total = length >= 0 ? have + length : -1;
                onAnswered();
                in = connection.getInputStream();
                out = new FileOutputStream(tempFile, append);
                byte[] buffer = new byte[BUFFER_SIZE];
                fetched = have;
                long lastReport = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (isStopped()) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    fetched += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= progressIntervalMs) {
                        lastReport = now;
                        onProgress();
                    }
                }
                out.close();
                out = null;
                if (total >= 0 && fetched < total) {
                    throw new IOException("transfer ended at " + fetched + " of " + total + " bytes");
                }
                return true;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                connection.disconnect();
            }
        }
    }

    /**
     * Makes the folder that file is to be written in.
     */
    public static void makeParent(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot make folder " + parent);
        }
    }

    /**
     * Moves a complete temporary file to its place, in place of what stood there.
     */
    public static void moveInto(File tempFile, File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        if (!tempFile.renameTo(file)) {
            throw new IOException("cannot move " + tempFile + " to " + file);
        }
    }

    private void notifySucceeded(final URL url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback cb = callback;
                if (cb != null) {
                    cb.onHttpSucceeded(url, dstFile);
                }
            }
        });
    }

    private void notifyProgress(final long fetched, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback cb = callback;
                if (cb != null && !stopped) {
                    cb.onHttpProgress(fetched, total);
                }
            }
        });
    }

    private void notifyFailed(final IOException e, final int retried) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback cb = callback;
                if (cb != null) {
                    cb.onHttpFailed(e, retried);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
