package cn.valnevel.saas.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import cn.valnevel.saas.MainApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactContext;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * The RN shell's environment: the app's configuration (assets/config.json and string resources),
 * storage root, device description, first launch of a version, and the APK update that
 * BKLNativeHelper downloads through the DownloadManager and installs.
 */
public class AppEnv {
    private static final String CONFIG_NAME = "config.json";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** Common-preferences key of the update APK's download id. */
    private static final String PREF_APK_DOWNLOAD_ID = "apk.download.id";
    /** Common-preferences key of the version code that last launched. */
    private static final String PREF_LAUNCHED_VERSION_CODE = "launched.version.code";

    private static JSONObject config;

    private AppEnv() {
    }

    /**
     * The string resource of that name (a build sets such values per app), or null when the build
     * has none.
     */
    public static String getStringValue(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * The value of that key in assets/config.json, the app's base information, or null when the file
     * or the key is missing.
     */
    public static String getConfigValue(Context context, String key) {
        JSONObject values = loadConfig(context);
        return values == null ? null : values.getString(key);
    }

    private static synchronized JSONObject loadConfig(Context context) {
        if (config == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(CONFIG_NAME);
                config = JSON.parseObject(org.apache.commons.io.IOUtils.toString(in));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                org.apache.commons.io.IOUtils.closeQuietly(in);
            }
        }
        return config;
    }

    /** The device and app version, as JSON, for crash reports. */
    public static String getPhoneInfo(Context context) {
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            info.put("appVersionName", packageInfo.versionName);
            info.put("appVersionCode", packageInfo.versionCode);
        }
        return info.toJSONString();
    }

    /** The shared external storage, under which the app keeps a folder named after its package. */
    public static String getRootStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Whether the user lets the screen follow the device's rotation. */
    public static boolean isScreenRotationEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.CHINA, format, args);
    }

    // ---- first launch of this version ----

    /** True until setCurrentVersionFirstLaunch(false) has run under this version code. */
    public static boolean isCurrentVersionFirstLaunch() {
        Context context = MainApplication.getInstance();
        PackageInfo packageInfo = getPackageInfo(context);
        int current = packageInfo == null ? 0 : packageInfo.versionCode;
        return preferences().getInt(PREF_LAUNCHED_VERSION_CODE, -1) != current;
    }

    /** false: this version has had its first launch; true: treat the next launch as the first again. */
    public static void setCurrentVersionFirstLaunch(boolean firstLaunch) {
        SharedPreferences.Editor editor = preferences().edit();
        if (firstLaunch) {
            editor.remove(PREF_LAUNCHED_VERSION_CODE);
        } else {
            PackageInfo packageInfo = getPackageInfo(MainApplication.getInstance());
            editor.putInt(PREF_LAUNCHED_VERSION_CODE, packageInfo == null ? 0 : packageInfo.versionCode);
        }
        editor.apply();
    }

    // ---- update APK ----

    /** Remembers the DownloadManager id of the update APK being downloaded. */
    public static void saveDownloadId(long downloadId) {
        preferences().edit().putLong(PREF_APK_DOWNLOAD_ID, downloadId).apply();
    }

    /**
     * Installs the update APK downloaded earlier, if its download finished and it is newer than the
     * installed app. A failed, vanished or stale download is forgotten. Returns whether the
     * installer was started.
     */
    public static boolean tryInstallDownloadedApk(Context context) {
        long downloadId = preferences().getLong(PREF_APK_DOWNLOAD_ID, -1L);
        if (downloadId < 0) {
            return false;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return false;
        }
        int status = -1;
        String localUri = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                cursor.close();
            }
        }
        if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED) {
            return false;
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL || !isNewerApk(context, localUri)) {
            forgetDownload();
            return false;
        }
        return installDownloadedApk(context, downloadId);
    }

    private static boolean isNewerApk(Context context, String localUri) {
        if (TextUtils.isEmpty(localUri)) {
            return false;
        }
        String path = Uri.parse(localUri).getPath();
        if (path == null || !new File(path).exists()) {
            return false;
        }
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(path, 0);
        PackageInfo installed = getPackageInfo(context);
        return archive != null && installed != null
                && context.getPackageName().equals(archive.packageName)
                && archive.versionCode > installed.versionCode;
    }

    private static void forgetDownload() {
        preferences().edit().remove(PREF_APK_DOWNLOAD_ID).apply();
    }

    /**
     * Opens the system installer on the finished download. From Android O the app first needs the
     * user's leave to install packages: then the settings page is opened from the current React
     * activity (its result comes back to BKLNativeHelper, which tries again) and false is returned.
     */
    public static boolean installDownloadedApk(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return false;
        }
        Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (apkUri == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            Activity activity = context instanceof ReactContext ? ((ReactContext) context).getCurrentActivity() : null;
            if (activity != null) {
                Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + context.getPackageName()));
                activity.startActivityForResult(settings, BKLNativeHelper.REQ_CODE_UNKNOWN_APP_SOURCES);
            }
            return false;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, APK_MIME_TYPE);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(install);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- data chunks of the RN media and fetch-blob modules ----

    /**
     * Each chunk that the fetch-blob module hands to its processData hook. What the shell did to
     * these chunks is not in the tree (nothing beside it tells), so the chunk is passed on as it is.
     */
    public static void processFetchBlobData(byte[] buf, int req, int len) {
    }

    /**
     * Each chunk that the video and track players hand to their processData hooks. What the shell
     * did to these chunks is not in the tree (nothing beside it tells), so the chunk is passed on as
     * it is.
     */
    public static void processMediaData(byte[] data, int dataLen, int offset) {
    }

    private static SharedPreferences preferences() {
        return MainApplication.getInstance().getCommonPreferences();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
