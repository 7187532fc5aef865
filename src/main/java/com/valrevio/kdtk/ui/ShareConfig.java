package com.valrevio.kdtk.ui;

import android.app.Activity;

/**
 * A screen's share set-up: the panel's title and where the share for a platform comes from. show()
 * opens the share panel (ShareDialog) on the screen; the panel is made once and asks the source
 * again at each pick.
 */
public class ShareConfig {

    /**
     * Gives the share for a platform (ShareDialog's platform codes); null shares nothing.
     */
    public interface MediaSource {
        ShareMedia getShareMedia(int platform);
    }

    private final Activity activity;
    private String title;
    private MediaSource mediaSource;
    private ShareDialog dialog;

    public ShareConfig(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    /**
     * Opens the share panel; nothing while no source is set or the screen is closing.
     */
    public void show() {
        if (mediaSource == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ShareDialog(activity) {
                @Override
                public ShareMedia getSocialShareMedia(int platform) {
                    return mediaSource == null ? null : mediaSource.getShareMedia(platform);
                }
            };
        }
        dialog.setTitle(title);
        dialog.show();
    }
}
