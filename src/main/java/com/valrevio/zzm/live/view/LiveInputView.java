/*
 * Bottom input bar for a live room that switches between three layouts: portrait (text field, plus
 * a like button on tab 0), landscape (an icon row with the text field hidden) and a send layout
 * while the keyboard is up. Callers drive it through keyboardOpen and keyboardClose. keyboardClose
 * copies the typed text into savedText and clears the field, and keyboardOpen puts that text back,
 * so a draft survives the keyboard hiding. A text watcher keeps the send button disabled whenever
 * the field is empty. One click listener is shared by every button, so callers tell them apart by
 * view id.
 */
package com.valrevio.zzm.live.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;

/**
 * 直播间的输入框
 */
public class LiveInputView extends BaseCustomView {
    private EditText input;

    /**
     * renderPortrait and renderLandscape set the visibility of all these buttons. renderSend
     * touches only send, like, question and danmaku, and leaves quality and landscapeInputButton
     * as the last layout left them.
     */
    private ImageButton sendButton, questionButton, danmakuButton, likeButton, qualityButton;
    private Button landscapeInputButton;
    private View rootView;
    private String savedText; // 保存键盘关闭前的文字

    public LiveInputView(Context context) {
        super(context);
    }

    public LiveInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_live_input, this);
        rootView = findViewById(R.id.view_root);
        input = (EditText) findViewById(R.id.et_input);
        landscapeInputButton = (Button) findViewById(R.id.btn_input_landscape);
        likeButton = (ImageButton) findViewById(R.id.ib_like);
        questionButton = (ImageButton) findViewById(R.id.ib_question);
        danmakuButton = (ImageButton) findViewById(R.id.ib_danmaku);
        sendButton = (ImageButton) findViewById(R.id.ib_send);
        qualityButton = (ImageButton) findViewById(R.id.ib_quality);

        // Runs after every edit, including the setText calls from keyboardOpen, keyboardClose and
        // clearInput, so text set in code also enables or disables send.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(!TextUtils.isEmpty(input.getText().toString()));
            }
        });
        // Starts disabled because the field starts empty and the watcher only fires on a change.
        sendButton.setEnabled(false);
    }

    /**
     * Before any keyboardClose, savedText is null; setText then leaves the field empty and skips
     * moving the cursor.
     */
    public void keyboardOpen() {
        renderSend();
        setText(savedText);
    }

    /**
     * The draft must be saved before the field is cleared; swapping these two lines would save an
     * empty string and lose the text. Orientation is read from the context at call time, and
     * tabPosition only matters in portrait.
     */
    public void keyboardClose(int tabPosition) {
        saveInputText();
        setText("");
        input.setCursorVisible(false);
        if (UiUtils.isPortrait(getContext())) {
            renderPortrait(tabPosition);
        } else {
            renderLandscape();
        }
    }

    private void saveInputText() {
        savedText = input.getText().toString();
    }

    /**
     * Only tabs 0 and 1 are handled. Any other position keeps the like button's icon, padding and
     * visibility, the hint and the right margin from the previous render. Margins are changed in
     * place on the field's existing layout params object.
     */
    public void renderPortrait(int tabPosition) {
        sendButton.setVisibility(GONE);
        questionButton.setVisibility(GONE);
        danmakuButton.setVisibility(GONE);
        landscapeInputButton.setVisibility(GONE);
        qualityButton.setVisibility(GONE);

        input.setVisibility(VISIBLE);

        LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) input.getLayoutParams();
        inputLayoutParams.leftMargin = DensityUtil.dp2px(12);

        switch (tabPosition) {
            case 0:
                inputLayoutParams.rightMargin = 0;
                likeButton.setImageResource(R.drawable.ic_live_like_port);
                likeButton.setPadding(DensityUtil.dp2px(16), likeButton.getPaddingTop(), DensityUtil.dp2px(16), likeButton.getPaddingBottom());
                input.setHint(R.string.hint_live_discuss);
                likeButton.setVisibility(VISIBLE);
                break;
            case 1:
                inputLayoutParams.rightMargin = DensityUtil.dp2px(12);
                input.setHint(R.string.hint_live_question);
                likeButton.setVisibility(GONE);
                break;
        }
        rootView.setBackgroundResource(R.color.color_1c);
    }

    /**
     * Hides the text field and shows the full icon row. The field's margins are still reset here
     * to 16 dp on the left and 0 on the right.
     */
    public void renderLandscape() {
        sendButton.setVisibility(GONE);
        likeButton.setVisibility(VISIBLE);
        questionButton.setVisibility(VISIBLE);
        danmakuButton.setVisibility(VISIBLE);
        landscapeInputButton.setVisibility(VISIBLE);
        qualityButton.setVisibility(VISIBLE);

        input.setVisibility(GONE);

        likeButton.setImageResource(R.drawable.ic_directseeding_crossscreen_praise);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) input.getLayoutParams();
        param.leftMargin = DensityUtil.dp2px(16);
        param.rightMargin = 0;
        likeButton.setPadding(DensityUtil.dp2px(20), likeButton.getPaddingTop(), DensityUtil.dp2px(10), likeButton.getPaddingBottom());
        input.setHint(R.string.hint_live_discuss);

        rootView.setBackgroundResource(R.color.black_alpha_percent_55);
    }

    /**
     * Shown while the keyboard is open: the send button replaces the like, question and danmaku
     * icons.
     */
    public void renderSend() {
        sendButton.setVisibility(VISIBLE);
    	likeButton.setVisibility(GONE);
    	questionButton.setVisibility(GONE);
    	danmakuButton.setVisibility(GONE);
    }

    public void renderDanmaku(boolean isShow) {
        danmakuButton.setImageResource(isShow ? R.drawable.ic_live_danmaku
                : R.drawable.ic_live_danmaku_close);
    }

    public EditText getInput() {
        return input;
    }

    public String getText() {
        return input.getText().toString();
    }

    /**
     * Moves the cursor to the end so typing continues after restored text. Empty or null text
     * skips setSelection, since text.length() would throw on null. Any exception from either call
     * is swallowed.
     */
    public void setText(String text) {
        try {
            input.setText(text);
            if (!TextUtils.isEmpty(text))
                input.setSelection(text.length());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Also clears savedText, so the next keyboardOpen restores an empty field.
     */
    public void clearInput() {
        input.setText("");
        savedText = "";
    }

    /**
     * 切换清晰度
     *
     * @param qualityResId 切换清晰度后的图片
     */
    public void switchQuality(int qualityResId) {
        qualityButton.setImageResource(qualityResId);
    }

    /**
     * The listener goes to the six buttons rather than to this view itself, so a click elsewhere
     * on the bar does not reach it through this method.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        likeButton.setOnClickListener(l);
        questionButton.setOnClickListener(l);
        danmakuButton.setOnClickListener(l);
        sendButton.setOnClickListener(l);
        landscapeInputButton.setOnClickListener(l);
        qualityButton.setOnClickListener(l);
    }
}
