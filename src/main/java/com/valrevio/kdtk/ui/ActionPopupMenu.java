package com.valrevio.kdtk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of actions that drops down from a title bar's button: one row per MenuItem (icon and
 * title), in the order added. A row's onClick does its action; the menu stays open until
 * dismiss().
 */
public class ActionPopupMenu extends PopupWindow {

    private final Context context;
    private final LinearLayout itemLayout;
    private final List<MenuItem> items = new ArrayList<MenuItem>();

    public ActionPopupMenu(Context context) {
        super(context);
        this.context = context;
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dp2px(context.getResources(), 4);
        itemLayout.setPadding(0, pad, 0, pad);
        itemLayout.setBackgroundColor(Color.WHITE);
        setContentView(itemLayout);
        setWidth(DensityUtil.dp2px(context.getResources(), 160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addMenuItem(MenuItem item) {
        items.add(item);
        itemLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context.getResources(), 44)));
    }

    public int getMenuItemCount() {
        return items.size();
    }

    public MenuItem getMenuItem(int index) {
        return items.get(index);
    }

    /**
     * Drops the menu down from the anchor, right-aligned with it.
     */
    public void show(View anchor) {
        if (items.isEmpty() || isShowing()) {
            return;
        }
        int offsetX = anchor.getWidth() - getWidth();
        showAsDropDown(anchor, offsetX, 0);
    }

    /**
     * A row of the menu: its icon on the left and its title; a tap calls onClick.
     */
    public abstract static class MenuItem extends TextView implements View.OnClickListener {

        public MenuItem(Context context, int defStyleAttr) {
            super(context, null, defStyleAttr);
            int pad = DensityUtil.dp2px(context.getResources(), 14);
            setPadding(pad, 0, pad, 0);
            setCompoundDrawablePadding(DensityUtil.dp2px(context.getResources(), 10));
            setTextColor(Color.rgb(0x33, 0x33, 0x33));
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            setGravity(Gravity.CENTER);
            setOnClickListener(this);
        }

        public void setIcon(int drawableRes) {
            setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }

        public void setTitle(CharSequence title) {
            setText(title);
        }

        /**
         * Places the icon and title within the row (Gravity.LEFT, CENTER...), centred vertically.
         */
        @Override
        public void setGravity(int gravity) {
            super.setGravity(gravity | Gravity.CENTER_VERTICAL);
        }
    }
}
