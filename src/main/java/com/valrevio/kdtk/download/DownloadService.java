/*
 * Downloads queued tasks in the background, running at most MAX_CONCURRENT_DOWNLOADS
 * FileDownloaders at once and mirroring each task's progress in a system notification. Clients
 * reach it through the DownloadControl interface, which DownloadBinder returns for any descriptor,
 * and they call start, pause and stop; results go to the single DownloadCallback. Every task sits
 * in taskList, and a running task also has an entry in downloaders; changes to both are made while
 * holding the service's monitor. Task state is an integer: 1 paused, 2 waiting, 3 stopped or
 * failed, 4 complete, 6 downloading. Each finished download frees its slot and calls
 * startNextTasks to pick up the next waiting task.
 */
package com.valrevio.kdtk.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valrevio.kdtk.AppIntents;
import com.valrevio.kdtk.util.Md5Util;
import com.valrevio.kdtk.util.NotificationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * {@code DownloadService} 下载服务。
 *
 * @see Service
 */
@Deprecated
public class DownloadService extends Service implements DownloadControl {

    private static final String TAG = "DownloadService";

    public class DownloadBinder extends Binder {

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returns this service for any descriptor, so a bound client in the same process can
            // cast the result to DownloadControl.
            return DownloadService.this;
        }
    }

    // 最大同时下载任务数量
    private final int MAX_CONCURRENT_DOWNLOADS = 5;

    // 每个文件启动的下载线程数量
    private final int threadCount = 1;

    // 与服务进行绑定
    private DownloadBinder binder = new DownloadBinder();

    // 下载任务列表
    private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();

    // 文件下载器列表
    private HashMap<DownloadTask, FileDownloader> downloaders = new HashMap<DownloadTask, FileDownloader>();

    // 系统通知管理器
    private NotificationManager notificationManager;

    // 下载回调
    private DownloadCallback callback;

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 启动或继续下载任务
     *
     * @param task
     *            下载任务
     */
    @Override
    public void start(DownloadTask task) {
        if (!taskList.contains(task)) {
            synchronized (this) {
                taskList.add(task);
            }
        }
        // A task that is already listed is also set back to waiting, and this is how a paused task
        // resumes; startNextTasks picks only tasks in state 2 that have no downloader.
        task.setState(2); // 等待下载
        startNextTasks();
    }

    /**
     * 暂停下载任务
     *
     * @param task
     *            下载任务
     */
    @Override
    public void pause(DownloadTask task) {
        // Exits and forgets the downloader but keeps the task listed in state 1, so a later start
        // can queue it again; nothing here refills the freed slot.
        if (taskList.contains(task)) {
            FileDownloader downloader = downloaders.get(task);
            if (downloader != null) {
                downloader.exit();
                synchronized (this) {
                    downloaders.remove(task);
                }
            }
            task.setState(1); // 暂停
        }
    }

    /**
     * 停止下载任务
     *
     * @param task
     *            下载任务
     */
    @Override
    public void stop(DownloadTask task) {
        // Works like pause, but the task is also dropped from taskList, so it leaves the queue
        // until a later start adds it again.
        if (taskList.contains(task)) {
            FileDownloader downloader = downloaders.get(task);
            if (downloader != null) {
                downloader.exit();
                synchronized (this) {
                    downloaders.remove(task);
                }
            }
            task.setState(3); // 停止
            synchronized (this) {
                taskList.remove(task);
            }
        }
    }

    /**
     * 设置下载回调
     *
     * @param callback
     */
    @Override
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * 启动后续下载任务
     */
    private void startNextTasks() {
        // Runs on a new thread and holds the service monitor for the whole scan, so concurrent
        // calls fill the free slots one after another.
        new Thread() {

            @Override
            public void run() {
                // Each pass starts one waiting task that has no downloader. The loop ends when a
                // pass finds none or the limit of 5 is reached.
                synchronized (DownloadService.this) {
                    while (downloaders.size() < MAX_CONCURRENT_DOWNLOADS) {
                        boolean hasNewTask = false;
                        for (DownloadTask task : taskList) {
                            if (task.getState() == 2
                                    && !downloaders.containsKey(task)) {
                                hasNewTask = true;
                                // The synchronized block in startDownload re-enters the monitor
                                // already held here and adds the downloader entry before
                                // returning, so the next pass sees the task as running and the
                                // slot as taken.
                                startDownload(task);
                                break;
                            }
                        }
                        if (!hasNewTask) {
                            break;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 开始下载
     *
     * @param task
     *            下载任务
     */
    private void startDownload(DownloadTask task) {
        // The first 7 hex digits of the URL's MD5 fit in an int (at most 0xFFFFFFF = 268435455),
        // so Integer.valueOf cannot overflow and the notification id key + 1000 stays positive.
        int key = Integer.valueOf(Md5Util.getMD5(task.getUrl()).substring(0, 7), 16);
        FileDownloader downloader = new FileDownloader(key, task.getUrl(), task.getTempPath(), threadCount);
        synchronized (this) {
            downloaders.put(task, downloader);
            // taskId is the URL-derived key, so each running download keeps its own
            // notification id (key + 1000).
            task.setTaskId(key);
        }
        downloader.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onStart(long key, int size) {
                updateNotification(task);
                task.setState(6); // 下载中
                task.setFileSize(size);
                if (callback != null) {
                    callback.onStarted(task);
                }
            }

            @Override
            public void onProgress(long key, int size, int total) {
                task.setState(6); // 下载中
                task.setCurSize(size);
                // Limits notifications and callbacks to about one per 1% of the total. With a
                // total of 50,000 the step is 500, so after an update at 1,000 a report at 1,400
                // is skipped and one at 1,600 goes through. Totals below 100 give a step of 0, so
                // every increase is reported.
                if (task.getLastUpdate() == 0 || (size - task.getLastUpdate()) > (total / 100) ) {
                    task.setLastUpdate(size);
                    updateNotification(task);
                    if (callback != null) {
                        callback.onProgress(task);
                    }
                }
            }

            @Override
            public void onComplete(long key, int error) {
                File temp = new File(task.getTempPath());
                File newf = new File(task.getSavePath());
                // Success needs all four conditions: no error code, a byte count equal to the size
                // from onStart, an existing temp file and a successful rename to the save path.
                // Anything else is recorded as failure with state 3.
                if (error == 0 && task.getCurSize() == task.getFileSize() && temp.exists() && temp.renameTo(newf)) {
                    task.setState(4); // 完成
                } else {
                    task.setState(3); // 失败
                }
                // The notification and the callback run before the task leaves both collections,
                // so the callback still sees it queued.
                updateNotification(task);
                if (callback != null) {
                    callback.onCompelete(task);
                }
                synchronized (DownloadService.this) {
                    taskList.remove(task);
                    downloaders.remove(task);
                }
                // Refills the slot this download just freed.
                startNextTasks();
            }
        });
        downloader.download();
    }

    /**
     * 更新通知
     *
     * @param task
     *            下载任务
     */
    private void updateNotification(DownloadTask task) {
        Intent intent;
        // A finished task's notification opens the saved file, typed by MIME type when one is set;
        // every other state opens the app's home screen.
        if (task.getState() == 4) { // 下载完成时点击通知为打开文件
            intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("description", task.getDescription());
            if (!TextUtils.isEmpty(task.getMimeType())) {
                intent.setDataAndType(Uri.fromFile(new File(task.getSavePath())), task.getMimeType());
            } else {
                intent.setData(Uri.fromFile(new File(task.getSavePath())));
            }
        } else { // 其他状态时点击通知为打开客户端
            intent = new Intent(AppIntents.getHomeAction(this));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits intent resolution to this app's own package.
        intent.setPackage(getPackageName());
        RemoteViews remoteView = new RemoteViews(getPackageName(), com.valrevio.kdtk.R.layout.notification_download);
        remoteView.setImageViewResource(com.valrevio.kdtk.R.id.iv_icon, com.valrevio.kdtk.R.drawable.app_logo);
        remoteView.setTextViewText(com.valrevio.kdtk.R.id.tv_title, task.getDescription());
        if (task.getState() == 4) { // 任务完成
            remoteView.setViewVisibility(com.valrevio.kdtk.R.id.progress, View.GONE);
            remoteView.setViewVisibility(com.valrevio.kdtk.R.id.tv_msg, View.VISIBLE);
            remoteView.setTextViewText(com.valrevio.kdtk.R.id.tv_msg, "下载完成,点击查看");
        } else if (task.getState() == 3) { // 任务失败
            remoteView.setViewVisibility(com.valrevio.kdtk.R.id.progress, View.GONE);
            remoteView.setViewVisibility(com.valrevio.kdtk.R.id.tv_msg, View.VISIBLE);
            remoteView.setTextViewText(com.valrevio.kdtk.R.id.tv_msg, "下载失败");
        } else {
            remoteView.setViewVisibility(com.valrevio.kdtk.R.id.tv_msg, View.GONE);
            remoteView.setViewVisibility(com.valrevio.kdtk.R.id.progress, View.VISIBLE);
            // Shows curSize out of fileSize, both set by the listener callbacks in startDownload.
            remoteView.setProgressBar(com.valrevio.kdtk.R.id.progress, task.getFileSize(), task.getCurSize(), false);
        }

        Notification n = NotificationUtil.getNotification(this, intent, remoteView, com.valrevio.kdtk.R.drawable.app_logo, task.getDescription());
        // Offset by 1000 from the task id set in startDownload, so each task updates a single
        // notification in place.
        notificationManager.notify(task.getTaskId() + 1000, n);
    }

}
