/*
 * EditText that swaps its right compound drawable between a clear icon and an optional icon from
 * the drawableRight attribute. While focused with text it shows the clear icon. Otherwise it shows
 * the configured icon when the field is empty, or no icon. Touching the right icon clears the
 * text, or calls the delegate's onRightClick when the field is already empty, and text changes are
 * also forwarded to the delegate. Both onTextChanged and the focus listener lead to the same
 * choice of drawable.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.DrawableUtil;

public class YTEditText extends EditText implements View.OnTouchListener {
    /**
     * Resource id from drawableRight, or 0 when no attributes are given or the attribute is
     * absent; 0 means no fallback icon.
     */
    protected int drawableRightId = 0;
    private int [] drawableAttrs;
    private TextDelegate delegate;

    public YTEditText(Context context) {
        super(context);
        init(context, null);
    }

    public YTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public YTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TextDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TextDelegate delegate) {
        this.delegate = delegate;
    }

    protected void init(Context context, AttributeSet attrs){
        if(attrs != null) {
            drawableAttrs = new int[]{
                    android.R.attr.drawableRight,
            };
            // Index 0 in the TypedArray matches the single entry of drawableAttrs.
            TypedArray ta = context.obtainStyledAttributes(attrs, drawableAttrs);// 读取单个数值
            drawableRightId = ta.getResourceId(0, 0);
            ta.recycle();// TypedArray工作完成，释放
        }
        initListeners();
    }

    protected void initListeners(){
        setOnTouchListener(this);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon();
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The delegate hears every change before the icon is updated, including the empty text set
        // by onTouch.
        if(delegate != null){
            delegate.onTextChanged(text);
        }
        if(isFocused() && text.toString().length() > 0){
            // 2 is the right slot, the same index onTouch reads from getCompoundDrawables.
            DrawableUtil.setDrawables(this, R.drawable.icon_clear, 2);
        }else{
            updateRightDrawable();
        }
    }

    private void updateRightDrawable(){
        // Restores the configured icon only for empty text. Otherwise the right, top and bottom
        // slots are cleared and the left drawable is kept.
        if(drawableRightId > 0 && getEditableText().length() == 0){
            DrawableUtil.setDrawables(this, drawableRightId, 2);
        }else{
            Drawable [] drawables = getCompoundDrawables();
            setCompoundDrawables(drawables[0], null, null, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        Drawable right = getCompoundDrawables()[2];
        int extra = DisplayUtil.dipToPixels(getResources(), 5);
        // A hit is a touch within the right drawable's width of the right edge, with 5dp of slack.
        // On release it clears the text if there is any, otherwise it calls onRightClick(). Other
        // touches return false, so normal editing goes on.
        if (right != null && event.getX() + extra >= (getWidth() - right.getBounds().width())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (getEditableText().toString().length() > 0) {
                    setText("");
                }else if (delegate != null){
                    delegate.onRightClick();
                }
            }
            // Every touch in the zone is consumed, down and move included, so the EditText itself
            // does not handle it.
            consumed = true;
        }
        return consumed;
    }

    /**
     * Runs on focus change, so gaining focus with text shows the clear icon and losing focus
     * removes it.
     */
    private void updateClearIcon(){
        String text = getText().toString();
        int curLen = text.length();
        if(isFocused() && curLen > 0) {
            DrawableUtil.setDrawables(this, R.drawable.icon_clear, 2);
        }else{
            updateRightDrawable();
        }
    }

    /**
     * Both callbacks are empty, so a subclass overrides only the one it needs.
     */
    public static class TextDelegate{
        public void onTextChanged(CharSequence text){}
        public void onRightClick(){}
    }
}
