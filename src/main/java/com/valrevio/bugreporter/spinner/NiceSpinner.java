/*
 * A TextView that acts as a drop-down. It keeps its own copy of a string list and the index of the
 * chosen item, and shows that item's text. A tap opens an AlertDialog listing every item, and the
 * item tapped becomes the selection through setSelectedIndex.
 */
package com.valrevio.bugreporter.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down: shows the chosen item of its list (the first at the start); a tap offers the list
 * and the item tapped becomes the chosen one.
 */
public class NiceSpinner extends TextView {

    private final List<String> items = new ArrayList<String>();
    private int selectedIndex;

    public NiceSpinner(Context context) {
        super(context);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors run this, so the spinner is clickable however it is created.
     */
    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    /**
     * The list to choose from; the first item is chosen.
     */
    public void attachDataSource(List<String> dataset) {
        items.clear();
        if (dataset != null) {
            items.addAll(dataset);
        }
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // An index outside the list, such as 0 on an empty list, shows empty text but is still
        // stored and returned by getSelectedIndex.
        setText(index >= 0 && index < items.size() ? items.get(index) : "");
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void showList() {
        // With no items, a tap opens nothing.
        if (items.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedIndex(which);
                    }
                })
                .show();
    }
}
