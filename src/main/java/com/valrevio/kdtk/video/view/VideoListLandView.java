/*
 * A vertical stack: a title, a ListView that takes the remaining height, and the download button.
 * render replaces the items and sets the ListView's choice mode from mode. refresh drops ticks on
 * videos that cannot be downloaded and updates the button's count. The adapter draws each row from
 * mode, check state and stateOf. stateOf looks first in stateMap, which updateStateMap fills, then
 * in the item's task, which TaskLookup may set on demand.
 */
package com.valrevio.kdtk.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.video.PlayItem;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The landscape player's list of videos, on the right of the picture (list id list_view_land). In
 * MODE_CHOOSE it picks the video to play, the playing one marked; in MODE_DOWNLOAD the user ticks
 * videos and downloads them with the button below (id tv_offline). Videos already downloaded, or
 * downloading, cannot be ticked. The list's owner hears the taps on rows and on the button.
 */
public class VideoListLandView extends LinearLayout {

    /**
     * Every mode except MODE_DOWNLOAD acts as choose: no ticks, no button, and the row at
     * currentIndex is highlighted.
     */
    public static final int MODE_CHOOSE = 0;
    public static final int MODE_DOWNLOAD = 2;

    /**
     * Looks up an item's download task before its row is shown.
     */
    public interface TaskLookup {
        /**
         * Called by stateOf whenever a row's state is needed and not in stateMap. It is expected
         * to set the item's task entity, which stateOf then reads.
         */
        void setResourceTaskEntity(PlayItem item);
    }

    private ListView listView;
    private TextView titleView;
    private TextView offlineButton;
    /**
     * Row positions, check positions and currentIndex all index into this copy.
     */
    private final List<PlayItem> items = new ArrayList<PlayItem>();
    /**
     * Download states set while the tasks are being made, by CrashReportHelper.getUniqueKey.
     */
    private final Map<String, Integer> stateMap = new HashMap<String, Integer>();
    /**
     * The row highlighted in choose mode.
     */
    private int currentIndex;
    private int mode = MODE_CHOOSE;
    private TaskLookup taskLookup;

    public VideoListLandView(Context context) {
        super(context);
        initView(context);
    }

    public VideoListLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(0xE6000000);
        int padding = DensityUtil.dp2px(12);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setId(R.id.list_view_land);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 makes the list fill the space left between the title and the
        // button.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        offlineButton = new TextView(context);
        offlineButton.setId(R.id.tv_offline);
        offlineButton.setGravity(Gravity.CENTER);
        offlineButton.setTextColor(Color.WHITE);
        offlineButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        offlineButton.setBackgroundColor(0xFF1E88E5);
        addView(offlineButton, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(44)));
    }

    public void setTaskLookup(TaskLookup taskLookup) {
        this.taskLookup = taskLookup;
    }

    /**
     * Shows list in mode with the video at index marked (MODE_CHOOSE) and scrolled to when
     * scrollToIndex.
     */
    public void render(int index, List<PlayItem> list, int mode, boolean scrollToIndex) {
        this.mode = mode;
        this.currentIndex = index;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // In download mode the pending states survive a re-render; leaving it drops them.
        if (mode != MODE_DOWNLOAD) {
            stateMap.clear();
        }
        // Ticks from any earlier render are dropped, because positions may now point at other
        // videos.
        listView.clearChoices();
        // In multiple mode the ListView toggles a row's tick on each tap itself; the owner then
        // calls refresh to check it.
        listView.setChoiceMode(mode == MODE_DOWNLOAD ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        titleView.setText(mode == MODE_DOWNLOAD ? R.string.video_list_download_title : R.string.video_list_choose_title);
        adapter.notifyDataSetChanged();
        refresh();
        // Out-of-range indexes, such as -1 or an empty list, leave the scroll where it was.
        if (scrollToIndex && index >= 0 && index < items.size()) {
            listView.setSelection(index);
        }
    }

    /**
     * Row taps go to itemClickListener, the download button to clickListener.
     */
    public void bindActions(AdapterView.OnItemClickListener itemClickListener, OnClickListener clickListener) {
        listView.setOnItemClickListener(itemClickListener);
        offlineButton.setOnClickListener(clickListener);
    }

    public boolean isMultiMode() {
        return mode == MODE_DOWNLOAD;
    }

    /**
     * Shows the ticks again after a row was tapped; a video that cannot be downloaded is unticked.
     */
    public void refresh() {
        if (mode == MODE_DOWNLOAD) {
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; checked != null && i < checked.size(); i++) {
                int position = checked.keyAt(i);
                // Undoes a tick the ListView just set on a video that is complete, downloading or
                // not downloadable. The size check skips positions left over from a longer list.
                if (checked.valueAt(i) && position < items.size() && !isDownloadable(items.get(position))) {
                    listView.setItemChecked(position, false);
                }
            }
            // Counted after the unticking, so the button never counts videos that cannot be
            // downloaded; at 0 it is disabled.
            int count = getCheckedItemList().size();
            offlineButton.setVisibility(VISIBLE);
            offlineButton.setEnabled(count > 0);
            offlineButton.setText(getResources().getString(R.string.video_list_download_button, count));
        } else {
            offlineButton.setVisibility(GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public List<PlayItem> getCheckedItemList() {
        List<PlayItem> checkedItems = new ArrayList<PlayItem>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            int position = checked.keyAt(i);
            // getCheckedItemPositions can also hold false entries for rows that were unticked, so
            // only true values are taken.
            if (checked.valueAt(i) && position < items.size()) {
                checkedItems.add(items.get(position));
            }
        }
        return checkedItems;
    }

    /**
     * Marks videos as downloading (or another task state) before their tasks are stored.
     */
    public void updateStateMap(Map<String, Integer> states) {
        if (states != null) {
            stateMap.putAll(states);
        }
        // The ticked videos now have a state and can no longer be ticked, so all ticks are
        // cleared.
        listView.clearChoices();
        refresh();
    }

    private Integer stateOf(PlayItem item) {
        ResourceDTO resource = item.getResourceDTO();
        if (resource == null) {
            return null;
        }
        // The key is built from the pcr id and the video id; a state held here wins over the
        // stored task.
        Integer state = stateMap.get(CrashReportHelper.getUniqueKey(resource.getPcrId(), resource.getId()));
        if (state != null) {
            return state;
        }
        if (taskLookup != null) {
            taskLookup.setResourceTaskEntity(item);
        }
        ResourceTaskEntity task = item.getTaskEntity();
        // A task without an id counts as no task, so that video is treated as having no state.
        return task == null || task.getId() == null ? null : task.getStatus();
    }

    private boolean isDownloadable(PlayItem item) {
        // Downloadable means the item allows download and has no state at all, not even a failed
        // one.
        return item.canDownload() && stateOf(item) == null;
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PlayItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; only a new row gets its padding, size and line limit.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                int padding = DensityUtil.dp2px(12);
                row.setPadding(padding, padding, padding, padding);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                row.setMaxLines(2);
            }
            PlayItem item = getItem(position);
            ResourceDTO resource = item.getResourceDTO();
            StringBuilder text = new StringBuilder(resource == null || resource.getTitle() == null ? "" : resource.getTitle());
            int color = Color.WHITE;
            if (mode == MODE_DOWNLOAD) {
                Integer state = stateOf(item);
                // The equals call also handles a null state. The checks run in order: complete,
                // any other state, not downloadable, then ticked; only a ticked row that passed
                // all three gets the check mark.
                if (ResourceTaskEntity.STATUS_COMPLETE.equals(state)) {
                    text.append(getResources().getString(R.string.video_list_downloaded));
                    color = 0xFF888888;
                } else if (state != null) {
                    text.append(getResources().getString(R.string.video_list_downloading));
                    color = 0xFF888888;
                } else if (!item.canDownload()) {
                    color = 0xFF888888;
                } else if (listView.isItemChecked(position)) {
                    text.insert(0, "\u2713 ");
                    color = 0xFF1E88E5;
                }
            } else if (position == currentIndex) {
                color = 0xFF1E88E5;
            }
            row.setText(text);
            row.setTextColor(color);
            return row;
        }
    };
}
