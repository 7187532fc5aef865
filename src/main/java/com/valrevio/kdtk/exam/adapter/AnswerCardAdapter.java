package com.valrevio.kdtk.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.operate.ExamOperate;

import java.util.Map;

/**
 * The answer card of a report: one numbered cell per item, in the exercise's order, green when
 * the item was answered right, red when wrong and grey when it was not answered or not judged.
 * The number is the item's number on the paper where the paper numbers its items (itemIndexs,
 * by item id), else its position.
 */
public class AnswerCardAdapter extends BaseAdapter {

    private static final int COLOR_RIGHT = Color.parseColor("#52D075");
    private static final int COLOR_WRONG = Color.parseColor("#F5645A");
    private static final int COLOR_NONE = Color.parseColor("#BDBDBD");

    private final LayoutInflater inflater;
    private final ExamOperate[] statusArr;
    private Map<String, String> itemIndexs;
    private ExerciseModel exerciseModel;

    public AnswerCardAdapter(Context context, ExamOperate[] statusArr) {
        this(context, statusArr, null);
    }

    public AnswerCardAdapter(Context context, ExamOperate[] statusArr, Map<String, String> itemIndexs) {
        this.inflater = LayoutInflater.from(context);
        this.statusArr = statusArr == null ? new ExamOperate[0] : statusArr;
        this.itemIndexs = itemIndexs;
    }

    /**
     * The exercise the card belongs to; its item numbering is used when the card was given none.
     */
    public void setExerciseModel(ExerciseModel exerciseModel) {
        this.exerciseModel = exerciseModel;
        if (itemIndexs == null && exerciseModel != null) {
            itemIndexs = exerciseModel.getItemIndexMap();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return statusArr.length;
    }

    @Override
    public ExamOperate getItem(int position) {
        return statusArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_answer_card_cell, parent, false);
        }
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        ExamOperate operate = getItem(position);
        String number = null;
        if (itemIndexs != null && operate.getExamItemId() != null) {
            number = itemIndexs.get(String.valueOf(operate.getExamItemId()));
        }
        tvNum.setText(number != null ? number : String.valueOf(position + 1));
        int color;
        if (operate.getUserAnswerState() == ExamOperate.STATE_RIGHT) {
            color = COLOR_RIGHT;
        } else if (operate.getUserAnswerState() == ExamOperate.STATE_WRONG) {
            color = COLOR_WRONG;
        } else {
            color = COLOR_NONE;
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        tvNum.setBackgroundDrawable(circle);
        tvNum.setTextColor(Color.WHITE);
        return view;
    }
}
