/*
 * Batch download screen for a list of resources, labelled as videos, built on
 * BaseDownloadActivity. startActivity hands the list over through BeanManager, with the current
 * resource id as an extra. loadDownloadStatus then fills downloadStatus per resource id: 1 for a
 * completed stored task, 2 for a stored but unfinished one, 3 for none. Starting a download marks
 * the resource 2 and asks DownloadManager to create resource identities. identityListener starts a
 * task for each identity, and taskListener refreshes the list on the UI thread when a task starts
 * and marks it 1 when it ends successfully.
 */
package com.valrevio.qr;

import android.content.Context;
import android.content.Intent;

import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.Logger;
import com.valrevio.download.DownloadManager;
import com.valrevio.download.DownloadTaskListener;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.offline.OfflineActivity;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 该页面仅对二维码下的视频资源进行批量下载处理
 */
public class QRVideoDownloadActivity extends BaseDownloadActivity {

    public static final String DIALOG_TAG = "QRVideoDownloadDialog";
    private Map<String, Integer> downloadStatusMap;
    private DownloadManager downloader;

    /**
     * The list travels through BeanManager rather than the intent; a null curResourceItem adds no
     * extra, and initData then reads 0.
     */
    public static void startActivity(Context context, List<ResourceDTO> list, Long curResourceItem) {
        Intent intent = new Intent(context, QRVideoDownloadActivity.class);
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
    protected void initData() {
        // Set before super.initData, so the value is already in place while the base class
        // initialises.
        curResourceId = getIntent().getLongExtra("cur_resource", 0);
        super.initData();
    }

    /**
     * 获得批量资源下载状态
     */
    @Override
    protected void loadDownloadStatus() {
        // An empty list returns before the downloader is fetched or any status is set.
        if (resources.size() == 0) {
            return;
        }

        downloader = DownloadManager.getInstance();
        Long userId = UserManager.getInstance().getUserId();
        List<Long> resIdList = new ArrayList<>();
        for (ResourceDTO each : resources) {
            resIdList.add(each.getId());
        }
        downloadStatusMap = downloader.getStatusMap(resIdList, userId);
        for (ResourceDTO each : resources) {
            Long resId = each.getId();
            Long sectionId = each.getPcrId();
            // Status is looked up by section id and resource id together, so the same resource
            // stored under another section counts as missing and gets 3.
            String uniqueKey = CrashReportHelper.getUniqueKey(sectionId, resId);
            if (downloadStatusMap.containsKey(uniqueKey)) {
                Integer status = downloadStatusMap.get(uniqueKey);
                // A stored status equal to STATUS_COMPLETE gives 1; any other stored value,
                // including null, gives 2.
                downloadStatus.put(resId, (ResourceTaskEntity.STATUS_COMPLETE.equals(status) ? 1 : 2));
            } else {
                downloadStatus.put(resId, 3);
            }
        }
        updateDownloadState();
    }

    @Override
    protected boolean startDownloadTask(ResourceDTO res) {
        // Marked as downloading before the asynchronous identity step; the task itself starts
        // later in identityListener.
        downloadStatus.put(res.getId(), 2);
        downloader.createResourceIdentityAndUpdateExtras(res, identityListener);
        return true;
    }

    @Override
    protected void batchDownload(List<ResourceDTO> tasks) {
        // startedCount grows by every task passed. With 10 resources, a batch of 4 and then one of
        // 6 bring it to 10, and a further call does nothing while it stays there.
        if (startedCount < resources.size()) {
            for (ResourceDTO each : tasks) {
                downloadStatus.put(each.getId(), 2);
                Logger.d(DIALOG_TAG, each.getTitle());
                startedCount++;
            }
            long time = System.currentTimeMillis();
            downloader.createResourceIdentityAndUpdateExtras(tasks, identityListener);
            Logger.d(DIALOG_TAG, startedCount + " " + TimeUtil.costTime(time));
            adapter.notifyDataSetChanged();
        }
    }

    private DownloadManager.DownloadIdentityListener identityListener = new DownloadManager.DownloadIdentityListener() {

        @Override
        public void onUpdate(List<ResourceIdentityEntity> entityList) {
            // Each identity's section id is copied onto its task before that task starts.
            for (ResourceIdentityEntity identity : entityList) {
                Logger.d(DIALOG_TAG, " startDownload " + identity.getResName());
                ResourceTaskEntity taskEntity = identity.getResourceTaskEntity();
                taskEntity.setSectionId(identity.getSectionId()); //NOTE 这里需要单独更新SectionId;
                downloader.startDownload(taskEntity, taskListener);
            }
        }
    };

    private DownloadTaskListener taskListener = new DownloadTaskListener() {

        @Override
        public void onTaskInitiated(final ResourceTaskEntity resourceTaskEntity) {
            // The refresh is posted to the UI thread rather than run in the listener's own call.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateDownloadState();//初始化任务成功后刷新列表
                }
            });
        }

        @Override
        public void onProgress(ResourceTaskEntity resourceTaskEntity, long curLength, long totalLength) {
        }

        @Override
        public void onError(ResourceTaskEntity resourceTaskEntity, Exception e, int code) {
        }

        @Override
        public void onExit(final ResourceTaskEntity resourceTaskEntity, boolean result) {
            // Only a successful exit marks the resource as 1; a failed one keeps 2, and the
            // progress and error callbacks change nothing here.
            if (result) {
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

    @Override
    protected void openDownloadList() {
        // Downloads are listed on the offline screen.
        OfflineActivity.startActivity(this);
    }

    @Override
    protected String getTypeName() {
        return "视频";
    }

}
