/*
 * Builds a popup menu in code: the constructor makes one fixed-height text row per entry in a
 * white, rounded, outlined column and sets it as the window's content, and a tap on a row closes
 * the window and then passes that row's text to the listener.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrevio.kdtk.util.UiUtils;

import java.util.List;

/**
 * A small drop-down menu: one row per entry, each with its icon; choosing one closes the menu and
 * tells the listener the entry's text.
 */
public class MenuListWindow extends PopupWindow {

    /**
     * Told of the chosen entry.
     */
    public interface OnMenuSelectChangedListener {
        /**
         * Only the entry's text is passed, so two entries with the same text can't be told apart.
         */
        void onChanged(String menu);
    }

    private final LinearLayout menuView;
    private OnMenuSelectChangedListener listener;

    public MenuListWindow(Context context, List<String> menus, List<Integer> icons) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(UiUtils.d2p(4));
        background.setStroke(1, Color.parseColor("#e5e5e5"));
        menuView.setBackground(background);
        for (int i = 0; i < menus.size(); i++) {
            // Final so the click listener below captures this row's own text.
            final String menu = menus.get(i);
            TextView row = new TextView(context);
            row.setText(menu);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.parseColor("#222222"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(UiUtils.d2p(16), 0, UiUtils.d2p(24), 0);
            row.setCompoundDrawablePadding(UiUtils.d2p(10));
            // icons runs parallel to menus and may be null, shorter than menus, or hold nulls;
            // such rows get no icon.
            if (icons != null && i < icons.size() && icons.get(i) != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(icons.get(i), 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes first, then the listener is told; the listener field is
                    // read at tap time, so one set after construction is still used.
                    dismiss();
                    if (listener != null) {
                        listener.onChanged(menu);
                    }
                }
            });
            // Rows are 44 dp high (via UiUtils.d2p) and fill the column's width, so with the
            // window's WRAP_CONTENT width the widest row sets the menu's width.
            menuView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.d2p(44)));
        }
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With focusable also set, the window takes key input such as back, and a tap outside it
        // dismisses it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Space around the menu's rows.
     */
    public void setMenuViewPadding(int left, int top, int right, int bottom) {
        menuView.setPadding(left, top, right, bottom);
    }

    public void setOnMenuSelectChangedListener(OnMenuSelectChangedListener listener) {
        this.listener = listener;
    }
}
