package com.valrevio.zzm.note;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;

/**
 * The small "删除" label shown above a tag in the tag editor; touching it removes that tag (the
 * editor listens, the label's view has the id view_delete).
 */
public class TagLabelPopup {

    private final PopupWindow popup;
    private final TextView deleteView;
    private View targetView;

    public TagLabelPopup(Context context) {
        deleteView = new TextView(context);
        deleteView.setId(R.id.view_delete);
        deleteView.setText("删除");
        deleteView.setTextColor(Color.WHITE);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        deleteView.setGravity(Gravity.CENTER);
        int padding = UiUtils.d2p(10);
        deleteView.setPadding(padding, UiUtils.d2p(4), padding, UiUtils.d2p(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#cc333333"));
        background.setCornerRadius(UiUtils.d2p(4));
        deleteView.setBackground(background);
        popup = new PopupWindow(deleteView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(false);
        popup.setFocusable(false);
    }

    /**
     * Who hears touches of the label.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        deleteView.setOnTouchListener(listener);
    }

    /**
     * Shows the label above the tag (again above another one, if it showed elsewhere).
     */
    public void showLabel(View target) {
        targetView = target;
        deleteView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (target.getWidth() - deleteView.getMeasuredWidth()) / 2;
        int y = -target.getHeight() - deleteView.getMeasuredHeight() - UiUtils.d2p(4);
        if (popup.isShowing()) {
            popup.update(target, x, y, -1, -1);
        } else {
            popup.showAsDropDown(target, x, y);
        }
    }

    public void dismissLabel() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * The tag the label is (or was last) shown for.
     */
    public View getTargetView() {
        return targetView;
    }
}
