/* Stand-in for Crashlytics' NDK kit (not served): a kit that does nothing. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
    public CrashlyticsNdk() {
    }
}
