package com.valrevio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valrevio.base.tool.Logger;

/**
 * Opens the screen a valnevel:// address names: the address a link into the app carries, or the
 * one the app keeps of the screen the user was on when it was left (AppSettings'
 * last-stay address). The host is the screen, the query its arguments:
 * <ul>
 * <li>valnevel://bookdetail?bookId=ID&amp;fromShelf=true|false: a book's detail page;</li>
 * <li>valnevel://clickread?bookId=ID: a book's tap-to-read page;</li>
 * <li>valnevel://bookresource?bookId=ID[&amp;chapterId=ID]: a book's resource catalogue.</li>
 * </ul>
 * Screens are named by class name, so this class does not depend on the screens it opens.
 */
public class SchemeDispatcher {

    private static final String TAG = "SchemeDispatcher";

    public static final String SCHEME = "valnevel";

    static final String BOOK_DETAIL = "com.valrevio.zzm.bookdetail.BookDetailNewActivity";
    static final String CLICK_READ = "com.valrevio.zzm.clickread.activity.ClickReadActivity";
    static final String BOOK_CATALOG = "com.valrevio.zzm.home.bookshelf.catalog.BookCatalogActivity";

    private SchemeDispatcher() {
    }

    /**
     * Opens the screen of the address; false (and nothing opened) for an address that names no
     * screen of the app.
     */
    public static boolean dispatch(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme()) || uri.getHost() == null) {
            Logger.w(TAG, "not an address of the app: " + url);
            return false;
        }
        Long bookId = longParam(uri, "bookId");
        Intent intent = new Intent();
        String page = uri.getHost();
        if ("bookdetail".equals(page) && bookId != null) {
            intent.setClassName(context, BOOK_DETAIL);
            intent.putExtra("bookId", bookId.longValue());
            intent.putExtra("fromShelf", Boolean.parseBoolean(uri.getQueryParameter("fromShelf")));
        } else if ("clickread".equals(page) && bookId != null) {
            intent.setClassName(context, CLICK_READ);
            intent.putExtra("bookId", bookId.longValue());
        } else if ("bookresource".equals(page) && bookId != null) {
            intent.setClassName(context, BOOK_CATALOG);
            intent.putExtra("bookId", bookId.longValue());
            Long chapterId = longParam(uri, "chapterId");
            if (chapterId != null) {
                intent.putExtra("chapterId", chapterId.longValue());
            }
        } else {
            Logger.w(TAG, "no screen for " + url);
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static Long longParam(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
