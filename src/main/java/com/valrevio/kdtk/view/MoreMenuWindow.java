package com.valrevio.kdtk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The menu dropped from a screen's "more" button. For an exercise it holds the font size bar
 * (getFontBar); for a PDF the rows "copy text" and, when the document may be printed, "print /
 * export", whose position (0, 1) the listener hears.
 */
public class MoreMenuWindow extends PopupWindow {

    /**
     * Hears the row tapped.
     */
    public interface OnMenuSelectChangedListener {
        void onChanged(int position);
    }

    private final Activity activity;
    private final LinearLayout content;
    private FontSizeBar fontBar;
    private OnMenuSelectChangedListener listener;

    public MoreMenuWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = dp(8);
        content.setPadding(pad, pad, pad, pad);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * The exercise's menu: the font size, now fontSize.
     */
    public void renderForExercise(Activity activity, int fontSize) {
        content.removeAllViews();
        TextView label = new TextView(activity);
        label.setText("字体大小");
        content.addView(label);
        fontBar = new FontSizeBar(activity);
        fontBar.setFontSize(fontSize);
        content.addView(fontBar, new LinearLayout.LayoutParams(dp(240), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The PDF's menu: copy text, and print/export when printable.
     */
    public void renderForPdf(Activity activity, boolean printable) {
        content.removeAllViews();
        fontBar = null;
        addRow(activity, "复制文字", 0);
        if (printable) {
            addRow(activity, "打印/导出", 1);
        }
    }

    private void addRow(Activity activity, String text, final int position) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextSize(16);
        int pad = dp(12);
        row.setPadding(pad, pad, pad * 2, pad);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onChanged(position);
                }
            }
        });
        content.addView(row);
    }

    /** The font size bar of the exercise's menu; null for other menus. */
    public FontSizeBar getFontBar() {
        return fontBar;
    }

    public void setOnMenuSelectChangedListener(OnMenuSelectChangedListener listener) {
        this.listener = listener;
    }
}
