package com.valrevio.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.download.FileFetcher;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.Md5Util;
import com.yt.ytdeep.client.dto.AppVersionDTO;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * The app's own update. checkVersion() asks the server (SystemService.appversion) whether a newer
 * version than the running one is out; when one is, the update dialog (UpdateDialogActivity) offers
 * it, and startDownload() fetches its package into the download folder (named by the MD5 of its
 * address, where the dialog looks for it) and opens the installer once it is complete. The dialog
 * follows the download through setUiCallback(). The server's answer carries no "forced" or
 * "uninstall first" mark, so an update is offered and never forced.
 */
public class UpdateManager {

    static final String UPDATE_DIALOG = "com.valrevio.common.UpdateDialogActivity";

    private static final UpdateManager INSTANCE = new UpdateManager();

    private AppVersionDTO version;
    /**
     * Counts checks; an answer that arrives after destory() or a later check is dropped.
     */
    private int checkGeneration;
    private boolean checking;
    private FileFetcher fetcher;
    private volatile FileFetcher.Callback uiCallback;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server for a newer version and offers it. manual: the user asked (settings), so
     * "no newer version" and a failure are told too; otherwise the check is silent unless there is
     * an update.
     */
    public void checkVersion(final boolean manual) {
        if (checking && !manual) {
            return;
        }
        checking = true;
        final int generation = ++checkGeneration;
        SystemService systemService = BeanManager.getBean(SystemService.class);
        systemService.appversion(new INetDataHandler<AppVersionDTO>() {
            @Override
            public void bizSuccess(AppVersionDTO newVersion) {
                if (generation != checkGeneration) {
                    return;
                }
                checking = false;
                if (newVersion == null || TextUtils.isEmpty(newVersion.getUrl())) {
                    if (manual) {
                        CustomToast.showToast("已是最新版本");
                    }
                    return;
                }
                version = newVersion;
                showUpdateDialog();
            }

            @Override
            public boolean bizFail(RPCResult<AppVersionDTO> result, NetResponse<AppVersionDTO> response) {
                if (generation == checkGeneration) {
                    checking = false;
                }
                // Only a check the user asked for tells of its failure (the default message).
                return !manual;
            }
        });
    }

    private void showUpdateDialog() {
        Context context = AndroidBase.getBaseContext();
        Intent intent = new Intent();
        intent.setClassName(context, UPDATE_DIALOG);
        intent.putExtra("version", version);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The screen that started checks is going: a pending answer is dropped and no screen follows
     * the download any more (a download already running goes on).
     */
    public void destory() {
        checkGeneration++;
        checking = false;
        uiCallback = null;
    }

    /**
     * Whether the offered update must be taken before the app can be used: the server's version
     * answer has no such mark, so never.
     */
    public boolean isForceUpdate() {
        return false;
    }

    /**
     * Whether the running app must be uninstalled for the update: the server's version answer has
     * no such mark, so never.
     */
    public boolean isUnInstall() {
        return false;
    }

    /**
     * The version last offered; null before any was.
     */
    public AppVersionDTO getVersion() {
        return version;
    }

    /**
     * The screen that shows the download's progress; null for none.
     */
    public void setUiCallback(FileFetcher.Callback uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Where the package of a version is kept.
     */
    public static File getApkFile(AppVersionDTO version) {
        return new File(AppPaths.DOWNLOAD_DIR, Md5Util.getMD5(version.getUrl()) + ".apk");
    }

    /**
     * Fetches the offered version's package (going on from what an earlier download left).
     */
    public synchronized void startDownload() {
        if (version == null || TextUtils.isEmpty(version.getUrl())) {
            return;
        }
        if (fetcher != null && !fetcher.isStopped()) {
            return;
        }
        final File apkFile = getApkFile(version);
        fetcher = new FileFetcher(version.getUrl(), apkFile.getAbsolutePath());
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onHttpSucceeded(URL srcUrl, File dstFile) {
                synchronized (UpdateManager.this) {
                    fetcher = null;
                }
                FileFetcher.Callback ui = uiCallback;
                if (ui != null) {
                    ui.onHttpSucceeded(srcUrl, dstFile);
                }
                install(dstFile);
            }

            @Override
            public void onHttpProgress(long bytesFetched, long bytesTotal) {
                FileFetcher.Callback ui = uiCallback;
                if (ui != null) {
                    ui.onHttpProgress(bytesFetched, bytesTotal);
                }
            }

            @Override
            public void onHttpFailed(IOException latestException, int retried) {
                synchronized (UpdateManager.this) {
                    fetcher = null;
                }
                FileFetcher.Callback ui = uiCallback;
                if (ui != null) {
                    ui.onHttpFailed(latestException, retried);
                } else {
                    CustomToast.showToast("新版本下载失败");
                }
            }
        });
        fetcher.start();
    }

    /**
     * Stops a running download; what was fetched stays for the next start.
     */
    public synchronized void stopDownload() {
        if (fetcher != null) {
            fetcher.stop();
            fetcher = null;
        }
    }

    /**
     * Opens the system's installer for the downloaded package.
     */
    private void install(File apkFile) {
        Context context = AndroidBase.getBaseContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (SdkVersionUtils.isN_24UP()) {
            Uri contentUri = FileProviderUtils.getUriForFile(apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
