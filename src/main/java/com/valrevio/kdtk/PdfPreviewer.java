package com.valrevio.kdtk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.download.FileFetcher;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Shows the picture paper (PDF) of an exercise in the PDF viewer. A paper at an address is fetched
 * into the cache first (FileFetcher, once per paper id); a local file opens as it is.
 */
public class PdfPreviewer {

    static final String PDF_VIEWER = "com.valrevio.kdtk.activity.ValnevelPDFActivity";

    private final Context context;

    public PdfPreviewer(Context context) {
        this.context = context;
    }

    public void show(final String title, final String filePath, final String paperId) {
        if (filePath == null || filePath.length() == 0) {
            CustomToast.showToast("没有试卷文件");
            return;
        }
        if (!filePath.startsWith("http://") && !filePath.startsWith("https://")) {
            open(title, new File(filePath));
            return;
        }
        // The cache name depends only on paperId, so every address given with the same id shares
        // one file; a null id yields "paper_null.pdf".
        final File cached = new File(context.getCacheDir(), "paper_" + paperId + ".pdf");
        // A zero-length file counts as absent, so an empty cached file is fetched again.
        if (cached.exists() && cached.length() > 0) {
            open(title, cached);
            return;
        }
        FileFetcher fetcher = new FileFetcher(filePath, cached.getAbsolutePath());
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onHttpSucceeded(URL srcUrl, File dstFile) {
                open(title, dstFile);
            }

            @Override
            public void onHttpProgress(long bytesFetched, long bytesTotal) {
            }

            @Override
            public void onHttpFailed(IOException latestException, int retried) {
                CustomToast.showToast("试卷下载失败");
            }
        });
        fetcher.start();
    }

    private void open(String title, File file) {
        if (!file.exists()) {
            CustomToast.showToast("没有试卷文件");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setClassName(context, PDF_VIEWER);
        intent.putExtra("local_path", file.getAbsolutePath());
        intent.putExtra("title", title);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context, such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
