/*
 * Draws one row of an answer card: a number label and a horizontal strip that holds either a
 * tappable letter box for each option or a gray tip. render clears and rebuilds the strip from the
 * ExerciseItem each time it runs. Tapping a letter toggles that option on the item and calls
 * render again, so the item holds the only answer state and the row follows it.
 */
package com.valrevio.kdtk.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.exam.model.ExerciseItem;
import com.yt.ytdeep.client.dto.ExamItemDTO;

/**
 * One line of a scanned answer card: the item's number and its options as letters to mark (a
 * single-choice or judge item takes one, a multiple-choice item several). An item that is not
 * answered by options says so.
 */
public class ExamItemView extends LinearLayout {

    /**
     * Fill of a chosen letter, stroke of every letter, and text color of an unchosen one.
     */
    private static final int BLUE = Color.parseColor("#00AEFF");

    private final TextView numberText;
    private final LinearLayout optionsLayout;
    /**
     * The item last rendered; click listeners toggle through this field.
     */
    private ExerciseItem item;

    public ExamItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Padding is 10 dp, so at density 2 it is 20 px.
        int pad = Math.round(10 * density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);

        numberText = new TextView(context);
        numberText.setTextSize(15);
        // The 40 dp minimum width lines the option strips up across rows whatever the number's
        // width.
        numberText.setMinWidth(Math.round(40 * density));
        addView(numberText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(HORIZONTAL);
        // Width 0 with weight 1 lets the options take the rest of the row after the number.
        addView(optionsLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void render(ExerciseItem exerciseItem) {
        this.item = exerciseItem;
        numberText.setText(exerciseItem.getNumber() + ".");
        // Clearing first lets render run any number of times without piling up letters.
        optionsLayout.removeAllViews();
        int type = exerciseItem.getAnswerType();
        boolean byOptions = type == ExamItemDTO.EXAMITEM_ANSWERTYPE_SINGLE
                || type == ExamItemDTO.EXAMITEM_ANSWERTYPE_MULTIPLE
                || type == ExamItemDTO.EXAMITEM_ANSWERTYPE_JUDGE
                || type == ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS;
        // An option-answered type whose option count is zero or less also gets the tip instead of
        // letters.
        if (!byOptions || exerciseItem.getOptionNum() <= 0) {
            TextView tip = new TextView(getContext());
            tip.setTextColor(Color.GRAY);
            tip.setText("非选择题，请在纸上作答");
            optionsLayout.addView(tip);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(34 * density);
        int gap = Math.round(8 * density);
        for (int i = 0; i < exerciseItem.getOptionNum(); i++) {
            final int option = i;
            final TextView letter = new TextView(getContext());
            letter.setGravity(Gravity.CENTER);
            // Letters count up from A, so option 2 shows C.
            letter.setText(String.valueOf((char) ('A' + i)));
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = gap;
            optionsLayout.addView(letter, params);
            paint(letter, exerciseItem.isChosen(i), exerciseItem.isMultiple());
            letter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row is rebuilt after the toggle, so every letter shows the item's
                    // state afterwards, including any change toggle made to other options.
                    item.toggle(option);
                    render(item);
                }
            });
        }
    }

    /**
     * Multiple-choice options are squares and the rest are circles, each with a 2 px blue ring,
     * filled blue when chosen.
     */
    private static void paint(TextView letter, boolean chosen, boolean multiple) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(multiple ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        shape.setStroke(2, BLUE);
        shape.setColor(chosen ? BLUE : Color.WHITE);
        letter.setBackgroundDrawable(shape);
        letter.setTextColor(chosen ? Color.WHITE : BLUE);
    }
}
