package com.valrevio.kdtk.activity;

import android.content.Context;
import android.content.Intent;

import com.valrevio.common.AppConstants;
import com.valrevio.common.WebActivity;
import com.valrevio.common.WebFragment;
import com.valrevio.common.WebParams;

/**
 * A page of the app's own texts, shown as the web page of the text the server keeps under the
 * page's code: TYPE_INTRODUCE the introduction of the app's functions (from the settings).
 */
public class SimpleDisplayActivity extends WebActivity {

    public static final int TYPE_INTRODUCE = 0;

    static final String[] TITLES = {"功能介绍"};
    static final String[] TEXT_CODES = {"功能介绍"};

    public static void toActivity(Context context, int type) {
        if (type < 0 || type >= TEXT_CODES.length) {
            return;
        }
        WebParams params = new WebParams(AppConstants.APPTEXT, TEXT_CODES[type], false);
        params.setTitle(TITLES[type]);
        Intent intent = new Intent(context, SimpleDisplayActivity.class);
        intent.putExtra(WebFragment.EXTRA_PARAMS, params);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
