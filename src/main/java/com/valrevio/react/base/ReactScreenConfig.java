package com.valrevio.react.base;

import android.os.Bundle;

/**
 * What a React Native screen of the app runs: the JS component registered under moduleName, from
 * the bundle bundleName, which is fetched once as a zip from bundleUrl; launchOptions become the
 * component's initial props.
 */
public class ReactScreenConfig {
    private final String moduleName;
    private final String bundleName;
    private final String bundleUrl;
    private final Bundle launchOptions;

    public ReactScreenConfig(String moduleName, String bundleName, String bundleUrl, Bundle launchOptions) {
        this.moduleName = moduleName;
        this.bundleName = bundleName;
        this.bundleUrl = bundleUrl;
        this.launchOptions = launchOptions;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }
}
