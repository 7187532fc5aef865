package com.valrevio.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.mediator.vo.StudyPlanVO;
import com.yt.ytdeep.client.dto.StudyPlanDTO;

/**
 * One study plan in a list or pager: its name, its sections and learners, and for a plan of the
 * user's (StudyPlanVO) how many sections are passed.
 */
public class StudyPlanItemView extends LinearLayout {

    private final TextView nameText;
    private final TextView infoText;

    public StudyPlanItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(24, 24, 24, 24);
        setBackgroundColor(Color.WHITE);
        nameText = new TextView(context);
        nameText.setTextSize(17);
        nameText.setTextColor(0xFF333333);
        infoText = new TextView(context);
        infoText.setTextColor(0xFF999999);
        addView(nameText);
        addView(infoText);
    }

    /**
     * Fewer lines and smaller text, for the pager of a home module.
     */
    public void useCompactStyle() {
        setPadding(16, 12, 16, 12);
        nameText.setTextSize(15);
        nameText.setMaxLines(1);
    }

    public void bindPlan(StudyPlanDTO plan) {
        setTag(plan);
        nameText.setText(plan.getName());
        StringBuilder info = new StringBuilder();
        if (plan.getSectionNum() != null) {
            info.append(plan.getSectionNum()).append("节");
        }
        if (plan instanceof StudyPlanVO && ((StudyPlanVO) plan).getPassNum() != null) {
            info.append(info.length() > 0 ? " · " : "").append("已完成").append(((StudyPlanVO) plan).getPassNum()).append("节");
        } else if (plan.getLearnerCount() != null) {
            info.append(info.length() > 0 ? " · " : "").append(plan.getLearnerCount()).append("人在学");
        }
        infoText.setText(info);
    }
}
