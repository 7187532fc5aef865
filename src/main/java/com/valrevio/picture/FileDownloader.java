package com.valrevio.picture;

import android.os.Handler;
import android.os.Looper;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.util.Md5Util;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The images of addresses, fetched once into the app's cache (images/, one file per address) and
 * read from there afterwards. Whoever waits for an address hears, on the main thread, where its
 * file is once it is in.
 */
public class FileDownloader {

    public interface DownloadListener {
        void onComplete(String url, String path);
    }

    private static final FileDownloader INSTANCE = new FileDownloader();

    private final Map<String, List<DownloadListener>> waiting = new ConcurrentHashMap<String, List<DownloadListener>>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    private static File fileOf(String url) {
        return new File(new File(AndroidBase.getBaseContext().getCacheDir(), "images"), Md5Util.getMD5(url));
    }

    /**
     * The file of the address when it is in, else null.
     */
    public String getCachedFile(String url) {
        File file = fileOf(url);
        return file.isFile() ? file.getPath() : null;
    }

    /**
     * The file of the address when it is in; else null, and it is fetched (the listener, when
     * given, hears when it is in).
     */
    public synchronized String getFile(final String url, DownloadListener listener) {
        String cached = getCachedFile(url);
        if (cached != null) {
            return cached;
        }
        List<DownloadListener> listeners = waiting.get(url);
        boolean running = listeners != null;
        if (!running) {
            listeners = new CopyOnWriteArrayList<DownloadListener>();
            waiting.put(url, listeners);
        }
        if (listener != null) {
            listeners.add(listener);
        }
        if (!running) {
            final File file = fileOf(url);
            final File part = new File(file.getPath() + ".part");
            com.valrevio.kdtk.download.FileDownloader download =
                    new com.valrevio.kdtk.download.FileDownloader(0, url, part.getPath(), 1);
            download.setListener(new com.valrevio.kdtk.download.FileDownloader.DownloadListener() {
                @Override
                public void onStart(long key, int size) {
                }

                @Override
                public void onProgress(long key, int size, int total) {
                }

                @Override
                public void onComplete(long key, int error) {
                    final boolean in = error == 0 && part.renameTo(file);
                    final List<DownloadListener> told = waiting.remove(url);
                    if (!in || told == null) {
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener each : told) {
                                each.onComplete(url, file.getPath());
                            }
                        }
                    });
                }
            });
            download.download();
        }
        return null;
    }
}
