package com.valrevio.kdtk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of the audio players, sliding up from the bottom. Its items follow the player's
 * mode: 16 (book audio) sleep timer, skin, error report, batch download; 18 (lesson audio) sleep
 * timer, skin, error report; 17 (follow-reading) skin, error report. The timer item shows the time
 * left while a timer runs. A tap closes the menu and tells the listener the item's index.
 */
public class MenuDialog extends Dialog {

    public static final int MODE_BOOK_AUDIO = 16;
    public static final int MODE_REPEAT = 17;
    public static final int MODE_LESSON_AUDIO = 18;

    public interface OnMenuItemClickListener {
        void onItemClick(int index);
    }

    private static final String TIMER = "倒计时";
    private static final String SKIN = "切换皮肤";
    private static final String ERROR = "错误反馈";
    private static final String BATCH_DOWNLOAD = "批量下载";

    private final LinearLayout itemList;
    private final List<TextView> itemViews = new ArrayList<TextView>();
    private OnMenuItemClickListener listener;

    public MenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemList = new LinearLayout(context);
        itemList.setOrientation(LinearLayout.VERTICAL);
        itemList.setBackgroundColor(Color.WHITE);
        setContentView(itemList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Lays the items of the mode out; countDown is the timer's time left in ms (0 or less: no
     * timer runs).
     */
    public void refreshUI(int mode, long countDown) {
        List<String> items = new ArrayList<String>();
        if (mode != MODE_REPEAT) {
            items.add(countDown > 0 ? UiUtils.length2Time(countDown / 1000) : TIMER);
        }
        items.add(SKIN);
        items.add(ERROR);
        if (mode == MODE_BOOK_AUDIO) {
            items.add(BATCH_DOWNLOAD);
        }
        itemList.removeAllViews();
        itemViews.clear();
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0xffe5e5e5);
                itemList.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = new TextView(getContext());
            row.setText(items.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(0xff333333);
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            itemList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            itemViews.add(row);
        }
    }

    /**
     * The text of item index (to show the timer's time left); null when there is no such item.
     */
    public TextView getMenuTextView(int index) {
        return index >= 0 && index < itemViews.size() ? itemViews.get(index) : null;
    }
}
