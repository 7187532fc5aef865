package com.valrevio.zzm.clickread.download;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.download.ITaskManager;
import com.valrevio.kdtk.ormlite.ClickReadBookDownload;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.zzm.clickread.event.DownloadResultEvent;
import com.valrevio.zzm.clickread.event.DownloadStateEvent;
import com.valrevio.zzm.clickread.event.StopDownloadEvent;
import com.valrevio.zzm.clickread.model.DownloadResource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The downloads of click-read books' offline packages, one task per book, run one book at a time.
 * The click-read screen hears of them through events: DownloadResultEvent when a download is asked
 * for, DownloadStateEvent when it ends, StopDownloadEvent when WiFi is lost on the way. Progress
 * and success are kept in the book's ClickReadBookDownload record (its id is the book id), with the
 * ids of the users who downloaded it in userIdsStr, separated by commas.
 */
public class DownloadTaskManager implements ITaskManager {

    private static final String TAG = "DownloadTaskManager";

    private static DownloadTaskManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<Long, DownloadTask> tasks = new HashMap<Long, DownloadTask>();
    private DefaultOrmliteDbHelper dbHelper;

    protected DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * The task of the book, running, stopped or ended; null when none was added in this run.
     */
    public synchronized DownloadTask getTask(Long bookId) {
        return tasks.get(bookId);
    }

    /**
     * Downloads the files of the book's offline package for the user; upgrade fetches them again
     * even where they are already there. A book whose download is running only gets its
     * DownloadResultEvent again. Without a network the DownloadResultEvent reports failure.
     */
    public void addTask(Long bookId, Long userId, boolean upgrade, List<DownloadResource> resources) {
        DownloadTask task;
        synchronized (this) {
            DownloadTask running = tasks.get(bookId);
            if (running != null && !running.isStopped() && running.getCurProgress() < 1f && isQueued(running)) {
                EventBus.postEvent(new DownloadResultEvent(bookId, true, running.getCurProgress()));
                return;
            }
            if (!NetworkUtil.isNetworkConnected()) {
                EventBus.postEvent(new DownloadResultEvent(bookId, false, 0f));
                return;
            }
            float startProgress = upgrade ? 0f : storedProgress(bookId);
            task = new DownloadTask(bookId, userId, upgrade, resources, startProgress, taskListener);
            tasks.put(bookId, task);
            queued.add(task);
        }
        EventBus.postEvent(new DownloadResultEvent(bookId, true, task.getCurProgress()));
        executor.execute(task);
    }

    /**
     * Stops the book's download; the files done so far stay, and its progress is kept.
     */
    @Override
    public synchronized void stopTask(Long bookId) {
        DownloadTask task = tasks.get(bookId);
        if (task != null) {
            task.stop();
        }
    }

    /**
     * Tasks handed to the executor that have not finished yet.
     */
    private final Set<DownloadTask> queued = new LinkedHashSet<DownloadTask>();

    private boolean isQueued(DownloadTask task) {
        return queued.contains(task);
    }

    private final DownloadTask.Listener taskListener = new DownloadTask.Listener() {
        @Override
        public void onProgress(DownloadTask task) {
            storeProgress(task, false);
        }

        @Override
        public void onFinished(DownloadTask task, DownloadTask.Result result) {
            synchronized (DownloadTaskManager.this) {
                queued.remove(task);
            }
            Logger.d(TAG, "book " + task.getBookId() + " download ended: " + result);
            switch (result) {
                case SUCCESS:
                    storeProgress(task, true);
                    EventBus.postEvent(new DownloadStateEvent(task.getBookId(), DownloadStateEvent.STATE_DOWNLOAD_SUCCESS));
                    break;
                case STOPPED:
                    break;
                case WIFI_LOST:
                    task.stop();
                    EventBus.postEvent(new StopDownloadEvent());
                    break;
                case NO_SPACE:
                    EventBus.postEvent(new DownloadStateEvent(task.getBookId(), DownloadStateEvent.STATE_NO_SPACE));
                    break;
                case NETWORK_ERROR:
                    EventBus.postEvent(new DownloadStateEvent(task.getBookId(), DownloadStateEvent.STATE_NETWORK_ERROR));
                    break;
                default:
                    EventBus.postEvent(new DownloadStateEvent(task.getBookId(), DownloadStateEvent.STATE_DOWNLOAD_FAIL));
                    break;
            }
        }
    };

    private float storedProgress(Long bookId) {
        try {
            ClickReadBookDownload record = dao().queryForId(bookId);
            if (record != null && record.getDownloadProgress() != null) {
                return record.getDownloadProgress();
            }
        } catch (SQLException e) {
            Logger.e(TAG, "download record of book " + bookId + " not read", e);
        }
        return 0f;
    }

    /**
     * Keeps the task's progress, and on success marks the book downloaded for the task's user.
     */
    private synchronized void storeProgress(DownloadTask task, boolean success) {
        try {
            Dao<ClickReadBookDownload, Long> dao = dao();
            ClickReadBookDownload record = dao.queryForId(task.getBookId());
            if (record == null) {
                record = new ClickReadBookDownload();
                record.setId(task.getBookId());
                record.setBookId(task.getBookId());
            }
            record.setDownloadProgress(success ? 1f : task.getCurProgress());
            if (success) {
                record.setIsDownloadSuccess(1);
                record.setUpdateResourceLength(0L);
                if (task.getUserId() != null) {
                    Set<String> userIds = new LinkedHashSet<String>();
                    if (record.getUserIdsStr() != null && record.getUserIdsStr().length() > 0) {
                        userIds.addAll(Arrays.asList(record.getUserIdsStr().split(",")));
                    }
                    userIds.add(String.valueOf(task.getUserId()));
                    StringBuilder joined = new StringBuilder();
                    for (String id : userIds) {
                        if (joined.length() > 0) {
                            joined.append(',');
                        }
                        joined.append(id);
                    }
                    record.setUserIdsStr(joined.toString());
                }
            }
            dao.createOrUpdate(record);
        } catch (SQLException e) {
            Logger.e(TAG, "download record of book " + task.getBookId() + " not stored", e);
        }
    }

    /**
     * The database helper is taken once from OpenHelperManager and kept for the life of the
     * process, as this manager is.
     */
    private synchronized Dao<ClickReadBookDownload, Long> dao() throws SQLException {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(), DefaultOrmliteDbHelper.class);
        }
        return dbHelper.getClickReadBookOfflineExtraDao();
    }
}
