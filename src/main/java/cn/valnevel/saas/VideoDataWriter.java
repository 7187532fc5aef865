/*
 * Subclasses the react-native-video package so each processData call passes its arguments
 * unchanged to AppEnv.processMediaData, in the same way TrackPlayerDataWriter does.
 */
package cn.valnevel.saas;

import cn.valnevel.saas.util.AppEnv;

import com.brentvatne.react.ReactVideoPackage;

public class VideoDataWriter extends ReactVideoPackage {

    @Override
    public void processData(byte[] base64, int base64DataLen, int offset) {
        AppEnv.processMediaData(base64, base64DataLen, offset);
    }
}
