/*
 * Turns each ExamPaperItem of the list into a row with its title and one line of details.
 */
package com.valrevio.kdtk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.model.ExamPaperItem;

import java.util.List;
import java.util.Locale;

/**
 * The rows of a list of papers (past papers). The adapter shows the list it was given; the screen
 * adds to that list and calls notifyDataSetChanged.
 */
public class ExamPaperAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ExamPaperItem> papers;

    public ExamPaperAdapter(Context context, List<ExamPaperItem> papers) {
        this.inflater = LayoutInflater.from(context);
        this.papers = papers;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return papers == null ? 0 : papers.size();
    }

    @Override
    public ExamPaperItem getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = papers.get(position).getId();
        // A paper without an id falls back to its position.
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A row is inflated only when the list has none to reuse.
            view = inflater.inflate(R.layout.item_exam_paper, parent, false);
        }
        ExamPaperItem paper = getItem(position);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_paper_title);
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_paper_info);
        tvTitle.setText(paper.getTitle());
        // Example: no year, 40 items, difficulty 4.567 and 120 users give "共40题  难度 4.6  120人做过".
        // An empty year, a null difficulty or a null user count each leave their part out.
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(paper.getOriginalYear())) {
            info.append(paper.getOriginalYear()).append("年  ");
        }
        info.append("共").append(paper.getItemCount()).append("题");
        if (paper.getDifficulty() != null) {
            // Locale.CHINA keeps the decimal point a dot, and the value shows with one decimal.
            info.append("  难度 ").append(String.format(Locale.CHINA, "%.1f", paper.getDifficulty()));
        }
        if (paper.getUvCounts() != null) {
            info.append("  ").append(paper.getUvCounts()).append("人做过");
        }
        tvInfo.setText(info.toString());
        return view;
    }
}
