/*
 * Loads every play record from the VideoRecourdDAO into the records list, which RecordAdapter
 * reads directly. A long press asks for confirmation, deletes by the record's key name and then
 * reloads the whole list. Each row shows the key name, the next video as a one-based number and
 * the time of the last change. The DAO is looked up from BeanManager on every use instead of being
 * held in a field.
 */
package com.valrevio.kdtk.baidu.player.recourd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sqlite.dao.VideoRecourdDAO;
import com.valrevio.kdtk.sqlite.dao.VideoRecourdDAOImpl;
import com.valrevio.kdtk.sqlite.entity.VideoRecourdEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 播放记录: the video lists played before (VideoRecourdDAO), the most recent first, each with the
 * video to start from next time. A long press removes a record.
 */
public class VideoRecourdActivity extends BaseActivity2 {

    /**
     * Shared by the adapter and the long-press handler; it is only replaced as a whole in
     * initDatas, so positions from the list view match its indexes.
     */
    private final List<VideoRecourdEntity> records = new ArrayList<VideoRecourdEntity>();
    private final RecordAdapter adapter = new RecordAdapter();
    /**
     * Used only by the adapter to format gmtModified, which is read as epoch milliseconds.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Set in initViews; bindActions relies on it being set before it runs.
     */
    private ListView listView;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the question-list layout, which supplies the list_view and tv_empty ids that
        // initViews looks up.
        setContentView(R.layout.circle_fragment_question);
    }

    @Override
    protected void initViews() {
        setTitleText("播放记录");
        listView = (ListView) findViewById(R.id.list_view);
        TextView emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setText("还没有播放记录");
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initDatas() {
        // Clearing before adding keeps a reload, such as the one after a delete, from duplicating
        // rows. A null result from the DAO leaves an empty list, and the empty view shows.
        records.clear();
        List<VideoRecourdEntity> list = dao().getRecourdList();
        if (list != null) {
            records.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindActions() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(records.get(position));
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
    }

    private void confirmDelete(final VideoRecourdEntity record) {
        new AlertDialog.Builder(this)
                .setMessage("删除这条播放记录？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The record is deleted by its key name, and the list is rebuilt from the
                        // DAO instead of removing the row locally.
                        dao().delete(record.getKeyName());
                        initDatas();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static VideoRecourdDAO dao() {
        return (VideoRecourdDAO) BeanManager.getBean(VideoRecourdDAOImpl.class);
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public VideoRecourdEntity getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Falls back to the position when the record has no database id.
            Long id = records.get(position).getDbid();
            return id == null ? position : id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            VideoRecourdEntity record = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(record.getKeyName());
            StringBuilder line = new StringBuilder();
            Integer index = record.getStartIndex();
            // startIndex is zero-based and shown one-based: 2 reads as video 3, and a null index
            // is shown as video 1.
            line.append("看到第").append(index == null ? 1 : index + 1).append("个视频");
            if (record.getGmtModified() != null) {
                line.append("  ").append(timeFormat.format(new Date(record.getGmtModified())));
            }
            ((TextView) view.findViewById(android.R.id.text2)).setText(line);
            return view;
        }
    }
}
