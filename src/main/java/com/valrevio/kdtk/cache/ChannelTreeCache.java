package com.valrevio.kdtk.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.component.treeview.ChannelTreeElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which rows of a channel tree the user left open, kept between visits: per tree kind (the result
 * type, see ChannelModel.genResultType) and course, as the ids of the open rows joined with ",".
 */
public class ChannelTreeCache {

    static final String PREFERENCE_NAME = "channel_tree_state";

    private static ChannelTreeCache instance;

    private ChannelTreeCache() {
    }

    public static synchronized ChannelTreeCache getInstance() {
        if (instance == null) {
            instance = new ChannelTreeCache();
        }
        return instance;
    }

    /**
     * The key of a tree kind (sName) for a course (cid).
     */
    public static String getChannelTreeCacheKey(String sName, Long cid) {
        return sName + "_" + cid;
    }

    private SharedPreferences prefs() {
        Context context = AndroidBase.getBaseContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the ids of the open rows among elements under the key, replacing what was kept.
     */
    public void saveChannelTreeStateFromElement(String cacheKey, List<ChannelTreeElement> elements) {
        SharedPreferences prefs = prefs();
        if (prefs == null || cacheKey == null) {
            return;
        }
        StringBuilder open = new StringBuilder();
        if (elements != null) {
            for (ChannelTreeElement each : elements) {
                if (each.isExpanded() && each.getId() != null) {
                    if (open.length() > 0) {
                        open.append(',');
                    }
                    open.append(each.getId());
                }
            }
        }
        prefs.edit().putString(cacheKey, open.toString()).apply();
    }

    /**
     * The ids of the rows left open under the key; empty when nothing was kept.
     */
    public Set<Long> getExpandedIds(String cacheKey) {
        Set<Long> ids = new HashSet<Long>();
        SharedPreferences prefs = prefs();
        String kept = prefs == null || cacheKey == null ? null : prefs.getString(cacheKey, null);
        if (TextUtils.isEmpty(kept)) {
            return ids;
        }
        for (String part : kept.split(",")) {
            try {
                ids.add(Long.valueOf(part.trim()));
            } catch (NumberFormatException e) {
                // a damaged entry is left out
            }
        }
        return ids;
    }
}
