package com.valrevio.mediator;

import com.valrevio.kdtk.settings.AppSettings;

/**
 * The settings the players read.
 */
public class MediatorConfig {

    private static final MediatorConfig instance = new MediatorConfig();

    private MediatorConfig() {
    }

    public static MediatorConfig getInstance() {
        return instance;
    }

    /**
     * The audio player the user picked (1 MediaPlayer, 2 ExoPlayer, 3 IjkPlayer); 0 or less when
     * none was picked.
     */
    public int getUseAudioPlayerType() {
        return AppSettings.getInstance().getUseAudioPlayerType();
    }

    /**
     * Whether playing over the mobile network needs no confirmation.
     */
    public boolean isAllowNetMobilePlay() {
        return AppSettings.getInstance().isAllowNetMobilePlay();
    }
}
