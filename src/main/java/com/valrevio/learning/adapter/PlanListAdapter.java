package com.valrevio.learning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevio.learning.R;
import com.valrevio.learning.model.SectionVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of one chapter of a study plan (the chapter at getChapterPosition() in the plan's
 * list): each cell shows the section's number and name, whether it is locked, open or passed, and
 * the stars earned.
 */
public class PlanListAdapter extends BaseAdapter {

    private final Context context;
    private final int chapterPosition;
    private List<SectionVO> sections = new ArrayList<SectionVO>();

    public PlanListAdapter(Context context, int chapterPosition) {
        this.context = context;
        this.chapterPosition = chapterPosition;
    }

    public void setSections(List<SectionVO> sections) {
        this.sections = sections == null ? new ArrayList<SectionVO>() : sections;
        notifyDataSetChanged();
    }

    public int getChapterPosition() {
        return chapterPosition;
    }

    public SectionVO getSection(int position) {
        return sections.get(position);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return getSection(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_section, parent, false);
        }
        SectionVO section = getSection(position);
        TextView indexView = (TextView) convertView.findViewById(R.id.tv_section_index);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_section_name);
        TextView stateView = (TextView) convertView.findViewById(R.id.tv_section_state);
        indexView.setText(String.valueOf(position + 1));
        nameView.setText(section.catalog == null ? "" : section.catalog.getName());
        stateView.setText(stateText(section));
        // Locked sections are dimmed; they still take clicks, which explain why they are locked.
        convertView.setAlpha(section.state == SectionVO.STATE_LOCKED ? 0.5f : 1f);
        return convertView;
    }

    static String stateText(SectionVO section) {
        switch (section.state) {
            case SectionVO.STATE_PASSED:
                return stars(section.stars);
            case SectionVO.STATE_UNLOCKED:
            case SectionVO.STATE_OPEN:
                return "去学习";
            default:
                return "未解锁";
        }
    }

    /**
     * Three stars, the earned ones filled: 2 gives "★★☆".
     */
    static String stars(int stars) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            text.append(i < stars ? '★' : '☆');
        }
        return text.toString();
    }
}
