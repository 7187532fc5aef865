/*
 * A fixed-size label placed on a screenshot, holding a read-only TextView and an EditText stacked
 * in the same frame, with only one visible at a time. setStatus swaps them, copying the text
 * across and showing or hiding the soft keyboard; getText reads whichever one is current.
 * onMeasure forces the size given in dp, and the static getViewWidth and getViewHeight give that
 * same pixel size, so a parent can place a tag before it is measured. The side only sets whether
 * the text is aligned to the left or the right edge.
 */
package com.valrevio.bugreporter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A note put on a screenshot (PictureTagLayout): a small label of a fixed size; in Edit its text
 * is typed, in Normal it is shown. A tag on the right half of the picture points to the right
 * (Side.Right), one on the left half to the left.
 */
public class PictureTag extends FrameLayout {

    public enum StatusType {
        Normal, Edit
    }

    public enum Side {
        Left, Right
    }

    /**
     * Both sizes are in dp and are turned into pixels each time they are used.
     */
    private static final int WIDTH_DP = 140;
    private static final int HEIGHT_DP = 36;

    private final TextView textView;
    private final EditText editText;
    private StatusType status = StatusType.Normal;

    public PictureTag(Context context, Side side) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        // A corner radius of half the height gives fully rounded ends: 36 dp tall gives an 18 dp
        // radius.
        background.setCornerRadius(dp(HEIGHT_DP) / 2f);
        setBackground(background);
        int pad = dp(8);
        setPadding(pad, 0, pad, 0);

        int gravity = (side == Side.Right ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setSingleLine(true);
        textView.setGravity(gravity);
        textView.setHint("点击输入问题");
        textView.setHintTextColor(0xAAFFFFFF);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = new EditText(context);
        editText.setTextColor(Color.WHITE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setSingleLine(true);
        editText.setGravity(gravity);
        editText.setBackground(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setVisibility(GONE);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The tag's width in pixels. */
    public static int getViewWidth() {
        return staticDp(WIDTH_DP);
    }

    /** The tag's height in pixels. */
    public static int getViewHeight() {
        return staticDp(HEIGHT_DP);
    }

    /**
     * Uses the system display metrics, because a static method has no view to take resources from.
     */
    private static int staticDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so the size the parent offers is ignored and the tag is always
        // getViewWidth() by getViewHeight() pixels.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getViewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getViewHeight(), MeasureSpec.EXACTLY));
    }

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Entering Edit copies the shown text into the field and puts the cursor at its end.
        // Leaving Edit copies the typed text back, so the TextView holds the last committed text.
        if (status == StatusType.Edit) {
            editText.setText(textView.getText());
            editText.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            textView.setText(editText.getText());
            textView.setVisibility(VISIBLE);
            editText.setVisibility(GONE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    public String getText() {
        // In Edit the text comes from the field, so text that is typed but not yet committed is
        // included.
        return (status == StatusType.Edit ? editText.getText() : textView.getText()).toString();
    }
}
