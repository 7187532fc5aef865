/*
 * React Native bridge module offering assorted device actions: downloading and installing an APK,
 * opening the market page, showing a list dialog, posting local notifications, detecting a media
 * kind, reading stored user data and appending to files. The APK flow is split three ways.
 * downloadAndInstallApk enqueues the download with the system DownloadManager and saves its id
 * through AppEnv. A DownloadCompleteReceiver installs the file when the matching completion
 * broadcast arrives. The constructor's activity listener retries the install when a result with
 * REQ_CODE_UNKNOWN_APP_SOURCES and RESULT_OK comes back. Methods that need an Activity reject or
 * do nothing when none is attached.
 */
package cn.valnevel.saas.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.valnevel.saas.FakeActivity;
import cn.valnevel.saas.MainApplication;

import com.afollestad.materialdialogs.f;
import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.valrevio.zzm.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BKLNativeHelper extends ReactContextBaseJavaModule {
    /**
     * Error code used when a promise method is called with no current Activity.
     */
    private static final String ERROR_NO_ACTIVITY = "E_NO_ACTIVITY";

    private static final String NAME = "BKLNativeHelper";

    public BKLNativeHelper(ReactApplicationContext reactContext) {
        super(reactContext);

        // Registered once per module instance and kept for its whole lifetime.
        reactContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                if (requestCode == REQ_CODE_UNKNOWN_APP_SOURCES) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Only RESULT_OK triggers the retry; any other result code is ignored.
                        AppEnv.tryInstallDownloadedApk(reactContext);
                    }
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
    }

    /**
     * Activity results are matched against this request code.
     */
    static final int REQ_CODE_UNKNOWN_APP_SOURCES = 2019;

    @ReactMethod
    public void downloadAndInstallApk(ReadableMap params,Callback callback) {
        // If a previous download can already be installed, it is reported as successful and no new
        // download starts.
        if (AppEnv.tryInstallDownloadedApk(this.getReactApplicationContext())) {
            // The callback receives DownloadManager status constants as plain ints.
            callback.invoke(DownloadManager.STATUS_SUCCESSFUL);
            return;
        }
        String url = null;
        if (params.hasKey("url")) {
            url = params.getString("url");
        } else {
            // Without a url the call fails at once with STATUS_FAILED.
            callback.invoke(DownloadManager.STATUS_FAILED);
            return;
        }
        Uri request = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(request);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        if (params.hasKey("title")) {
            req.setTitle(params.getString("title"));
        }
        if (params.hasKey("path")) {
            req.setDestinationUri(Uri.parse("file://" + params.getString("path")));
        }
        Context context = this.getReactApplicationContext();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(req);
        // The receiver keeps this id and callback, so only this download's completion answers this
        // call.
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(downloadId, callback,this.getReactApplicationContext());
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The id is also persisted through AppEnv, while the receiver keeps its own copy for
        // matching.
        AppEnv.saveDownloadId(downloadId);
    }

    @ReactMethod
    public void openMarketDetail() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market URI asks an installed store app to show this package's details page.
        intent.setData(Uri.parse(String.format(Locale.CHINA, "market://details?id=%s", this.getReactApplicationContext().getPackageName())));
        try {
            this.getReactApplicationContext().startActivity(intent);
        } catch (Exception e) {
            // Starting throws when no app handles the market URI, so a short toast tells the user
            // that no app market was found.
            Toast.makeText(this.getReactApplicationContext(), "很遗憾，没有找到应用市场~", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void openDialog(ReadableMap options, final Promise promise) {
        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(ERROR_NO_ACTIVITY, "Tried to open a Dialog  while not attached to an Activity");
            return;
        }

        // items is a JSON array string of DialogItem objects; an empty value rejects before
        // parsing.
        String items = options.getString("items");
        if (TextUtils.isEmpty(items)) {
            promise.reject("Empty Items", "Empty Items");
            return;
        }
        String title = options.getString("title");

        // parsed stays in scope for the click handler, so a chosen position maps back to the full
        // item rather than only its shown value.
        final List<DialogItem> parsed = JSON.parseArray(items, DialogItem.class);
        List<String> parseData = new ArrayList<>();
        for (DialogItem _parsed :
                parsed) {
            parseData.add(_parsed.getValue());
        }

        new f.a_2(currentActivity).a(TextUtils.isEmpty(title) ? "" : title).a(parseData).a(new f.e() {
            @Override
            public void a(f dialog, View itemView, int position, CharSequence text) {
                // parseData was built in the same order as parsed, so position indexes both; e.g.
                // picking the second row resolves with parsed.get(1) as JSON.
                promise.resolve(JSON.toJSONString(parsed.get(position)));
            }
        }).c();
    }

    @ReactMethod
    public void resetWindowStatusForKeyboard() {
        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity != null) {
            // Launches FakeActivity over the current screen; nothing happens when no Activity is
            // attached.
            Intent intent = new Intent(currentActivity, FakeActivity.class);
            currentActivity.startActivity(intent);
            // 去除 Activity 动画
            currentActivity.overridePendingTransition(0, 0);
        }
    }

    @ReactMethod
    public void presentLocalNotification(ReadableMap notification) {
        Context context = this.getReactApplicationContext();
        if (context != null && notification.hasKey("alertBody")) {
            String alertBody = notification.getString("alertBody");
            // The text's hashCode is both the notification id and the PendingIntent request code,
            // so posting the same text again replaces the earlier notification.
            // FLAG_CANCEL_CURRENT gives it a fresh PendingIntent carrying the new extras.
            int notifyId = alertBody.hashCode();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, alertBody.hashCode(), new Intent(context, FakeActivity.class).putExtra("notifyId", notifyId), PendingIntent.FLAG_CANCEL_CURRENT);
            // Tapping opens FakeActivity with notifyId as an extra, and auto-cancel removes the
            // notification.
            NotificationCompat.Builder notification0 = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.app_logo)
                    .setContentText(alertBody)
                    .setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(notifyId, notification0.build());
            }
        }
    }

    @ReactMethod
    public void getMimeType(String path, Promise promise) {
        // An empty path is rejected before any file access.
        if (TextUtils.isEmpty(path)) {
            promise.reject(new Throwable("filePath is empty"));
            return;
        }
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(path);
            String mimetype = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // Missing mime metadata defaults to image.
            if (TextUtils.isEmpty(mimetype)) {
                mimetype = "image";
            }
            // Reduces a full MIME type to its general kind, e.g. video/mp4 becomes video; a value
            // containing none of the three words is returned unchanged.
            for (String type : new String[]{"image", "audio", "video"}) {
                if (mimetype.contains(type)) {
                    mimetype = type;
                    break;
                }
            }
            promise.resolve(mimetype);
        } catch (Throwable throwable) {
            // Any error while reading the source resolves as image instead of rejecting.
            promise.resolve("image");
        } finally {
            if (metadataRetriever != null) {
                try {
                    // Errors from release are ignored so they cannot disturb the result already
                    // resolved.
                    metadataRetriever.release();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Get user info string
     */
    @ReactMethod
    public void getUserInfoStr(Promise promise) {
        MainApplication application = MainApplication.getInstance();
        // Resolves the stored login user info string, or an empty string when none is saved.
        promise.resolve(application.getUserPreferences().getString("login.user.info", ""));
    }

    /**
     * Get clickread dir
     */
    @ReactMethod
    public void getClickReadDir(Promise promise) {
        MainApplication application = MainApplication.getInstance();
        // A stored root path overrides the default root storage path; the result is that root,
        // then the package name, then clickread.
        String rootPath = application.getCommonPreferences().getString("current_root_storage",AppEnv.getRootStoragePath());
        promise.resolve(AppEnv.format("%s/%s/clickread",rootPath,this.getReactApplicationContext().getPackageName()));
    }

    @ReactMethod
    public void appendFile(String path, String content,Promise promise) {
        try {
            // Appends to the file at path, creating it if needed, and resolves with null on
            // success.
            FileUtils.writeStringToFile(new File(path),content,true);
            promise.resolve(null);
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public static void genAppRequestSign(ReadableMap params, Callback callback){

    }

    @Override
    public String getName() {
        // The name JavaScript uses to look up this module.
        return NAME;
    }
}
