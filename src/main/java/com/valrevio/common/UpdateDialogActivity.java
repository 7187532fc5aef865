/*
 * Shows an update prompt for the AppVersionDTO passed in the "version" extra and drives the
 * download and install of the new APK. UpdateManager runs the download; this activity registers a
 * FileFetcher callback with it after setup and clears it in onDestroy. The callback rewrites the
 * update button's label, and the click handler chooses what to do from that label: "立即更新" starts
 * the download and "下载完成" installs the file. A version id of -1 switches to a notice mode that
 * only offers a browser download. Under forced update, cancel is hidden and going back closes
 * every activity.
 */
package com.valrevio.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.AppVersionDTO;
import com.valrevio.download.DownloadManager;
import com.valrevio.download.FileFetcher;
import com.valrevio.tools.FileProviderUtils;
import com.valrevio.tools.SdkVersionUtils;
import com.valrevio.tools.UpdateManager;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ui.RichTextView;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Dialog that offers an app update and installs the downloaded APK
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener{
    private AppVersionDTO version;
    private RichTextView updateInfo;
    private Button cancelButton, updateButton;
    private TextView versionText;
    private TextView uninstallNotice;
    private ProgressBar progressBar;

    /**
     * The callback only touches views, so it stays useful only while this activity is registered
     * with UpdateManager.
     */
    private FileFetcher.Callback uiCallback = new FileFetcher.Callback() {
        @Override
        public void onHttpSucceeded(URL srcUrl, File dstFile) {
            updateButton.setText("下载完成");
            finish();
        }

        @Override
        public void onHttpProgress(long bytesFetched, long bytesTotal) {
            // The bar appears on the first progress report. The label shows the percentage: 512 of
            // 2048 bytes gives (int)(512*100/2048) = 25%.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax((int)bytesTotal);
            progressBar.setProgress((int) bytesFetched);
            updateButton.setText("后台下载(" + (int)(bytesFetched * 100f / bytesTotal) + "%)");
        }

        @Override
        public void onHttpFailed(IOException latestException, int retried) {
            // Restoring this label makes the next click on the update button start the download
            // again.
            updateButton.setText("立即更新");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_dialog);
        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        updateInfo = (RichTextView) findViewById(R.id.rtv_update_info);
        uninstallNotice = (TextView) findViewById(R.id.layout_uninstall_notice);
        versionText = (TextView) findViewById(R.id.version);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Without a version there is nothing to show, so the activity closes at once.
        version = (AppVersionDTO) getIntent().getSerializableExtra("version");
        if (version == null) {
            finish();
        } else {
            // An id of -1 selects the browser-download notice mode instead of the in-app download.
            if (Long.valueOf(-1l).equals(version.getId())) {
                showNoticeDialog();
            } else {
                versionText.setText("最新版本:"+version.getName());
                updateInfo.setText(version.getContent());
                if (UpdateManager.getInstance().isUnInstall()) {
                    uninstallNotice.setVisibility(View.VISIBLE);
                }
                // With forced update the cancel button is hidden, so the update button is the only
                // action offered.
                if (UpdateManager.getInstance().isForceUpdate()) {
                    cancelButton.setVisibility(View.GONE);
                    updateButton.setText("立即更新");
                }
            }
            this.setFinishOnTouchOutside(false);
            // The callback is registered only after the views are bound, because its methods write
            // to them.
            UpdateManager.getInstance().setUiCallback(uiCallback);
        }
    }

    private void showNoticeDialog() {
        ((TextView)findViewById(R.id.tv_dialog)).setText("提示");
        updateInfo.setText(version.getContent());
        updateButton.setText("用浏览器下载");
        cancelButton.setText("暂不升级");
        // These listeners replace the ones set in onCreate, so the label-based dispatch in onClick
        // is not used in notice mode.
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(version.getUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Both buttons leave through onBackPressed, so under forced update they also close
                // all activities.
                UpdateDialogActivity.this.onBackPressed();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateDialogActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback keeps UpdateManager from writing to views of a destroyed activity.
        UpdateManager.getInstance().setUiCallback(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            finish();
            UpdateManager.getInstance().stopDownload();
        } else if (v.getId() == R.id.btn_update) {
            // The label acts as the download state, so labels set here and in the callback must
            // match these strings exactly.
            String updateCmd = updateButton.getText().toString();
            if ("立即更新".equals(updateCmd)) {
                UpdateManager.getInstance().startDownload();
            } else if ("下载完成".equals(updateCmd)) {
                // The APK's file name is the MD5 of its download URL plus ".apk" inside
                // AppPaths.DOWNLOAD_DIR. If no such file exists, the click does nothing.
                File apkFile = new File(AppPaths.DOWNLOAD_DIR, Md5Util.getMD5(version.getUrl()) + ".apk");
                if (apkFile.exists()) {
                    DownloadManager.getInstance().stopAllDownload();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (SdkVersionUtils.isN_24UP()) {
                        Uri contentUri = FileProviderUtils.getUriForFile(apkFile);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
                    }
                    startActivity(intent);
                    // When uninstall is required, an uninstall request for this app's own package
                    // opens after the installer is started.
                    if (UpdateManager.getInstance().isUnInstall()) {
                        Intent unInstallIntent = new Intent(Intent.ACTION_DELETE);
                        unInstallIntent.setData(Uri.parse("package:" + getPackageName()));
                        unInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(unInstallIntent);
                    }
                }
            } else if (!UpdateManager.getInstance().isForceUpdate()) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Under forced update, leaving the dialog closes every activity via ActivityUtil instead
        // of only this one.
        if (UpdateManager.getInstance().isForceUpdate()) {
            ActivityUtil.killAllActivity();
        } else {
            super.onBackPressed();
        }
    }
}
