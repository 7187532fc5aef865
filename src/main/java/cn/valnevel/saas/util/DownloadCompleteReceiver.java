/*
 * Broadcast receiver that finishes one DownloadManager download started from JavaScript. It
 * ignores completion broadcasts for other download ids. For its own id, it asks AppEnv to install
 * the APK and reports STATUS_SUCCESSFUL or STATUS_FAILED to the callback.
 */
package cn.valnevel.saas.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private long downloadId;//下载任务ID
    private Callback callback;
    private Context context;

    //构造时传入下载ID，供onReceive中对比
    public DownloadCompleteReceiver(long downloadId, Callback callback, Context context) {
        this.downloadId = downloadId;
        this.callback = callback;
        // The install uses this stored context, not the one passed to onReceive.
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断onReceive接收的是否是DownloadManager的下载完成广播
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            //获取下载ID
            long clickDownloadId = bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            //动态设置过来的ID和DownloadManager返回的ID是否是同一个
            if (clickDownloadId == downloadId) {
                boolean installed = AppEnv.installDownloadedApk(this.context,downloadId);
                // The callback is invoked once per matching broadcast with the install outcome.
                callback.invoke(installed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            }
        }
    }
}
