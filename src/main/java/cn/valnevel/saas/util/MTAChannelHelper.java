/*
 * Bridge module that reports an install channel string to JavaScript. The constructor fills it
 * once from a helper call, and getMTAChannel resolves it, or valnevel when the helper gives null
 * or an empty string.
 */
package cn.valnevel.saas.util;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MTAChannelHelper extends ReactContextBaseJavaModule {
    private String mInstallChannel = "valnevel";

    public MTAChannelHelper(ReactApplicationContext reactContext) {
        super(reactContext);

        // Only a non-null, non-empty result replaces the default.
        if (com.f.a.b.a_2.a(reactContext) != null && !com.f.a.b.a_2.a(reactContext).isEmpty()) {
            mInstallChannel = com.f.a.b.a_2.a(reactContext);
        }
    }

    @ReactMethod
    public void getMTAChannel(Promise promise) {
        promise.resolve(mInstallChannel);
    }

    @Override
    public String getName() {
        return "MTAChannelHelper";
    }
}
