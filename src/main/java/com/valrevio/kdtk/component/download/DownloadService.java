/*
 * Runs background download control driven by command intents and by connectivity broadcasts, and
 * hands all task bookkeeping to the shared DownloadManager singleton. Callers start the service
 * with EXTRA_COMMAND naming one of the ACTION_* values. EXTRA_DATA carries an OfflineVideoEntity,
 * a URL string or a list of URLs, and onStartCommand routes each command to the manager. While the
 * service exists, a connectivity receiver resumes every task on Wi-Fi and pauses them on mobile
 * data, asking the user once through ConfirmActivity. That receiver and the dismiss command share
 * the tipShown flag, so the prompt is not repeated until ACTION_DISMISS clears it.
 */
package com.valrevio.kdtk.component.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.ConfirmActivity;
import com.valrevio.kdtk.sqlite.entity.OfflineVideoEntity;
import com.valrevio.kdtk.util.NetworkUtil;

import java.util.List;

/**
 * 下载服务
 * 包含：
 * 1.下载管理，简单控制管理后台下载任务
 * 2.网络变化监听管理，网络变化时，对未完成下载任务的控制
 */
public class DownloadService extends Service {

    public static final String EXTRA_COMMAND = "command";	// 命令
    public static final String EXTRA_DATA = "data";			// 命令执行的数据
    public static final String EXTRA_SHOW_TIP = "KEY_TIP";	// 是否显示提示

    public static final String ACTION_DOWNLOAD = "download";	// 下载
    public static final String ACTION_PAUSE = "pause";		    // 暂停单个下载
    public static final String ACTION_RESUME = "resume";		// 继续单个下载
    public static final String ACTION_RESUME_ALL = "resume_all";		// 继续所有下载
    public static final String ACTION_PAUSE_ALL = "pause_all";		    // 暂停所有下载
    public static final String ACTION_DELETE = "delete"; 	    // 删除下载
    public static final String ACTION_DELETE_LIST = "delete_list";
    public static final String ACTION_DISMISS = "dismiss";

    private DownloadManager downloadManager;		        // 管理所有下载任务的handler
    /**
     * Set when the mobile-data confirmation is launched and cleared only by ACTION_DISMISS; while
     * it is set, later switches to mobile data pause downloads without prompting.
     */
    private boolean tipShown=false;			                // 网络传输的提示是否已经显示
    private LocalBinder binder;                             // 绑定

    public DownloadService() {
        tipShown = false;
        binder = new LocalBinder();                         // 绑定
    }

    /**
     * 网络变化监听器
     * 管理在网络变化时下载任务的状态
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A broadcast that reports no connection does nothing here; only a connected Wi-Fi
                // or mobile network changes task state.
                if (NetworkUtil.isNetworkConnected()) {
                    if (NetworkUtil.isWifiConnected()) {
                        //网络可用,且为wifi网络
                        resumeAll();
                    } else if (NetworkUtil.isMobileConnected()) {
                        //移动网络
                        pauseForMobileNetwork();
                    }
                }
            }
        }
    };

    private void pauseForMobileNetwork() {
        // Does nothing unless at least one task is actively downloading, so switching to mobile
        // data with only paused tasks, or none, neither pauses nor prompts.
        if (null != downloadManager && downloadManager.getDownloadinghandlerCount() > 0) {
            // Captured before tipShown is set, so the confirm screen opens only on the first such
            // pause since the last dismiss.
            boolean showConfirm = !tipShown;
            if (!tipShown) {
                tipShown = true;
            }
            downloadManager.pauseAllHandler();
            com.valrevio.kdtk.util.EventBus.postEvent(new com.valrevio.kdtk.event.DownloadStateEvent());//通知前端，更新下载按钮的显示

            if (showConfirm) {
                ConfirmActivity.startConfirm(this, 0, 0);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onStartCommand and the receiver use this without a null check; that holds because
        // Android runs onCreate before it delivers any start command.
        downloadManager = DownloadManager.getDownloadManager();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so connectivity handling lasts exactly as
        // long as this service instance.
        registerReceiver(networkReceiver, intentFilter);// 网络连接变化的广播
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);            // 取消网络变化广播注册
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 根据不同的命令做出不同的处理
        if (intent != null) {
            String cmd = intent.getStringExtra(EXTRA_COMMAND);
            // An intent without a command is ignored.
            if (TextUtils.isEmpty(cmd)) {
                return super.onStartCommand(intent, flags, startId);
            }

            if (ACTION_DOWNLOAD.equals(cmd)) {

                OfflineVideoEntity oe = (OfflineVideoEntity) intent.getSerializableExtra(EXTRA_DATA);// 下载数据
                // A URL already held as paused is not added again; the user gets a toast instead,
                // and resuming has to go through ACTION_RESUME.
                if (downloadManager.isInPauseHandler(oe.getUrl())) {// 已在暂停的列表中
                    CustomToast.showToast(getResources().getString(R.string.download_tip_1));
                    return super.onStartCommand(intent, flags, startId);
                }

                // A new URL is queued, with a toast only when EXTRA_SHOW_TIP is true; a URL the
                // manager already has gets a different toast and is not added twice.
                if (!downloadManager.hasHandler(oe.getUrl())) {// 不包含该下载任务
                    boolean showTip = intent.getBooleanExtra(EXTRA_SHOW_TIP, false);
                    if (showTip) {
                        CustomToast.showToast(getResources().getString(R.string.download_tip_0));
                    }

                    downloadManager.addHandler(oe);// 添加下载任务
                } else {
                    CustomToast.showToast(getResources().getString(R.string.download_tip_3));
                }
            }
            // 关闭了网络传输的提示
            else if (ACTION_DISMISS.equals(cmd)) {
                tipShown = false;
            } else {
                // For the remaining commands EXTRA_DATA is a single task URL, except
                // ACTION_DELETE_LIST, which reads a serialized list of URLs; an unknown command
                // falls through with no action.
                String data = intent.getStringExtra(EXTRA_DATA);
                if (ACTION_PAUSE.equals(cmd)) {
                    data = intent.getStringExtra(EXTRA_DATA);
                    downloadManager.pauseHandler(data);
                } else if (ACTION_RESUME.equals(cmd)) {
                    data = intent.getStringExtra(EXTRA_DATA);
                    downloadManager.continueHandler(data);
                } else if (ACTION_RESUME_ALL.equals(cmd)) {
                    resumeAll();
                } else if (ACTION_PAUSE_ALL.equals(cmd)) {
                    pauseAll();
                } else if (ACTION_DELETE.equals(cmd)) {
                    data = intent.getStringExtra(EXTRA_DATA);
                    downloadManager.deleteHandler(data);
                } else if(ACTION_DELETE_LIST.equals(cmd)){
                    List<String> deleteUrls = (List<String>) intent.getSerializableExtra(EXTRA_DATA);
                    downloadManager.deleteHandler(deleteUrls);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 继续所有下载
     */
    private void resumeAll() {
        downloadManager.continueAllHandler();
        com.valrevio.kdtk.util.EventBus.postEvent(new com.valrevio.kdtk.event.DownloadStateEvent());//通知前端，更新下载按钮的显示
    }

    /**
     * 暂停所有下载
     */
    private void pauseAll() {
        // Unlike resumeAll, this posts the state event only when something was actually
        // downloading.
        if (downloadManager.getDownloadinghandlerCount() > 0) {
            downloadManager.pauseAllHandler();
            com.valrevio.kdtk.util.EventBus.postEvent(new com.valrevio.kdtk.event.DownloadStateEvent());//通知前端，更新下载按钮的显示
        }
    }

    /**
     * Lets a component in the same process that binds to the service get this instance directly.
     */
    class LocalBinder extends Binder {
        public DownloadService getService(){
            return DownloadService.this;
        }
    }
}
