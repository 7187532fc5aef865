package com.valrevio.mediator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.util.UiUtils;

import java.util.Locale;

/**
 * View and resource helpers the content screens share; {@link UiUtils}'s members, and a few more
 * (prices, fragment tags of pagers, text measuring).
 */
public class FragmentTags extends UiUtils {

    private FragmentTags() {
    }

    private static Context appContext() {
        return AndroidBase.getBaseContext();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return appContext().getResources().getDisplayMetrics();
    }

    public static int colorInt(int colorRes) {
        return getColor(colorRes);
    }

    /**
     * A dimension resource in whole pixels.
     */
    public static int dimenPx(int dimenRes) {
        return getDimension(dimenRes);
    }

    public static boolean isTablet(Context context) {
        return isTabletDevice(context);
    }

    /**
     * An amount in fen as yuan, e.g. 1990 as "19.9".
     */
    public static String formatPrice(Number fen) {
        return fen2Yuan(fen);
    }

    public static String formatString(String format, Object[] args) {
        return format == null ? "" : String.format(Locale.getDefault(), format, args);
    }

    public static String getText(String format, Object[] args) {
        return formatString(format, args);
    }

    /**
     * The tag FragmentPagerAdapter gives the page of itemId in the pager viewId.
     */
    public static String makeFragmentName(int viewId, long itemId) {
        return "android:switcher:" + viewId + ":" + itemId;
    }

    public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setCompoundDrawablesWithIntrinsicBounds(view, left, top, right, bottom);
    }

    public static void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        setCompoundDrawablesWithIntrinsicBounds(view, left, top, right, bottom);
    }

    public static void setCompoundDrawableRes(TextView view, int left, int top, int right, int bottom) {
        setCompoundDrawablesWithIntrinsicBounds(view, left, top, right, bottom);
    }

    public static void clearCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        setCompoundDrawablesWithIntrinsicBounds(view, left, top, right, bottom);
    }

    /**
     * Width of the view's text in its text style.
     */
    public static int getTextWidth(TextView view) {
        CharSequence text = view.getText();
        return Math.round(view.getPaint().measureText(text == null ? "" : text.toString()));
    }

    /**
     * Number of lines the text takes in the view's text style at the width.
     */
    @SuppressWarnings("deprecation")
    public static int measureLineCount(TextView view, String text, int width) {
        TextPaint paint = view.getPaint();
        return new StaticLayout(text == null ? "" : text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), false).getLineCount();
    }

    /**
     * Puts the cursor at the index, kept within the text.
     */
    public static void setCursorPosition(EditText editText, int index) {
        int length = editText.getText() == null ? 0 : editText.getText().length();
        editText.setSelection(Math.max(0, Math.min(index, length)));
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void hideSoftInput(View view) {
        dismissKeyboard(view);
    }
}
