/*
 * Stand-in for the app's patched fork of react-native-track-player's TrackPlayer package (RN community module, not served): a no-argument ReactPackage with no native
 * modules and no views, plus the fork's processData(byte[], int, int) hook that the app overrides to
 * take each data chunk. Nothing here streams data, so the hook is never called by this stand-in.
 */
package com.guichaguri.trackplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class TrackPlayer implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /** Hook for each data chunk; the base leaves the chunk as it is. */
    public void processData(byte[] data, int a, int b) {
    }
}
