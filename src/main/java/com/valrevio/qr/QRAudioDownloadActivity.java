/*
 * Audio downloads built on BaseDownloadActivity: each resource id maps to a status code in
 * downloadStatus. The codes are 1 for complete, 2 for a task that exists but is not complete, and
 * 3 for no task. loadDownloadStatus sets the first codes from the stored task states. Single and
 * batch starts mark resources 2 and ask DownloadManager to create resource identities;
 * identityListener then starts each task and fetches any attachment as a lyrics file. Completion
 * callbacks switch a resource to 1 on the UI thread and call updateDownloadState.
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

/**
 * 音频下载
 */
public class QRAudioDownloadActivity extends BaseDownloadActivity {
    private static final String TAG = "QRAudioDownloadDialog";
    private Map<String, Integer> statusMap;

    private DownloadManager downloadManager;


    public static void startActivity(Context context, List<ResourceDTO> list, Long curResourceItem) {
        Intent intent = new Intent(context, QRAudioDownloadActivity.class);
        // The list is passed through BeanManager, not the intent; the current resource id is added
        // only when it is non-null.
        BeanManager.storeParamsToBeanManager(list);
        if (curResourceItem != null) {
            intent.putExtra("cur_resource", curResourceItem);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getResourceType() {
        return 3;
    }

    @Override
    protected void loadDownloadStatus() {
        // With no resources this returns before downloadManager is assigned. startDownloadTask,
        // DownloadTask and identityListener all read that field, so this method must first have
        // run on a non-empty list.
        if (resources.size() == 0) {
            return;
        }

        downloadManager = DownloadManager.getInstance();

        Long userId = UserManager.getInstance().getUserId();
        List<Long> resIdList = new ArrayList<>();
        for (ResourceDTO each : resources) {
            resIdList.add(each.getId());
        }
        statusMap = downloadManager.getStatusMap(resIdList, userId);

        for (ResourceDTO each : resources) {
            Long resId = each.getId();
            Long sectionId = each.getPcrId();
            String uniqueKey = CrashReportHelper.getUniqueKey(sectionId, resId);
            // Keys combine the resource's PcrId and its id, so the same resource filed under
            // another section counts as absent and gets 3.
            if (statusMap.containsKey(uniqueKey)) {
                Integer status = statusMap.get(uniqueKey);
                downloadStatus.put(resId,  ResourceTaskEntity.STATUS_COMPLETE.equals(status)? 1: 2);
            } else {
                downloadStatus.put(resId, 3);
            }
        }

        updateDownloadState();
    }

    @Override
    protected boolean startDownloadTask(ResourceDTO res) {
        // Marked 2 before the task exists, so the row shows as started at once.
        downloadStatus.put(res.getId(), 2);

        downloadManager.createResourceIdentityAndUpdateExtras(res, identityListener);

        return true;
    }


    /**
     * Creates identities for a whole batch off the UI thread, then logs the batch size and the
     * time taken.
     */
    class DownloadTask extends AsyncTask<Void, Void, Void> {
        List<ResourceDTO> tasks;

        public DownloadTask(List<ResourceDTO> tasks) {
            this.tasks = tasks;
        }

        @Override
        protected Void doInBackground(Void... params) {
            long time = System.currentTimeMillis();

            QRAudioDownloadActivity.this.downloadManager.createResourceIdentityAndUpdateExtras(tasks, identityListener);

            Logger.d(TAG, tasks.size() + " doInBackground " + TimeUtil.costTime(time));
            return null;
        }
    }

    @Override
    protected void batchDownload(final List<ResourceDTO> tasks) {
        // startedCount adds up across calls, and once it reaches the resource count later batches
        // are ignored. With 5 resources and 5 started, nothing happens.
        if (startedCount >= resources.size()) {
            return;
        }

        for (ResourceDTO each : tasks) {
            downloadStatus.put(each.getId(), 2);
            startedCount++;
        }
        // Rows are redrawn with the new codes before the background work begins.
        adapter.notifyDataSetChanged();

        new DownloadTask(tasks).execute();
    }

    @Override
    protected void openDownloadList() {
        OfflineActivity.startActivity(this);
    }

    @Override
    protected String getTypeName() {
        return "音频";
    }

    private DownloadManager.DownloadIdentityListener identityListener = new DownloadManager.DownloadIdentityListener() {
        @Override
        public void onUpdate(List<ResourceIdentityEntity> entityList) {
            for (ResourceIdentityEntity identity : entityList) {
                ResourceTaskEntity taskEntity = identity.getResourceTaskEntity();
                // The section id is copied from the identity onto the task before the task starts.
                taskEntity.setSectionId(identity.getSectionId());
                downloadManager.startDownload(taskEntity, taskListener);


                ResourceDTO resourceDTO = identity.getResourceDTO();
                if (resourceDTO != null) {
                    // A non-empty attachment URL is fetched separately into the lyrics directory,
                    // at the path getLrcFilePath builds.
                    if (!TextUtils.isEmpty(resourceDTO.getAttachment())) {
                        String dstFile = getLrcFilePath(resourceDTO.getAttachment());
                        if (!TextUtils.isEmpty(dstFile)) {
                            FileFetcher fetcher = new FileFetcher(resourceDTO.getAttachment(), dstFile);
                            fetcher.start();
                        }

                    }
                }

            }
        }

    };

    private DownloadTaskListener taskListener = new DownloadTaskListener() {
        @Override
        public void onTaskInitiated(final ResourceTaskEntity resourceTaskEntity) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDownloadState();
                }
            });

        }

        @Override
        public void onProgress(ResourceTaskEntity resourceTaskEntity, long downloadedSize, long totalSize) {

        }

        @Override
        public void onError(ResourceTaskEntity resourceTaskEntity, Exception e, int reason) {

        }

        @Override
        public void onExit(final ResourceTaskEntity resourceTaskEntity, boolean completed) {
            // Only a completed exit changes the code; an exit without completion leaves the
            // resource at 2.
            if (completed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadStatus.put(resourceTaskEntity.getResId(), 1);
                        updateDownloadState();
                    }
                });
            }
        }
    };

    // Local path of the lyrics file for the given attachment URL
    private String getLrcFilePath(String lrcUrl) {
        String filename = Util.getFileFromUrlString(lrcUrl);

        return AudioPathUtil.getAudioLrcDir() + "/" + filename;
    }
}
