package com.valrevio.mediator;

import com.valrevio.kdtk.user.UserManager;

/**
 * The players the server chose for the signed-in user.
 */
public class ServerPlayerTypeSource {

    private static final ServerPlayerTypeSource instance = new ServerPlayerTypeSource();

    private ServerPlayerTypeSource() {
    }

    public static ServerPlayerTypeSource getInstance() {
        return instance;
    }

    /**
     * The audio player the server chose, as a local player code (1 MediaPlayer, 2 ExoPlayer, 3
     * IjkPlayer).
     */
    public int makeAudioPlayerTypeFromServer() {
        return UserManager.getInstance().makeAudioPlayerTypeFromServer();
    }
}
