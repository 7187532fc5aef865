/*
 * Subclasses TrackPlayer so each processData call passes its buffer, length and offset unchanged
 * to AppEnv.processMediaData.
 */
package cn.valnevel.saas;

import cn.valnevel.saas.util.AppEnv;

import com.guichaguri.trackplayer.TrackPlayer;

public class TrackPlayerDataWriter extends TrackPlayer {

    @Override
    public void processData(byte[] base64, int base64DataLen, int offset) {
        AppEnv.processMediaData(base64, base64DataLen, offset);
    }
}
