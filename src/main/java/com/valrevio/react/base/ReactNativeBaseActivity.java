/*
 * Hosts one React Native screen below the app's title bar. It finds the screen's JS bundle under
 * files/react/<bundle name>. If there is none, a background thread downloads a zip, unpacks it
 * into a temporary folder and swaps that folder in. Both paths end in startReactScreen, which
 * builds the ReactInstanceManager. Activity lifecycle, back presses, activity results and new
 * intents are forwarded to that instance once it exists, and mResumed lets an instance built late
 * start in the right state.
 */
package com.valrevio.react.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.TitleBars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Base of the app's React Native screens: the common title bar above a React root view that runs
 * the JS component of getScreenConfig(). The screen's bundle is kept under files/react/<bundle
 * name>; the first time it is fetched as a zip from the config's address and unpacked there. The JS
 * side gets React Native's own modules and the app's YTIntentModule and YTReactNativeNetworkModule.
 */
public abstract class ReactNativeBaseActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {
    private static final String TAG = "ReactNativeBaseActivity";
    private static final String BUNDLE_SUFFIX = ".bundle";

    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;
    private ReactScreenConfig mScreenConfig;
    /**
     * True between onResume and onPause. A download that finishes later uses it to pick the
     * instance's starting state.
     */
    private boolean mResumed;

    protected abstract ReactScreenConfig getScreenConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads React Native's native libraries before any React object is created below.
        SoLoader.init(this, false);
        // Read once here. getBundleDir and downloadBundle both use it, so a subclass must be able
        // to supply it during onCreate.
        mScreenConfig = getScreenConfig();
        mReactRootView = new ReactRootView(this);
        setContentView(TitleBars.withHead(this, mReactRootView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));

        // Only the presence of a bundle is checked. A stored bundle is used as it is and is not
        // fetched again here.
        File bundle = findBundle(getBundleDir());
        if (bundle != null) {
            startReactScreen(bundle);
        } else {
            downloadBundle();
        }
    }

    protected void setTitleResource(int resId) {
        setTitleText(getString(resId));
    }

    private File getBundleDir() {
        // For example, the bundle name "home" gives files/react/home.
        return new File(new File(getFilesDir(), "react"), mScreenConfig.getBundleName());
    }

    /** The JS bundle file in that folder or below it, or null. */
    private static File findBundle(File dir) {
        // listFiles gives null when the folder does not exist yet, as on first launch, so the
        // search finds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        // Sorting makes the pick repeatable. Files in this folder come first, in name order, and
        // only then subfolders, searched depth-first in name order. With a.bundle and b.bundle
        // present, a.bundle wins.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(BUNDLE_SUFFIX)) {
                return file;
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findBundle(file);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void downloadBundle() {
        showLoading();
        final File target = getBundleDir();
        final String bundleUrl = mScreenConfig.getBundleUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File bundle = null;
                try {
                    // The zip is unpacked into a sibling "<name>.tmp" folder. It is cleared first
                    // so leftovers from an interrupted run do not mix in.
                    File unpacked = new File(target.getParentFile(), target.getName() + ".tmp");
                    deleteRecursively(unpacked);
                    fetchAndUnzip(bundleUrl, unpacked);
                    // The old folder is removed first so the rename has a free target. The new
                    // folder replaces it only if it holds a bundle; otherwise the temporary folder
                    // is dropped and bundle stays null.
                    deleteRecursively(target);
                    if (findBundle(unpacked) != null && unpacked.renameTo(target)) {
                        bundle = findBundle(target);
                    } else {
                        deleteRecursively(unpacked);
                    }
                } catch (IOException e) {
                    // Any IOException leaves bundle null, so the UI step shows the failure toast.
                    Logger.e(TAG, "bundle download failed: " + bundleUrl, e);
                }
                final File found = bundle;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed during the download. In that case nothing
                        // on screen is touched.
                        if (!isActivityAlive()) {
                            return;
                        }
                        hideLoading();
                        if (found != null) {
                            startReactScreen(found);
                        } else {
                            Toast.makeText(ReactNativeBaseActivity.this, "页面加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static void fetchAndUnzip(String address, File dir) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Allows 15 s to connect and 30 s for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200 ends the download as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The trailing separator keeps a sibling from passing the prefix test. With root
            // "/x/react/home.tmp/", the entry "../home.tmp2/a" resolves to "/x/react/home.tmp2/a"
            // and is refused.
            String root = dir.getCanonicalPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(connection.getInputStream());
            try {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    File out = new File(dir, entry.getName());
                    // An entry may not point outside the folder.
                    if (!out.getCanonicalPath().startsWith(root)) {
                        throw new IOException("Bad entry " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // The parent folders are created because a zip may list a file without, or
                    // before, its folder entry.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        // read returns -1 at the end of the current entry; getNextEntry then moves
                        // to the next one.
                        for (int n; (n = zip.read(buffer)) != -1; ) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                zip.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Children are deleted before their folder, because File.delete does not remove a non-empty
     * folder. On a missing path nothing happens.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private void startReactScreen(File bundle) {
        // The starting state follows mResumed. If the activity is already resumed when a download
        // ends, the instance is resumed at once by the call below.
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setJSBundleFile(bundle.getAbsolutePath())
                .addPackage(new MainReactPackage())
                .addPackage(new AppScreenPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(mResumed ? LifecycleState.RESUMED : LifecycleState.BEFORE_RESUME)
                .build();
        if (mResumed) {
            mReactInstanceManager.onHostResume(this, this);
        }
        mReactRootView.startReactApplication(mReactInstanceManager, mScreenConfig.getModuleName(),
                mScreenConfig.getLaunchOptions());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // The instance is null until a bundle has started, so earlier lifecycle calls only update
        // mResumed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Paused in step with the activity, but only once an instance exists.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The root view is unmounted before the instance is told the host is gone and destroyed,
        // and super runs last.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses go to JS first. If JS does not handle one, it comes back through
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /** JS did not handle the back press. */
    @Override
    public void invokeDefaultOnBackPressed() {
        // This calls super directly, because this.onBackPressed would hand the press to JS again.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReactInstanceManager != null) {
            // Forwarded so the native modules can receive results of activities they started.
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mReactInstanceManager != null) {
            // Forwarded so the running JS screen is told about the new intent.
            mReactInstanceManager.onNewIntent(intent);
        }
    }

    /** The app's native modules for its React Native screens. */
    static class AppScreenPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // These two modules are added alongside MainReactPackage's own modules.
            return Arrays.<NativeModule>asList(new YTIntentModule(reactContext),
                    new YTReactNativeNetworkModule(reactContext));
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            // No custom native views are offered to JS.
            return Collections.emptyList();
        }
    }
}
