/*
 * Fills tab_data_item rows from the list's DataItems. An ExerciseVo shows its title, its time
 * formatted as "yyyy-MM-dd HH:mm" and a done/total count. Any other item shows only its string
 * form in the title. Views are reused through convertView, and all three texts are set on every
 * call so no old value survives.
 */
package com.valrevio.kdtk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.vo.DataItem;
import com.valrevio.kdtk.vo.ExerciseVo;

import java.util.Date;
import java.util.List;

/**
 * The rows of a tab of exercises (TabPagerView, type 0): the exercise's title, when it was handed
 * in (or started) and how far it went. Shows the tab's own list, so new rows show after
 * notifyDataSetChanged.
 */
public class TabDataAdapter extends BaseAdapter {

    private final List<DataItem> dataList;

    public TabDataAdapter(List<DataItem> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public DataItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_data_item, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView time = (TextView) view.findViewById(R.id.tv_time);
        TextView result = (TextView) view.findViewById(R.id.tv_result);
        DataItem item = getItem(position);
        if (item instanceof ExerciseVo) {
            ExerciseVo vo = (ExerciseVo) item;
            title.setText(vo.getTitle());
            // The time is read as milliseconds since the epoch, as new Date(long) takes it. A null
            // time leaves the field blank.
            time.setText(vo.getTime() == null ? "" : DateUtil.dateObj2DateStr(new Date(vo.getTime()), "yyyy-MM-dd HH:mm"));
            // Both branches show doneNum/totalNum and differ only in the prefix: a finished
            // exercise with 7 of 10 reads "答对 7/10", an unfinished one "已做 7/10".
            if (vo.isFinished()) {
                result.setText("答对 " + vo.getDoneNum() + "/" + vo.getTotalNum());
            } else {
                result.setText("已做 " + vo.getDoneNum() + "/" + vo.getTotalNum());
            }
        } else {
            // String.valueOf turns a null item into the text "null" instead of throwing.
            title.setText(String.valueOf(item));
            time.setText("");
            result.setText("");
        }
        return view;
    }
}
