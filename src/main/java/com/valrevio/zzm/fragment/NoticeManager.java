package com.valrevio.zzm.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrevio.base.application.AndroidBase;

/**
 * The message centre (NoticeActivity): makes its pages and remembers, per user, the newest notice
 * of each group the user has seen, so the groups list can mark groups with news.
 */
public class NoticeManager {

    /**
     * The page of all notices, whatever their group.
     */
    public static final String TAG_ALL = "allnotices";

    static final String PREFERENCE_NAME = "notice_read";

    private static NoticeManager instance;

    private NoticeManager() {
    }

    public static synchronized NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * The notices of a group, newest first.
     */
    public Fragment createDetailFragment(Long localUserId, String title, Long groupId) {
        return NoticeListFragment.newInstance(localUserId, groupId, title);
    }

    /**
     * The page the tag names; every tag but those of a group shows all notices. extras, when
     * given, go to the page as its arguments besides its own.
     */
    public Fragment createFragment(String tag, Long localUserId, Bundle extras, String title) {
        NoticeListFragment fragment = NoticeListFragment.newInstance(localUserId, null, title);
        if (extras != null) {
            fragment.getArguments().putAll(extras);
        }
        return fragment;
    }

    private static SharedPreferences prefs() {
        Context context = AndroidBase.getBaseContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String key(Long userId, Long groupId) {
        return userId + "_" + groupId;
    }

    /**
     * Notes that the user has seen the group's notices up to noticeId.
     */
    public void markRead(Long userId, Long groupId, Long noticeId) {
        SharedPreferences prefs = prefs();
        if (prefs == null || noticeId == null) {
            return;
        }
        if (noticeId > prefs.getLong(key(userId, groupId), 0L)) {
            prefs.edit().putLong(key(userId, groupId), noticeId).apply();
        }
    }

    /**
     * Whether the group holds a notice newer than those the user has seen.
     */
    public boolean hasNew(Long userId, Long groupId, Long lastNoticeId) {
        SharedPreferences prefs = prefs();
        if (prefs == null || lastNoticeId == null) {
            return false;
        }
        return lastNoticeId > prefs.getLong(key(userId, groupId), 0L);
    }
}
