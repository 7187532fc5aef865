/*
 * Fetches the AR files of each book through a Task kept per book id. start makes a Task that
 * checks the book's four ready flags in a fixed order and hands the first missing file to a
 * FileDownloader; on success it sets that flag, saves the record and moves on to the next file.
 * The getters read the Task's state and progress, and every change posts a notice to that book's
 * listeners on the main thread. start, stop and the step from one file to the next all run under
 * the downloader's lock, so after a stop no new file is begun.
 */
package com.valrevio.zzm.lib.ar;

import android.os.Handler;
import android.os.Looper;

import com.valrevio.kdtk.download.FileDownloader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches the files of a book's AR content that are not in yet, one after the other, marking each
 * in the book's record as it comes in. A book's state: downloading (3), stopped or failed (2: also
 * before any start), done (1). Listeners of a book hear each change on the main thread.
 */
public class ARBookDownloader {

    public static final int STATE_DONE = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_DOWNLOADING = 3;

    public interface DownloadListener {
        void onDownloadStateChanged(long id);
    }

    /**
     * The number of files fetched, in next's order. getCount reports it once a task exists, so
     * while the map file is fetched getIndex and getCount give 3 of 4.
     */
    private static final int PARTS = 4;

    /**
     * A finished or stopped task stays in the map, so getState then returns that task's own state.
     */
    private final Map<Long, Task> tasks = new ConcurrentHashMap<Long, Task>();
    private final Map<Long, List<DownloadListener>> listeners = new ConcurrentHashMap<Long, List<DownloadListener>>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The book's list is made on first use, and a listener added twice is kept once.
     * CopyOnWriteArrayList lets changed walk the list while listeners are added or removed.
     */
    public void registerListener(long id, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<DownloadListener>();
            listeners.put(id, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterListener(long id, DownloadListener listener) {
        List<DownloadListener> list = listeners.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    public int getState(long id) {
        Task task = tasks.get(id);
        return task == null ? STATE_STOPPED : task.state;
    }

    /** The number (from 1) of the file being fetched. */
    public int getIndex(long id) {
        Task task = tasks.get(id);
        return task == null ? 0 : task.index;
    }

    /** How many files the content has; 0 before a start. */
    public int getCount(long id) {
        return tasks.containsKey(id) ? PARTS : 0;
    }

    public int getCurSize(long id) {
        Task task = tasks.get(id);
        return task == null ? 0 : task.size;
    }

    public int getCurTotal(long id) {
        Task task = tasks.get(id);
        return task == null ? 0 : task.total;
    }

    /**
     * A running task is left alone. Any other case (no task, done, stopped) makes a fresh task,
     * which starts at the first file the record does not mark ready, so files already fetched are
     * not fetched again.
     */
    public synchronized void start(ARBook book) {
        Task task = tasks.get(book.getId());
        if (task != null && task.state == STATE_DOWNLOADING) {
            return;
        }
        task = new Task(book);
        tasks.put(book.getId(), task);
        task.next();
    }

    public synchronized void stop(long id) {
        Task task = tasks.get(id);
        if (task != null && task.state == STATE_DOWNLOADING) {
            // The state is set before the FileDownloader is exited, so a late onComplete from it
            // finds the task stopped and is ignored.
            task.state = STATE_STOPPED;
            if (task.current != null) {
                task.current.exit();
            }
            changed(id);
        }
    }

    private void changed(final long id) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The list is looked up when the runnable runs, not when the change happens;
                // listeners get only the id and read the rest through the getters.
                List<DownloadListener> list = listeners.get(id);
                if (list != null) {
                    for (DownloadListener listener : list) {
                        listener.onDownloadStateChanged(id);
                    }
                }
            }
        });
    }

    private class Task implements FileDownloader.DownloadListener {
        final ARBook book;
        volatile int state = STATE_DOWNLOADING;
        volatile int index;
        volatile int size;
        volatile int total;
        FileDownloader current;

        Task(ARBook book) {
            this.book = book;
        }

        /** Fetches the next file not in yet, or ends. */
        void next() {
            String url;
            String path;
            // The first false flag wins. With xml and data in, for example, index becomes 3 and
            // the map file is fetched; with all four in, the task ends as done.
            if (!book.isArXmlReady()) {
                index = 1;
                url = book.getArXmlUrl();
                path = book.getArXmlPath();
            } else if (!book.isArDataReady()) {
                index = 2;
                url = book.getArDataUrl();
                path = book.getArDataPath();
            } else if (!book.isArMapReady()) {
                index = 3;
                url = book.getArMapUrl();
                path = book.getArMapPath();
            } else if (!book.isArResReady()) {
                index = 4;
                url = book.getArResUrl();
                path = book.getArResPath();
            } else {
                state = STATE_DONE;
                changed(book.getId());
                return;
            }
            // Progress starts again from zero for each file.
            size = 0;
            total = 0;
            if (url == null) {
                state = STATE_STOPPED;
                changed(book.getId());
                return;
            }
            current = new FileDownloader(book.getId(), url, path, 1);
            current.setListener(this);
            // The notice goes out before the download starts, so listeners already see the new
            // index.
            changed(book.getId());
            current.download();
        }

        @Override
        public void onStart(long key, int size) {
            total = size;
        }

        @Override
        public void onProgress(long key, int size, int total) {
            this.size = size;
            this.total = total;
        }

        @Override
        public void onComplete(long key, int error) {
            // Completions that arrive after a stop are dropped.
            if (state != STATE_DOWNLOADING) {
                return;
            }
            // On an error the file's flag stays false, so the next start fetches that file again.
            if (error != 0) {
                state = STATE_STOPPED;
                changed(book.getId());
                return;
            }
            switch (index) {
                case 1:
                    book.setArXmlReady(true);
                    break;
                case 2:
                    book.setArDataReady(true);
                    break;
                case 3:
                    book.setArMapReady(true);
                    break;
                default:
                    book.setArResReady(true);
                    break;
            }
            // The record is saved after each file, so a record read back later resumes from this
            // file.
            book.saveToFile(ARBookDownloader.class);
            // The state is checked again under the lock because stop may have run during the save,
            // and in that case next must not begin another file.
            synchronized (ARBookDownloader.this) {
                if (state == STATE_DOWNLOADING) {
                    next();
                }
            }
        }
    }
}
