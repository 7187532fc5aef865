/*
 * Shows a translucent note bar over a playing video: the note text in a scroll view, with a
 * "current/total" page label. An empty note disables and clears the text and makes the background
 * transparent. A non-empty note sets a translucent black background and grows the scroll area to
 * fit the text, up to a quarter of the screen height.
 */
package com.valrevio.kdtk.video.note;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;

/**
 * 观看视频时笔记上层显示视图
 * 
 * 
 */
public class ReadVideoNoteBottomView extends BaseControlView {

    /**
     * Set to a quarter of the screen height. For example, 1920 px gives 480 px.
     */
    private int maxInputHeight;
    private TextView inputText;
    private TextView pageText;
    private ScrollView inputScroll;

    public ReadVideoNoteBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReadVideoNoteBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadVideoNoteBottomView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_video_read_note_bottom_view, this);
        inputText = (TextView) findViewById(R.id.tv_input);
        pageText = (TextView) findViewById(R.id.tv_page);
        inputScroll = (ScrollView) findViewById(R.id.sv_input);
        int height = getResources().getDisplayMetrics().heightPixels;
        maxInputHeight = (int) (height / 4f);
    }

    /**
     * Clicks are routed to the note text only. The bar itself gets no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        inputText.setOnClickListener(listener);
    }

    /**
     * Fires the listener set through setOnClickListener as if the note text were tapped.
     */
    public void performInputClick() {
        inputText.performClick();
    }

    public void render(String idea, int current, int total) {
        if (!TextUtils.isEmpty(idea)) {
            inputText.setEnabled(true);
            inputText.setText(idea);
            setBackgroundResource(R.color.black_alpha_percent_55);
            updateInputHeight();
        } else {
            inputText.setEnabled(false);
            inputText.setText("");
            setBackgroundColor(Color.TRANSPARENT);
        }
        // For example, current 3 and total 10 show "3/10". The label is updated whether or not
        // there is a note.
        pageText.setText(String.format("%d/%d", current, total));
    }

    /**
     * Runs only after render sets non-empty text. The cast requires the scroll view's parent to be
     * a RelativeLayout.
     */
    private void updateInputHeight() {
        String inputTxt = inputText.getText().toString();
        if (!TextUtils.isEmpty(inputTxt)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputScroll.getLayoutParams();
            int inputHeight = UiUtils.getTextViewHeight(inputText);
            // Example: text measuring 600 px against a 480 px limit gives 480, and the rest
            // scrolls. A 200 px text keeps 200.
            params.height = Math.min(inputHeight, maxInputHeight);
            inputScroll.setLayoutParams(params);
        }
    }

}
