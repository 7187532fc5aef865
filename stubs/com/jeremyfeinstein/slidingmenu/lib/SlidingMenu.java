/*
 * Stand-in for the SlidingMenu library's SlidingMenu (not served): only the members the app calls.
 * A FrameLayout that takes over an Activity's content, holds a menu view at one side (leaving
 * behindOffset pixels of the content uncovered) and shows or hides it; in full-screen touch mode a
 * sideways swipe over the content opens it, and a tap on the dimmed content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** Menu on the right side; any other mode puts it on the left. */
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    /** Slide the Activity's content view (not its whole window). */
    public static final int SLIDING_CONTENT = 1;

    private static final long SLIDE_MILLIS = 200L;

    private final View shade;
    private final int touchSlop;
    private View menu;
    /**
     * The menu starts on the right here; the library's SlidingMenu starts with LEFT when no mode
     * is given.
     */
    private int mode = RIGHT;
    /**
     * Swipes are off until setTouchModeAbove is called; the library starts in TOUCHMODE_MARGIN,
     * where a swipe from the content's edge opens the menu.
     */
    private int touchModeAbove = TOUCHMODE_NONE;
    private int behindOffset;
    private float fadeDegree;
    private boolean open;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shade = new View(context);
        shade.setBackgroundColor(Color.BLACK);
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeMenu();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setBehindOffset(int offset) {
        this.behindOffset = Math.max(0, offset);
        placeMenu();
    }

    public void setFadeDegree(float degree) {
        // Out-of-range degrees are clamped to 0..1 here, where the library throws
        // IllegalStateException.
        this.fadeDegree = Math.max(0f, Math.min(1f, degree));
    }

    /** Moves the Activity's content views into this layout and puts this layout in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored: every style moves the content views, whereas the library with
        // SLIDING_WINDOW slides the whole window's decor view instead.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int index = 0;
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            content.removeViewAt(0);
            addView(child, index++, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        if (menu != null) {
            menu.setVisibility(open ? VISIBLE : GONE);
            menu.setClickable(true);
            addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            placeMenu();
        }
    }

    public View getMenu() {
        return menu;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (open) {
            close(animate);
        } else {
            openMenu(animate);
        }
    }

    private void placeMenu() {
        if (menu == null) {
            return;
        }
        LayoutParams params = (LayoutParams) menu.getLayoutParams();
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        params.leftMargin = mode == RIGHT ? behindOffset : 0;
        params.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menu.setLayoutParams(params);
    }

    private float hiddenX() {
        float width = getWidth() - behindOffset;
        return mode == RIGHT ? width : -width;
    }

    private void openMenu(boolean animate) {
        open = true;
        shade.setAlpha(fadeDegree * 0.5f);
        shade.setVisibility(VISIBLE);
        if (menu == null) {
            return;
        }
        menu.animate().cancel();
        menu.setVisibility(VISIBLE);
        if (animate && getWidth() > 0) {
            menu.setTranslationX(hiddenX());
            menu.animate().translationX(0f).setDuration(SLIDE_MILLIS).start();
        } else {
            menu.setTranslationX(0f);
        }
    }

    private void close(boolean animate) {
        open = false;
        shade.setVisibility(GONE);
        if (menu == null) {
            return;
        }
        menu.animate().cancel();
        if (animate && getWidth() > 0) {
            menu.animate().translationX(hiddenX()).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!open) {
                        menu.setVisibility(GONE);
                        menu.setTranslationX(0f);
                    }
                }
            }).start();
        } else {
            menu.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (open || menu == null || touchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                boolean towardMenu = mode == RIGHT ? dx < -touchSlop : dx > touchSlop;
                if (towardMenu && Math.abs(dx) > Math.abs(dy) * 2) {
                    // The menu opens at once as soon as the swipe qualifies, where the library
                    // drags the content along with the finger.
                    openMenu(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached after a swipe was taken over: the rest of that gesture is used up here.
        return open || super.onTouchEvent(event);
    }
}
