/*
 * React Native bridge module that serves JSON text to the JavaScript side and writes a few files
 * and diagnostics back. The appext file lives in a folder named after the package under the root
 * storage path. On the first launch of a version it is replaced by the bundled asset copy. Reads
 * prefer that stored copy and fall back to the bundled asset when it is missing or empty. Other
 * methods read bundled assets by name, append timestamped entries to a log file in the same
 * folder, pass page details to Crashlytics and open the app's system settings page.
 */
package cn.valnevel.saas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BKLFileHelper extends ReactContextBaseJavaModule {
    /**
     * Asset name of the bundled appext JSON; the writable copy in storage uses the same file name.
     */
    private static final String APP_TEXT_NAME = "appext.json";
    private static final String CONFIG_NAME = "config.json";

    public BKLFileHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // The JavaScript side looks this module up under the plain class name.
        return BKLFileHelper.class.getSimpleName();
    }

    @ReactMethod
    public void readApptextJsonWithCallback(Callback callback) {
        BufferedInputStream bis = null;
        try {
            // Runs first so that, on a version's first launch, the stored copy is refreshed from
            // the assets before it is read below.
            currentVersionFirstAppExtHandler();
            File appextJsonFile = getAppExtJsonFile();
            if (appextJsonFile.exists()) {
                String content = FileUtils.readFileToString(appextJsonFile);
                // A stored file that exists but is empty does not count; control falls through to
                // the bundled asset.
                if (!TextUtils.isEmpty(content)) {
                    // Node-style callback: the first argument is the error and the second is the
                    // content.
                    callback.invoke(null, content);
                    return;
                }
            }
            if (this.getReactApplicationContext() == null) {
                return;
            }
            InputStream inputStream = this.getReactApplicationContext().getAssets().open(APP_TEXT_NAME);
            bis = new BufferedInputStream(inputStream);
            // collect all bytes first so multi-byte characters are not split at buffer boundaries
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, and each pass copies only len bytes, so a short
            // final read adds no stale bytes.
            for (int len = 0; (len = bis.read(buf)) != -1; ) {
                output.write(buf, 0, len);
            }
            // The collected bytes are decoded once, with the platform default charset.
            callback.invoke(null, output.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, reaches JavaScript as the message in the
            // error slot with null content.
            callback.invoke(e.getMessage(), null);
        } finally {
            IOUtils.closeQuietly(bis);
        }
    }

    @ReactMethod
    public void syncAppextJson(String getJsonString) {
        File appextJsonFile = getAppExtJsonFile();
        try {
            if (appextJsonFile.exists()) {
                // Deleting and then writing replaces the whole contents, and writeStringToFile
                // creates any missing parent folders.
                FileUtils.forceDelete(appextJsonFile);
            }
            FileUtils.writeStringToFile(appextJsonFile, getJsonString);
        } catch (IOException e) {
            // Failures are only printed; the JavaScript caller gets no result either way.
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void readBaseInfoJsonWithCallback(Callback callback) {
        if (this.getReactApplicationContext() != null) {
            InputStream inputStream = null;
            try {
                inputStream = this.getReactApplicationContext().getAssets().open(CONFIG_NAME);
                // The whole bundled config asset is read with the default charset and passed in
                // the content slot.
                callback.invoke(null, IOUtils.toString(inputStream));
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(e.getMessage(), null);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    @ReactMethod
    public void setFabricExtraInfo(ReadableMap fabricExtra) {
        // Both values become custom keys on later Crashlytics reports; PageInfo is the JavaScript
        // map serialized to JSON.
        Crashlytics.setString("PhoneInfo", AppEnv.getPhoneInfo(getReactApplicationContext()));
        Crashlytics.setString("PageInfo", JSON.toJSONString(fabricExtra.toHashMap()));
    }

    @ReactMethod
    public void openAppSetting() {
        Context context = this.getReactApplicationContext();
        // Opens the system details page for this package; NEW_TASK is needed because the start
        // comes from an application context, not an Activity.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    @ReactMethod
    public void getSourceCodeHash(Callback callback) {
        try {
            // The hash is the callback's only argument; if reading it throws, the callback is not
            // invoked at all.
            callback.invoke(AppEnv.getConfigValue(getReactApplicationContext(), "commitHash"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @ReactMethod
    public void writeLog(String message) {
        writeLogNative(message);
    }

    @ReactMethod
    public void getDataFromAssets(String fileName, Callback callback) {
        InputStream inputStream = null;
        try {
            inputStream = getReactApplicationContext().getAssets().open(fileName);
            // Unlike the other readers, success passes the content as the first argument, and
            // failure passes a single null instead of an error message.
            callback.invoke(IOUtils.toString(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke((Object) null);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Static, so native code can log without a module instance; each entry is the time of day on
     * one line and the message on the next.
     */
    public static void writeLogNative(String message) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(DateUtils.formatDateTime(com.reactnativenavigation.a_2.a, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        stringBuffer.append("\n");
        stringBuffer.append(message);
        stringBuffer.append("\n");
        try {
            // true selects append mode, so earlier entries are kept.
            FileUtils.writeStringToFile(getLogFile(), stringBuffer.toString(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getLogFile() {
        // Path is the root storage path, then the package name folder, then log.txt; the locale
        // affects only formatting, and the %s values are inserted unchanged.
        return new File(String.format(Locale.CHINA, "%s/%s/log.txt", AppEnv.getRootStoragePath(), com.reactnativenavigation.a_2.a.getPackageName()));
    }

    private File getAppExtJsonFile() {
        return new File(String.format(Locale.CHINA, "%s/%s/appext.json", AppEnv.getRootStoragePath(), getReactApplicationContext().getPackageName()));
    }

    /**
     * Replaces the stored appext file with the bundled asset once per version. The first-launch
     * flag is cleared only after the copy succeeds, so a failed copy is tried again on the next
     * read, and errors are swallowed so the read still proceeds.
     */
    private void currentVersionFirstAppExtHandler() {
        if (AppEnv.isCurrentVersionFirstLaunch() && getReactApplicationContext() != null) {
            try {
                File appextFile = getAppExtJsonFile();
                if (appextFile.exists()) {
                    FileUtils.forceDelete(appextFile);
                }
                FileUtils.copyInputStreamToFile(getReactApplicationContext().getAssets().open(APP_TEXT_NAME), getAppExtJsonFile());
                AppEnv.setCurrentVersionFirstLaunch(false);
            } catch (Exception ignored) {
            }
        }
    }

}
