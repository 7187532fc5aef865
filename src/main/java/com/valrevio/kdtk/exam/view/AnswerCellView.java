package com.valrevio.kdtk.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * One square of the answer grid of a synthesis item: one character of the answer text, or an
 * empty square. The filler character of an empty answer shows as nothing.
 */
public class AnswerCellView extends TextView {

    public AnswerCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#333333"));
        setTextSize(16);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(1, Color.parseColor("#CCCCCC"));
        setBackgroundDrawable(frame);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ExamItemZongheView.gridItemHeight));
    }

    public void render(int position, String text) {
        if (text == null || ExamItemZongheView.placeholderChar.equals(text)) {
            setText("");
        } else {
            setText(text);
        }
    }
}
