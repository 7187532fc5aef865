package com.valrevio.kdtk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valrevio.base.tool.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the picture paper (PDF) of an exercise in the PDF viewer. A paper at an address is fetched
 * into the cache first (once per paper id); a local file opens as it is.
 */
public class PdfPreviewer {

    static final String PDF_VIEWER = "com.valrevio.kdtk.activity.ValnevelPDFActivity";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
        final File cached = new File(context.getCacheDir(), "paper_" + paperId + ".pdf");
        if (cached.exists() && cached.length() > 0) {
            open(title, cached);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(filePath, cached);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            open(title, cached);
                        } else {
                            CustomToast.showToast("试卷下载失败");
                        }
                    }
                });
            }
        }, "paper-pdf").start();
    }

    private static boolean download(String address, File target) {
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return partial.renameTo(target);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing left to do
            }
            if (connection != null) {
                connection.disconnect();
            }
            partial.delete();
        }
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
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
