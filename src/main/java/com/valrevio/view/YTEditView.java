/*
 * A composite search input made of an EditText and a clear button, inflated from a layout into
 * this view. The view watches its own text, passes each change to an optional delegate and shows
 * the clear button only while there is text. Tapping clear empties the field, which runs the same
 * watcher path, so the delegate sees the empty text and the button hides. setupInput styles the
 * field as a single-line search box. The accessors forward to the inner EditText, so initView must
 * have run first.
 */
package com.valrevio.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

import java.lang.reflect.Field;

/**
 * 自定义组合的EditText
 */
public class YTEditView extends BaseCustomView implements TextWatcher, View.OnClickListener {

    private EditText editText;
    private ImageView clearButton;
    /**
     * This is optional; while it is null, text changes only toggle the clear button.
     */
    private TextChangeListener delegate;

    public void setDelegate(TextChangeListener delegate) {
        this.delegate = delegate;
    }

    public YTEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YTEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YTEditView(Context context) {
        super(context);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // Inflates into this view, so the lookups below find the views that were just added.
        View.inflate(context, R.layout.view_edit_text, this);
        editText = (EditText) findViewById(R.id.et_input);
        clearButton = (ImageView) findViewById(R.id.iv_clear);

        // 监听文本变化
        editText.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * 设置编辑框
     * 
     * @param hint 输入提示
     */
    public void setupInput(int hint) {
        // Only left padding is set; top, right and bottom become 0.
        editText.setPadding(DensityUtil.dp2px(10), 0, 0, 0);
        // 输入法按钮为搜索
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 设置单行
        editText.setSingleLine();
        // 文字左对齐、垂直居中
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editText.setHint(hint);
        editText.setTextColor(FragmentTags.getColor(R.color.search_text_edit));
        editText.setHintTextColor(FragmentTags.getColor(R.color.search_text_edit_hint));
        editText.setTextSize(14);
        editText.setCompoundDrawablePadding(DensityUtil.dp2px(10));
        // 设置输入提示图标
        editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.actionbar_ic_search_normal, 0, 0, 0);
        // 利用java反射机制设置光标颜色
        try {
            // The cursor drawable is set through a private TextView field by reflection. If the
            // field is missing or inaccessible, the exception is swallowed and the default cursor
            // stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.shape_cursor_blue);
        } catch (Exception e) {
        }
    }

    public String getText() {
        return editText.getEditableText().toString();
    }

    public void setText(String text) {
        this.editText.setText(text);
    }

    public void setHint(String hint) {
        this.editText.setHint(hint);
    }

    public void setSelection(int index) {
        FragmentTags.setCursorPosition(editText, index);
    }

    public void performEditorAction(int actionCode) {
        // Runs the given IME action as if it had been pressed, so a listener set through
        // setOnEditorActionListener receives it.
        editText.onEditorAction(actionCode);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The delegate is notified on every edit, before the clear button changes, and that
        // includes the clear done in onClick.
        if (delegate != null) {
            delegate.onTextChange(s);
        }
        if (s.toString().length() > 0) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Emptying the text reaches onTextChanged with length 0, which hides this button.
        editText.setText("");
    }

    public static interface TextChangeListener {
        void onTextChange(CharSequence s);
    }
}
