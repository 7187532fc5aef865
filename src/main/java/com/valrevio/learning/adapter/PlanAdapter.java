package com.valrevio.learning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevio.learning.R;
import com.valrevio.learning.model.ChapterVO;
import com.valrevio.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of a study plan on the plan's page: each row has the chapter's name, how many of
 * its sections the user passed, and its sections in a grid (PlanListAdapter). A tap on a section
 * goes to the listener set with setOnItemClickListener, whose parent's adapter is the section
 * grid's PlanListAdapter.
 */
public class PlanAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChapterVO> chapters = new ArrayList<ChapterVO>();
    private AdapterView.OnItemClickListener onItemClickListener;

    public PlanAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setChapters(List<ChapterVO> chapters) {
        this.chapters.clear();
        if (chapters != null) {
            this.chapters.addAll(chapters);
        }
        notifyDataSetChanged();
    }

    /**
     * The chapter at the position; null when there is none (the plan is not loaded yet).
     */
    public ChapterVO getChapter(int position) {
        return position >= 0 && position < chapters.size() ? chapters.get(position) : null;
    }

    public void updateChapter(ChapterVO chapter, int position) {
        if (position >= 0 && position < chapters.size()) {
            chapters.set(position, chapter);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_chapter, parent, false);
        }
        ChapterVO chapter = chapters.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_chapter_name);
        TextView progressView = (TextView) convertView.findViewById(R.id.tv_chapter_progress);
        NoScrollGridView sectionsView = (NoScrollGridView) convertView.findViewById(R.id.gv_sections);
        nameView.setText(chapter.catalog == null ? "" : chapter.catalog.getName());
        int total = chapter.sections == null ? 0 : chapter.sections.size();
        progressView.setText(chapter.passCount + "/" + total);
        // A recycled row holds the grid of another chapter, so its adapter is made anew for this
        // position.
        PlanListAdapter sectionAdapter = new PlanListAdapter(context, position);
        sectionAdapter.setSections(chapter.sections);
        sectionsView.setAdapter(sectionAdapter);
        sectionsView.setOnItemClickListener(onItemClickListener);
        return convertView;
    }
}
