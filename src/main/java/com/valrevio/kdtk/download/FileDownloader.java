/*
 * First asks for the file's size and range support with a HEAD request, then pre-sizes the target
 * file. It splits the size into contiguous byte ranges, and each range is written at its own
 * offset by a separate thread with its own connection and file handle. All parts share the exited
 * flag, which is polled per read, a running byte counter for file-wide progress, and the first
 * error reported by any part. The calling thread of run0 joins the part threads and turns the
 * outcome into one error code.
 */
package com.valrevio.kdtk.download;

import com.valrevio.base.tool.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads one url into a file over HTTP, split among threadCount threads (each asking for its
 * byte range) when the server tells the size and takes ranges, else on one thread. The listener
 * hears, on the download threads, the size at the start (0 while unknown, then told again once the
 * file is in), the bytes fetched, and the end with its error (0: complete, ERROR_NETWORK,
 * ERROR_FILE, ERROR_EXIT). exit() stops it.
 */
public class FileDownloader {

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FILE = 2;
    public static final int ERROR_EXIT = 3;

    private static final String TAG = "FileDownloader";
    /**
     * Applied to both connecting and reading, per connection.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;

    /**
     * What a download reports; key is the downloader's key.
     */
    public interface DownloadListener {
        void onStart(long key, int size);

        void onProgress(long key, int size, int total);

        void onComplete(long key, int error);
    }

    private final long key;
    private final String url;
    private final String filePath;
    private final int threadCount;
    /**
     * Volatile because exit is called from another thread while the part threads poll it.
     */
    private volatile boolean exited;
    private DownloadListener listener;

    public FileDownloader(long key, String url, String filePath, int threadCount) {
        this.key = key;
        this.url = url;
        this.filePath = filePath;
        // Zero or a negative count becomes one thread.
        this.threadCount = Math.max(1, threadCount);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the download on its own thread.
     */
    public void download() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the whole download on this thread, then reports exactly one onComplete.
                int error = run0();
                if (listener != null) {
                    listener.onComplete(key, error);
                }
            }
        }, TAG);
        // A daemon thread does not keep the process's JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the download; the listener then hears ERROR_EXIT.
     */
    public void exit() {
        exited = true;
    }

    private int run0() {
        int total;
        boolean ranges;
        try {
            HttpURLConnection head = open(null);
            head.setRequestMethod("HEAD");
            try {
                int code = head.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // -1 when the server gives no length.
                    total = head.getContentLength();
                    // Parallel parts are used only when the server advertises byte ranges.
                    ranges = "bytes".equalsIgnoreCase(head.getHeaderField("Accept-Ranges"));
                } else {
                    // A server that does not answer HEAD is read in one piece, its size unknown.
                    total = -1;
                    ranges = false;
                }
            } finally {
                head.disconnect();
            }
        } catch (IOException e) {
            // Returns before the file is touched.
            Logger.w(TAG, "download of " + url + " failed: " + e.getMessage());
            return ERROR_NETWORK;
        }
        File file = new File(filePath);
        File parent = file.getAbsoluteFile().getParentFile();
        // mkdirs is false when the directory already exists, so isDirectory decides between an
        // existing directory and a failure.
        if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
            return ERROR_FILE;
        }
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(file, "rw");
            // Pre-sizing lets parts seek and write anywhere; an unknown size truncates the file to
            // 0 and lets it grow as written.
            out.setLength(Math.max(total, 0));
        } catch (IOException e) {
            return ERROR_FILE;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
        if (listener != null) {
            // Reports 0 when the size is unknown.
            listener.onStart(key, Math.max(total, 0));
        }
        // One part when the size is unknown or ranges are not offered.
        int parts = total > 0 && ranges ? threadCount : 1;
        final AtomicLong fetched = new AtomicLong();
        final AtomicInteger error = new AtomicInteger(0);
        List<Thread> threads = new ArrayList<Thread>();
        // Ceiling division, so the parts cover every byte.
        long partSize = total > 0 ? (total + parts - 1) / parts : -1;
        if (partSize > 0) {
            // Drops empty trailing parts; for example, total 5 with 4 threads gives partSize 2 and
            // 3 parts (0-1, 2-3, 4-4) rather than a fourth starting past the end.
            parts = (int) ((total + partSize - 1) / partSize);
        }
        for (int i = 0; i < parts; i++) {
            final long from = partSize < 0 ? 0 : i * partSize;
            // Unknown size gives from 0 and to -1, meaning read to the end. For example, total
            // 1000 with 3 threads gives 0-333, 334-667 and 668-999.
            final long to = partSize < 0 ? -1 : Math.min(total, from + partSize) - 1;
            // A final copy of the total, for use inside the part.
            final int size = total;
            Runnable part = new Runnable() {
                @Override
                public void run() {
                    int partError = fetchPart(from, to, fetched, size);
                    if (partError != 0) {
                        // Keeps only the first part's error; later ones are ignored.
                        error.compareAndSet(0, partError);
                    }
                }
            };
            if (parts == 1) {
                // A single part runs on the current thread, so the threads list stays empty.
                part.run();
            } else {
                Thread thread = new Thread(part, TAG + "-" + i);
                thread.start();
                threads.add(thread);
            }
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the thread's owner can still see it.
                Thread.currentThread().interrupt();
                return ERROR_EXIT;
            }
        }
        // Checked after all joins, so a stop wins over any part error.
        if (exited) {
            return ERROR_EXIT;
        }
        if (error.get() == 0 && total <= 0 && listener != null) {
            // The size was not told before: it is told now that the whole file is in.
            listener.onStart(key, (int) fetched.get());
        }
        return error.get();
    }

    /**
     * Writes bytes from..to (to -1: to the end) at their place in the file.
     */
    private int fetchPart(long from, long to, AtomicLong fetched, int total) {
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            // No Range header is sent when the part is the whole known file (from 0, to total-1)
            // or when to is -1.
            connection = open(to >= 0 && (from > 0 || to < total - 1) ? "bytes=" + from + "-" + to : null);
            int code = connection.getResponseCode();
            // Both 200 and 206 are accepted.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return ERROR_NETWORK;
            }
            in = connection.getInputStream();
            // Each part has its own handle on the same file; the parts write disjoint ranges.
            out = new RandomAccessFile(filePath, "rw");
            out.seek(from);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after each read and before writing, so a stop drops that buffer.
                if (exited) {
                    return ERROR_EXIT;
                }
                out.write(buffer, 0, read);
                // Shared across parts, so progress counts the whole file, not just this part.
                long now = fetched.addAndGet(read);
                if (listener != null) {
                    // With an unknown size, the reported total equals the bytes so far.
                    listener.onProgress(key, (int) now, total > 0 ? total : (int) now);
                }
            }
            return 0;
        } catch (IOException e) {
            Logger.w(TAG, "part of " + url + " failed: " + e.getMessage());
            // A message containing ENOSPC (no space left on the device) maps to ERROR_FILE; every
            // other I/O failure maps to ERROR_NETWORK.
            return e.getMessage() != null && e.getMessage().contains("ENOSPC") ? ERROR_FILE : ERROR_NETWORK;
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
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null range sends no Range header.
     */
    private HttpURLConnection open(String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }
}
