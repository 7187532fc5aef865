package com.valrevio.kdtk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.R;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Helpers for views: sizes, resources of the application, keyboard, visibility, loading and
 * empty states, and the formats screens show (prices, times, speeds).
 */
public class UiUtils extends DensityUtil {

    /**
     * Time before the keyboard is asked for, so that the view has its window focus.
     */
    private static final long KEYBOARD_DELAY_MS = 200;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected UiUtils() {
    }

    private static Context appContext() {
        return AndroidBase.getBaseContext();
    }

    // ---- sizes ----

    public static int d2p(float dp) {
        return dp2px(dp);
    }

    public static int d2p(Resources resources, float dp) {
        return dp2px(resources, dp);
    }

    public static int getScreenWidth() {
        return appContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return appContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of a 16:9 video as wide as the screen's shorter side.
     */
    public static int getVideoFragHeight() {
        int width = Math.min(getScreenWidth(), getScreenHeight());
        return width * 9 / 16;
    }

    public static int getStatusBarHeight() {
        Resources resources = appContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the device shows on-screen navigation keys (it has no hardware menu key).
     */
    public static boolean hasNavBar() {
        Resources resources = appContext().getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(appContext()).hasPermanentMenuKey();
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A large or extra-large screen.
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // ---- resources ----

    @SuppressWarnings("deprecation")
    public static int getColor(int colorRes) {
        return appContext().getResources().getColor(colorRes);
    }

    public static String getString(int resId) {
        return appContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return appContext().getString(resId, args);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(appContext(), drawableRes);
    }

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimension(int dimenRes) {
        return appContext().getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * normalRes normally, checkedRes while the view is checked or selected.
     */
    public static StateListDrawable getStateListDrawable(int normalRes, int checkedRes) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable checked = getDrawable(checkedRes);
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[]{android.R.attr.state_selected}, checked);
        drawable.addState(new int[]{}, getDrawable(normalRes));
        return drawable;
    }

    // ---- views ----

    /**
     * Sets the text, or "" for null.
     */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    public static void setCompoundDrawablesWithIntrinsicBounds(TextView view, int left, int top, int right, int bottom) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public static void setCompoundDrawablesWithIntrinsicBounds(TextView view, Drawable left, Drawable top, Drawable right,
                                                               Drawable bottom) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * VISIBLE or GONE.
     */
    public static void showOrHideView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Takes the view out of its parent.
     */
    public static void removeView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Takes the container's child with the id out, if there is one.
     */
    public static void removeView(ViewGroup container, int id) {
        if (container == null) {
            return;
        }
        View child = container.findViewById(id);
        if (child != null && child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    /**
     * Puts a centred progress spinner (id view_loading) over the container's content; removeView
     * with that id takes it away.
     */
    public static void showLoading(ViewGroup container) {
        removeView(container, R.id.view_loading);
        ProgressBar progressBar = new ProgressBar(container.getContext());
        progressBar.setId(R.id.view_loading);
        progressBar.setIndeterminate(true);
        addCentred(container, progressBar);
    }

    /**
     * Puts a centred text (id empty_tip) into the container; removeView with that id takes it
     * away.
     */
    public static void showEmptyTip(ViewGroup container, String text) {
        removeView(container, R.id.empty_tip);
        TextView tip = new TextView(container.getContext());
        tip.setId(R.id.empty_tip);
        tip.setGravity(Gravity.CENTER);
        tip.setText(text == null ? "" : text);
        addCentred(container, tip);
    }

    private static void addCentred(ViewGroup container, View view) {
        if (container instanceof FrameLayout) {
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Turns the view by the degrees over the duration, once.
     */
    public static void rotateView(View view, long durationMs, float degrees) {
        if (view == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(0, degrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(durationMs);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    // ---- positions on screen ----

    private static int[] location(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int getLocationLeftX(View view) {
        return location(view)[0];
    }

    public static int getLocationRightX(View view) {
        return location(view)[0] + view.getWidth();
    }

    public static int getLocationCenterX(View view) {
        return location(view)[0] + view.getWidth() / 2;
    }

    public static int getLocationBottomY(View view) {
        return location(view)[1] + view.getHeight();
    }

    // ---- text measuring ----

    /**
     * Height the view takes for its current text at its current width (or the screen's width when
     * it has not been laid out yet).
     */
    public static int getTextViewHeight(TextView view) {
        int width = view.getWidth() > 0 ? view.getWidth() : getScreenWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Height of the text in the view's text style at the width, showing at most maxLines lines.
     */
    public static int getTextViewHeight(TextView view, String text, int width, int maxLines) {
        StaticLayout layout = layout(view, text, width);
        int lines = Math.min(layout.getLineCount(), maxLines);
        return lines <= 0 ? 0 : layout.getLineBottom(lines - 1) + view.getCompoundPaddingTop()
                + view.getCompoundPaddingBottom();
    }

    /**
     * Number of lines the text takes in the view's text style at the width.
     */
    public static int getTextLineCount(TextView view, String text, int width) {
        return layout(view, text, width).getLineCount();
    }

    @SuppressWarnings("deprecation")
    private static StaticLayout layout(TextView view, String text, int width) {
        return new StaticLayout(text == null ? "" : text, view.getPaint(), Math.max(width, 1),
                Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), false);
    }

    // ---- keyboard ----

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the keyboard for the view a moment later, once its window has focus.
     */
    public static void showKeyboardDelay(final View view) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(view);
            }
        }, KEYBOARD_DELAY_MS);
    }

    public static void dismissKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- formats ----

    /**
     * An amount in fen (hundredths of a yuan) in yuan, without trailing zeros: 1990 gives "19.9",
     * 2000 gives "20"; "0" for null.
     */
    public static String fen2Yuan(Number fen) {
        if (fen == null) {
            return "0";
        }
        return plain(BigDecimal.valueOf(fen.longValue()).movePointLeft(2));
    }

    /**
     * The number with at most two decimals and no trailing zeros: 19.9 gives "19.9", 20.0 gives
     * "20".
     */
    public static String getPersonCount(Float value) {
        if (value == null) {
            return "0";
        }
        return plain(new BigDecimal(value.toString()).setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    private static String plain(BigDecimal value) {
        BigDecimal stripped = value.stripTrailingZeros();
        if (stripped.scale() < 0) {
            stripped = stripped.setScale(0);
        }
        return stripped.toPlainString();
    }

    /**
     * Seconds as "mm:ss" ("hh:mm:ss" from an hour on).
     */
    public static String length2Time(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Where playback stopped (seconds), as the message on continuing shows it.
     */
    public static String length2TimeForContinue(long seconds) {
        return length2Time(seconds);
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String formatTimeText(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds left as "hh:mm:ss".
     */
    public static String formatCutDownTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * A byte count (or bytes per second) in B, KB or MB with one decimal, e.g. "1.5MB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
    }
}
