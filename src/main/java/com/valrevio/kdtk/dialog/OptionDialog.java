package com.valrevio.kdtk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of options that slides up from the bottom of the screen, one row each. A tap on a row
 * closes the dialog and tells the listeners the row's position. The options can be changed while
 * the dialog lives (addOption, removeOption); refreshUI() and show() put the present list on the
 * screen.
 */
public class OptionDialog extends Dialog {

    private final ArrayList<String> options = new ArrayList<String>();
    private final List<OnOptionListener> listeners = new ArrayList<OnOptionListener>();
    private LinearLayout optionList;

    public OptionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionList = new LinearLayout(getContext());
        optionList.setOrientation(LinearLayout.VERTICAL);
        optionList.setBackgroundColor(Color.WHITE);
        setContentView(optionList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        refreshUI();
    }

    /**
     * The options as string resources, top to bottom.
     */
    public void setOptions(int[] resIds) {
        options.clear();
        for (int resId : resIds) {
            options.add(getContext().getString(resId));
        }
        refreshUI();
    }

    /**
     * The options as texts, top to bottom.
     */
    public void setOptions(List<String> texts) {
        options.clear();
        options.addAll(texts);
        refreshUI();
    }

    /**
     * The present options; changing the list returned changes nothing.
     */
    public ArrayList<String> getOptions() {
        return new ArrayList<String>(options);
    }

    /**
     * Puts the option in at the position (the end when the position is past it).
     */
    public void addOption(int position, String text) {
        options.add(Math.max(0, Math.min(position, options.size())), text);
        refreshUI();
    }

    public void removeOption(String text) {
        options.remove(text);
        refreshUI();
    }

    public void addOnOptionListener(OnOptionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Builds the rows of the present options.
     */
    public void refreshUI() {
        if (optionList == null) {
            return;
        }
        optionList.removeAllViews();
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < options.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0xffe5e5e5);
                optionList.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = new TextView(getContext());
            row.setText(options.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(0xff333333);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    for (OnOptionListener listener : new ArrayList<OnOptionListener>(listeners)) {
                        listener.onOption(position);
                    }
                }
            });
            optionList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }
}
