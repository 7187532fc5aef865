package com.valrevio.base.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 通用工具: app and device facts for requests and reports, gzip, small preference helpers.
 */
public class Util {

    public static AppConfig getAppConfig() {
        return BeanManager.getBean(AppConfig.class);
    }

    /**
     * e.g. "com.valrevio.zzm/5.2.0 (Linux; Android 9; Pixel)", sent as User-Agent with every request.
     */
    public static String generateUserAgent(Context context) {
        StringBuilder ua = new StringBuilder();
        if (context != null) {
            PackageInfo info = getPackageInfo(context);
            ua.append(context.getPackageName());
            if (info != null && info.versionName != null) {
                ua.append('/').append(info.versionName);
            }
        } else {
            ua.append("Android");
        }
        ua.append(" (Linux; Android ").append(Build.VERSION.RELEASE).append("; ").append(Build.MODEL).append(')');
        return ua.toString();
    }

    /**
     * The app's versionCode, 0 when it cannot be read.
     */
    public static int getCurrentVersion() {
        Context context = AndroidBase.getBaseContext();
        PackageInfo info = context != null ? getPackageInfo(context) : null;
        return info != null ? info.versionCode : 0;
    }

    /**
     * The versionCode as text, as bug reports carry it.
     */
    public static String getBuildNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    /**
     * Appends the app and device lines to bf and returns it.
     */
    public static StringBuffer createExtraInfo(StringBuffer bf) {
        Context context = AndroidBase.getBaseContext();
        PackageInfo info = context != null ? getPackageInfo(context) : null;
        bf.append("\nappVersionName:").append(info != null ? info.versionName : "");
        bf.append("\nappVersionCode:").append(info != null ? info.versionCode : 0);
        AppConfig config = getAppConfig();
        if (config != null) {
            bf.append("\nchannel:").append(config.getChannel());
        }
        bf.append("\nmodel:").append(Build.MODEL);
        bf.append("\nbrand:").append(Build.BRAND);
        bf.append("\nosVersion:").append(Build.VERSION.RELEASE);
        bf.append("\nsdkInt:").append(Build.VERSION.SDK_INT);
        return bf;
    }

    /**
     * The same facts as createExtraInfo, for a feedback message; the caller appends where the
     * feedback came from.
     */
    public static String createFeedbackExtendInfo() {
        return createExtraInfo(new StringBuffer()).toString().trim() + "\n";
    }

    /**
     * Un-gzips a response body.
     */
    public static byte[] decompressResponse(byte[] compressed) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The last path segment of a URL without query or fragment, e.g.
     * "http://h/a/b/song.lrc?t=1" gives "song.lrc". null for null.
     */
    public static String getFileFromUrlString(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Reads from the same file as SharedPreferenceUtil; null when nothing is stored.
     */
    public static String getSharedPreferences(Context context, String key) {
        return new SharedPreferenceUtil(context).getVal(key);
    }

    public static boolean putSharedPreferences(Context context, String key, String val) {
        return new SharedPreferenceUtil(context).putSharedPreferences(key, val);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
