package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrevio.kdtk.R;

/**
 * The bottom panel of a downloads list that is not being edited: start all downloads, pause all
 * downloads.
 */
public class SelectAllPanel extends LinearLayout {

    private View allStartButton;
    private View allPauseButton;

    public SelectAllPanel(Context context) {
        super(context);
        initView(context);
    }

    public SelectAllPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_select_all_panel, this);
        setOrientation(HORIZONTAL);
        allStartButton = findViewById(R.id.btn_all_start);
        allPauseButton = findViewById(R.id.btn_all_pause);
    }

    /**
     * One listener serves both buttons; it tells them apart by view id.
     */
    public void bindActions(OnClickListener listener) {
        allStartButton.setOnClickListener(listener);
        allPauseButton.setOnClickListener(listener);
    }
}
