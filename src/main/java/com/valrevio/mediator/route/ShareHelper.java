package com.valrevio.mediator.route;

import android.app.Activity;

import com.valrevio.kdtk.ui.ShareConfig;
import com.valrevio.kdtk.ui.ShareMedia;

/**
 * Sets up sharing for the screens that reach it through the mediator (the study-plan pages): a
 * ShareConfig for the screen, fed by the screen's ShareMediaProvider.
 */
public class ShareHelper {

    /**
     * Gives the share for a platform (ShareDialog's platform codes); null shares nothing.
     */
    public interface ShareMediaProvider {
        ShareMedia createShareMedia(int platform);
    }

    private ShareHelper() {
    }

    /**
     * The share set-up for activity, titled "分享到"; null when there is no activity or it is
     * closing.
     */
    public static ShareConfig createShareConfig(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ShareConfig config = new ShareConfig(activity);
        config.setTitle("分享到");
        return config;
    }

    /**
     * Makes provider the source of config's shares (in place of any earlier one).
     */
    public static void bindMediaProvider(ShareConfig config, final ShareMediaProvider provider) {
        if (config == null) {
            return;
        }
        if (provider == null) {
            config.setMediaSource(null);
            return;
        }
        config.setMediaSource(new ShareConfig.MediaSource() {
            @Override
            public ShareMedia getShareMedia(int platform) {
                return provider.createShareMedia(platform);
            }
        });
    }
}
