package com.valrevio.kdtk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The common title bar (R.layout.common_head1, whose root is bar_top) that BaseActivity2 and
 * BaseActivity3 put above a page that has none of its own, and the title and back button of that bar
 * for every base screen.
 */
public final class TitleBars {

    private TitleBars() {
    }

    /**
     * Inflates the page into a RelativeLayout under the title bar and returns that layout; a page
     * that holds its own bar (a view with id bar_top) comes back as it is.
     */
    public static View withHead(Activity activity, int layoutResID) {
        RelativeLayout root = new RelativeLayout(activity);
        View page = activity.getLayoutInflater().inflate(layoutResID, root, false);
        return withHead(activity, root, page, page.getLayoutParams());
    }

    public static View withHead(Activity activity, View page, ViewGroup.LayoutParams params) {
        return withHead(activity, new RelativeLayout(activity), page, params);
    }

    private static View withHead(Activity activity, RelativeLayout root, View page, ViewGroup.LayoutParams params) {
        if (page.findViewById(R.id.bar_top) != null) {
            if (params != null) {
                page.setLayoutParams(params);
            }
            return page;
        }
        View head = activity.getLayoutInflater().inflate(R.layout.common_head1, root, false);
        RelativeLayout.LayoutParams pageParams;
        if (params instanceof RelativeLayout.LayoutParams) {
            pageParams = (RelativeLayout.LayoutParams) params;
        } else if (params != null) {
            pageParams = new RelativeLayout.LayoutParams(params);
        } else {
            pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        pageParams.addRule(RelativeLayout.BELOW, R.id.bar_top);
        root.addView(page, pageParams);
        root.addView(head);
        return root;
    }

    /**
     * Lets the bar's back button (img_back) call the screen's back(View), unless the page set a
     * listener of its own.
     */
    public static void bindBack(final com.valrevio.base.activity.BaseActivity activity) {
        View back = activity.findViewById(R.id.img_back);
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.back(v);
                }
            });
        }
    }

    /**
     * Writes the text into the title bar's title view; a screen without one gets it as its window
     * title.
     */
    public static void setTitle(Activity activity, CharSequence title) {
        View titleView = activity.findViewById(R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        } else {
            activity.setTitle(title);
        }
    }
}
