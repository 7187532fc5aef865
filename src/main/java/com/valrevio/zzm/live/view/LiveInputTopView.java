/*
 * Landscape input bar that keeps the send button enabled only while the field has text. It saves a
 * draft across hide and show: keyboardClose saves the text and hides the bar, restoreInputText
 * writes the saved text back, and showInput shows the bar again with the cursor and keyboard.
 * clearInput empties both the field and the saved draft, so an old message cannot come back on the
 * next restore.
 */
package com.valrevio.zzm.live.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;

/**
 * 横屏时顶部的输入栏
 */
public class LiveInputTopView extends BaseCustomView {


    /**
     * Null until storeInputText or clearInput first runs, so an earlier restoreInputText passes
     * null to setText.
     */
    private String storedText;
    private EditText input;
    private ImageButton sendButton;

    public LiveInputTopView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LiveInputTopView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveInputTopView(final Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context, final AttributeSet attrs) {
        inflate(context, R.layout.view_live_input_top, this);
        input = (EditText) findViewById(R.id.et_input_landscape);
        sendButton = (ImageButton) findViewById(R.id.ib_send);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Reads the field, not s; text of only spaces counts as non-empty and enables
                // send.
                sendButton.setEnabled(!TextUtils.isEmpty(LiveInputTopView.this.input.getText().toString()));
            }
        });
        // The watcher only fires on later edits, so the button has to start disabled here to match
        // the empty field.
        sendButton.setEnabled(false);
    }


    /**
     * Only the send button gets the listener, so clicks on the rest of the bar are ignored.
     */
    @Override public void setOnClickListener(@Nullable final OnClickListener l) {
        sendButton.setOnClickListener(l);

    }

    public EditText getInput() {
        return input;
    }

    public String getText() {
        return input.getText().toString();
    }

    public void keyboardClose() {
        // Saves the text before hiding it; INVISIBLE still keeps the bar's layout space.
        storeInputText();
        input.setCursorVisible(false);
        setVisibility(INVISIBLE);
    }

    public void restoreInputText() {
        setText(storedText);
    }

    public void storeInputText() {
        storedText = input.getText().toString();
    }

    public void setText(String text) {
        // Any exception from setting the text or selection is swallowed, so a failure leaves the
        // field as it was.
        try {
            input.setText(text);
            if (!TextUtils.isEmpty(text)) {
                // Puts the cursor after the last character: for "hi" the selection is 2.
                input.setSelection(text.length());
            }
        } catch (Exception e) {
        }
    }

    public void clearInput() {
        input.setText("");
        // Clears the draft too, so a later restoreInputText does not bring back already sent text.
        storedText = "";
    }

    public void showInput() {
        // Shows the bar before requesting the keyboard.
        setVisibility(VISIBLE);
        input.setCursorVisible(true);
        UiUtils.showKeyboard(input);
    }
}
