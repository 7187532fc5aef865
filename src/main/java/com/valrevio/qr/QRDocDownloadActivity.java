/*
 * Lets the user download a list of document resources and shows each one's download status,
 * filling in the hooks of BaseDownloadActivity, which supplies resources, downloadStatus, adapter
 * and startedCount. loadDownloadStatus must run before any download starts, because it is the only
 * place that assigns downloadManager, and it skips that when the list is empty. Single and batch
 * starts set a resource's status to 2 and ask DownloadManager to create resource identities. The
 * manager hands them to identityCallback, which starts each task with taskListener and fetches any
 * attachment file. taskListener then refreshes the status on the UI thread.
 */
package com.valrevio.qr;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.Util;
import com.valrevio.download.DownloadManager;
import com.valrevio.download.DownloadTaskListener;
import com.valrevio.download.FileFetcher;
import com.valrevio.kdtk.offline.OfflineActivity;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QRDocDownloadActivity extends BaseDownloadActivity {
    private static final String TAG = "QRAudioDownloadDialog";

    /**
     * Task status per resource, keyed by CrashReportHelper.getUniqueKey(sectionId, resId) rather
     * than by the bare resource id.
     */
    private Map<String, Integer> statusMap;
    private DownloadManager downloadManager;

    /**
     * Receives the identities built by createResourceIdentityAndUpdateExtras, from both the single
     * and the batch path, and turns each one into a running download.
     */
    private DownloadManager.DownloadIdentityListener identityCallback = new DownloadManager.DownloadIdentityListener() {
        @Override
        public void onUpdate(List<ResourceIdentityEntity> entityList) {
            for (ResourceIdentityEntity identity : entityList) {
                ResourceTaskEntity taskEntity = identity.getResourceTaskEntity();
                // 设置章节标识
                taskEntity.setSectionId(identity.getSectionId());
                // The section id is copied before the start, so the task is started carrying the
                // identity's section.
                downloadManager.startDownload(taskEntity, taskListener);

                ResourceDTO resourceDTO = identity.getResourceDTO();
                // An attachment is fetched only when the DTO exists and has a non-empty attachment
                // URL, into a file under the audio lrc directory named by buildLrcPath.
                if (null != resourceDTO && !TextUtils.isEmpty(resourceDTO.getAttachment())) {
                    String dstFile = buildLrcPath(resourceDTO.getAttachment());
                    if (!TextUtils.isEmpty(dstFile)) {
                        FileFetcher fetcher = new FileFetcher(resourceDTO.getAttachment(),
                                dstFile);
                        fetcher.start();
                    }
                }

            }
        }
    };

    /**
     * onError and onProgress do nothing, so a failed task leaves the resource at whatever status
     * it already had.
     */
    private DownloadTaskListener taskListener = new DownloadTaskListener() {
        @Override
        public void onError(ResourceTaskEntity resourceTaskEntity, Exception e, int totalRetryCount) {
        }

        @Override
        public void onTaskInitiated(ResourceTaskEntity resourceTaskEntity) {
            // The refresh goes through runOnUiThread, so it runs on the main thread whichever
            // thread the manager calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDownloadState();
                }
            });
        }

        @Override
        public void onExit(final ResourceTaskEntity resourceTaskEntity, boolean successStatus) {
            if (successStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful exit writes 1, the same value loadDownloadStatus gives
                        // tasks stored as STATUS_COMPLETE.
                        downloadStatus.put(resourceTaskEntity.getResId(), 1);
                        updateDownloadState();
                    }
                });
            }
        }

        @Override
        public void onProgress(ResourceTaskEntity resTask, long downloadedSize, long totalSize) {
        }
    };

    /**
     * 跳转打开文档下载列表
     */
    public static void startActivity(Context context, List<ResourceDTO> items) {
        Intent intent = new Intent(context, QRDocDownloadActivity.class);
        // The list goes through BeanManager, and the Intent carries no extras.
        BeanManager.storeParamsToBeanManager(items);
        context.startActivity(intent);
    }

    /**
     * 单个下载任务
     */
    @Override
    protected boolean startDownloadTask(ResourceDTO res) {
        // The status is set before the identity is created, and creation here runs on the calling
        // thread, unlike the batch path.
        downloadStatus.put(res.getId(), 2);

        downloadManager.createResourceIdentityAndUpdateExtras(res, identityCallback);

        return true;
    }

    @Override
    protected int getResourceType() {
        return 3;
    }

    /**
     * 批量下载任务
     */
    @Override
    protected void batchDownload(List<ResourceDTO> both) {
        // Once startedCount reaches the resource count, further batch calls do nothing. Every item
        // in a batch adds one, including already counted ones.
        if (startedCount < resources.size()) {
            for (ResourceDTO res : both) {
                downloadStatus.put(res.getId(), 2);
                startedCount++;
            }
            // Rows are refreshed with the new status before the background identity work begins.
            adapter.notifyDataSetChanged();

            // Identity creation for the whole batch runs in doInBackground, off the main thread.
            new DownloadTask(both).execute();
        }
    }

    /**
     * 查询下载状态
     */
    @Override
    protected void loadDownloadStatus() {
        // With no resources the method returns before downloadManager is assigned.
        if (resources.size() == 0) {
            return;
        }
        downloadManager = DownloadManager.getInstance();
        Long userId = UserManager.getInstance().getUserId();

        List<Long> resIds = new ArrayList<>();
        for (ResourceDTO res : resources) {
            resIds.add(res.getId());
        }

        statusMap = downloadManager.getStatusMap(resIds, userId);

        for (ResourceDTO res : resources) {
            Long resId = res.getId();
            Long sectionId = res.getPcrId();
            // Because the key includes the section id (pcrId), a task stored under another section
            // id is not matched, and the resource falls to 3.
            String key = CrashReportHelper.getUniqueKey(sectionId, resId);
            if (statusMap.containsKey(key)) {
                Integer status = statusMap.get(key);
                // Example: stored STATUS_COMPLETE gives 1, any other stored status gives 2, and a
                // missing key gives 3.
                downloadStatus.put(resId, ResourceTaskEntity.STATUS_COMPLETE.equals(status) ? 1 : 2);
            } else {
                downloadStatus.put(resId, 3);
            }
        }

        updateDownloadState();
    }

    @Override
    protected void openDownloadList() {
        OfflineActivity.startActivity(this);
    }

    @Override
    protected String getTypeName() {
        return "文档";
    }

    private String buildLrcPath(String url) {
        String fileName = Util.getFileFromUrlString(url);
        // The file name taken from the URL is joined to the audio lrc directory with "/".
        String dstFile = AudioPathUtil.getAudioLrcDir() + "/" + fileName;
        return dstFile;
    }

    class DownloadTask extends AsyncTask {
        List<ResourceDTO> tasks;

        public DownloadTask(List<ResourceDTO> tasks) {
            this.tasks = tasks;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            long start = System.currentTimeMillis();

            // The list is handed over whole, and the manager reports results through
            // identityCallback.
            downloadManager.createResourceIdentityAndUpdateExtras(tasks, identityCallback);

            // Logs the batch size and the time spent creating identities.
            Logger.d(TAG, tasks.size() + " doInBackground " + TimeUtil.costTime(start));
            return null;
        }
    }
}
