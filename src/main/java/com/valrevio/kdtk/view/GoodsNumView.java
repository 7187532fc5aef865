/*
 * Picks a quantity with an EditText between minus and plus images; the current value lives as an
 * Integer in the EditText's tag instead of being parsed on each read. Button clicks, releases
 * beside the field and typed input all update that tag, and getNum reads it. Above API 15 a global
 * layout listener detects the soft keyboard. It asks the delegate to scroll the field clear of the
 * keyboard, then to scroll back when the keyboard closes.
 */
package com.valrevio.kdtk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralriro.tool.StringUtil;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

public class GoodsNumView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private EditText numberEdit;
    private ImageView minusButton;
    private ImageView plusButton;
    private KeyboardListener delegate;
    /**
     * Set once the keyboard has covered the field, so the hide branch runs once per show.
     */
    private boolean keyboardVisible;

    public KeyboardListener getDelegate() {
        return delegate;
    }

    public void setDelegate(KeyboardListener delegate) {
        this.delegate = delegate;
    }


    /**
     * The methods are no-ops; a delegate overrides what it needs.
     */
    public static class KeyboardListener {
        public void scrollOffset(int y) {
        }

        public void scrollBack() {
        }
    }

    public GoodsNumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    public GoodsNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoodsNumView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(layoutParams);
        //初始化view
        inflate(context, R.layout.goods_num_view, this);

        minusButton = (ImageView) findViewById(R.id.iv_release);
        plusButton = (ImageView) findViewById(R.id.iv_add);
        numberEdit = (EditText) findViewById(R.id.et_num);
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberEdit.setCursorVisible(false);
        // Seeds the tag with 1 before the watcher is attached, so getNum and the buttons have a
        // value from the start.
        setNum(1);

        numberEdit.addTextChangedListener(this);

        if (Build.VERSION.SDK_INT > 15) {
            listenKeyboard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP acts: a release left of the field's screen left edge decrements, and one
        // right of its right edge increments. Returning true for other actions keeps the gesture's
        // later events coming here.
        if(MotionEvent.ACTION_UP==ev.getAction()){
            int x= UiUtils.getLocationLeftX(numberEdit);
            int rx = UiUtils.getLocationRightX(numberEdit);
            if(ev.getRawX()<x){
                decrement();
            }else if(ev.getRawX()>rx){
                increment();
            }
            return false;
        }
        return true;
    }

    private void listenKeyboard() {
        numberEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = ((Activity) getContext()).getWindow().getDecorView().getRootView().getHeight();
                // Keyboard height is the root height minus the visible frame's bottom: 1920 - 1200
                // = 720. If the field's bottom sits 420 from the screen bottom, 420 < 720, so the
                // delegate scrolls by 300.
                int heightDifference = screenHeight - rect.bottom;
                if (delegate != null) {
                    int bottomY = UiUtils.getLocationBottomY(numberEdit);
                    int offset = screenHeight-bottomY;
                    if (offset < heightDifference) {
                        keyboardVisible = true;
                        delegate.scrollOffset(heightDifference - offset);
                        numberEdit.setCursorVisible(true);
                    }
                    // A difference of 0 after a show means the keyboard closed; a blank field is
                    // reset to 1 before scrolling back.
                    if (heightDifference == 0 && keyboardVisible) {
                        if (StringUtil.isBlank(numberEdit.getText().toString())) {
                            setNum(1);
                        }
                        keyboardVisible = false;
                        delegate.scrollBack();
                        numberEdit.setCursorVisible(false);
                    }
                }
            }
        });
    }

    private void moveCursorToEnd() {
        String currentContent = numberEdit.getText().toString();
        int currentPos = currentContent.length();
        numberEdit.setSelection(currentPos);
    }

    public int getNum() {
        // The tag holds an Integer from setNum or afterTextChanged, and the cast unboxes it.
        return (int) numberEdit.getTag();
    }

    private void setNum(int num) {
        numberEdit.setTag(num);
        numberEdit.setText(num + "");
    }

    private void decrement() {
        int number = (int) numberEdit.getTag();
        // Minus stops at 1.
        if (number > 1) {
            setNum(--number);
        }
    }

    private void increment() {
        int number = (int) numberEdit.getTag();
        // Plus steps while the value is at most 500, so it stops at 501.
        if (number <= 500) {
            setNum(++number);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == minusButton) {
            decrement();
        } else if (view == plusButton) {
            increment();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A leading 0 becomes 1, so "05" becomes "15". That setText fires this watcher again,
        // which then takes the else branch. Blank text leaves the tag at its last value, and the
        // cursor is kept at the end.
        if (editable.length() > 0 && editable.charAt(0) == '0') {
            numberEdit.setText('1' + editable.subSequence(1, editable.length()).toString());
        } else {
            String numStr = editable.toString();
            if (StringUtil.isNotBlank(numStr)) {
                numberEdit.setTag(Integer.valueOf(numStr));
            }
            moveCursorToEnd();
        }
    }
}
