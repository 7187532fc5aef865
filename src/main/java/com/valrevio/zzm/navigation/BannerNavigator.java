package com.valrevio.zzm.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valrevio.common.AppConstants;
import com.valrevio.common.SchemeDispatcher;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.yt.ytdeep.client.dto.BannerDTO;

/**
 * Opens what a banner (a poster, an ad picture) leads to. Its action content says what that is: a
 * web address (http/https) opens the web page, an address of the app (valnevel://) the screen it
 * names, anything else is a code of the app's content (as a QR code carries it) and opens that
 * code's result page.
 */
public class BannerNavigator {

    static final String QR_RESULT = "com.valrevio.qr.QRResultActivity";

    private BannerNavigator() {
    }

    /**
     * Opens the banner's target from the screen of the context; from: where the banner is shown (1:
     * the study page's tools), which the target does not depend on.
     */
    public static void open(Context context, BannerDTO banner, int from) {
        if (context instanceof Activity) {
            startResultActivityByBannerActionType((Activity) context, banner);
        }
    }

    /**
     * Opens the banner's target; a banner without one opens nothing.
     */
    public static void startResultActivityByBannerActionType(Activity activity, BannerDTO banner) {
        if (banner == null || TextUtils.isEmpty(banner.getActionContent())) {
            return;
        }
        String content = banner.getActionContent().trim();
        String lower = content.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            FeedbackNavigator.toWebActivity(activity, AppConstants.URL, content, banner.getName());
        } else if (lower.startsWith(SchemeDispatcher.SCHEME + "://")) {
            SchemeDispatcher.dispatch(activity, content);
        } else {
            Intent intent = new Intent();
            intent.setClassName(activity, QR_RESULT);
            intent.putExtra("qrcode", content);
            intent.putExtra("title", banner.getName());
            activity.startActivity(intent);
        }
    }
}
