/*
 * Shows parsed lyric rows in a list, highlights the row for the current playback time and scrolls
 * it toward the middle, and turns taps on rows into seek requests through LrcSeekListener.
 * Playback progress arrives through setPosition, which calls seekLrcToTime to find the row whose
 * time span holds the position; seekLrc then updates currentRowIndex, the adapter highlight and
 * the scroll. Single-row repeat mode sets singleRowLocked, and while it is set, leaving the row or
 * nearing the track's end seeks the player back to the row's start. The list gets its spacer
 * header, footer and adapter only after its first layout with a real height.
 */
package com.valrevio.obrilia.media.lrc;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.obrilia.media.lrc.LrcParser;
import com.obrilia.media.lrc.LrcRow;
import com.valrevio.obrilia.media.LrcSeekListener;
import com.valrevio.obrilia.media.LrcView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.util.UiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

public class NewLrcView extends LinearLayout implements LrcView {

    /**
     * Receives taps on lyric rows, with the list position already converted to a row index.
     */
    public interface ItemLrcRowClickListener {

        void onItemClick(int position);
    }

    /**
     * Notified when playback moves past the locked row in repeat mode, just before the player is
     * sent back to the row's start.
     */
    public interface SingleRowRepeatListener {

        void onSingleRowPlayComplete();
    }

    protected ItemLrcRowClickListener itemClickListener;

    protected SingleRowRepeatListener singleRowRepeatListener;


    protected Context context;

    protected LrcListView listView;

    protected LrcAdapter adapter;

    /**
     * Index into lrcRows of the highlighted row; setLrc resets it to 0, and seekLrcToTime reads
     * lrcRows.get(currentRowIndex) without a range check, so it must stay below lrcRows.size().
     */
    protected int currentRowIndex = 0;

    protected List<LrcRow> lrcRows;

    /**
     * True in single-row repeat mode; it blocks backward row tracking and turns forward moves into
     * a seek back to the current row.
     */
    protected boolean singleRowLocked = false;

    /**
     * Top offset in pixels passed to each smooth scroll; stays 0 until the first layout with a
     * real height sets it.
     */
    protected int scrollOffset = 0;

    protected LrcSeekListener lrcSeekListener;

    protected String lrcPath;

    protected String lrcText;

    protected long duration;

    /**
     * Also set by switchToRepeat and each repeat loop; while it is 0, the periodic re-centring in
     * seekLrcToTime stays off.
     */
    protected long lastSeekTime = 0;  //记录最后一次自动滚动的时间点

    /**
     * Gravity constant used as a mode flag: CENTER_VERTICAL in normal mode, CENTER in repeat mode;
     * the adapter picks text alignment from it.
     */
    protected int displayMode = Gravity.CENTER_VERTICAL;


    public NewLrcView(Context context) {
        super(context);
        init(context);
    }

    public NewLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewLrcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Needs lrcSeekListener to be set; it locks the row, redraws rows left-aligned, sends the
     * player to the start of the current row and stores that time in lastSeekTime so re-centring
     * can start.
     */
    public void switchToRepeat() {
        if (lrcRows == null || lrcRows.size() == 0) {
            return;
        }
        lockSingleRow();
        displayMode = Gravity.CENTER;
        adapter.notifyDataSetChanged();
        if (currentRowIndex == 0) {
            lrcSeekListener.onLrcSeekTo(lrcRows.get(0).time);
        } else {
            lrcSeekListener.onLrcSeekTo(lrcRows.get(currentRowIndex).time);
        }
        lastSeekTime = lrcRows.get(currentRowIndex).time;
    }

    /**
     * Returns null when no rows are loaded or the index is out of range.
     */
    public LrcRow getCurPlayLrcRow() {
        if (lrcRows != null && currentRowIndex > -1 && currentRowIndex < lrcRows.size())
            return lrcRows.get(currentRowIndex);
        return null;
    }

    /**
     * Leaves currentRowIndex as it is, so tracking continues from the row last repeated.
     */
    public void switchToNormal() {
        releaseSingleRow();
        displayMode = Gravity.CENTER_VERTICAL;
        adapter.notifyDataSetChanged();
    }

    public void lockSingleRow() {
        singleRowLocked = true;
    }

    public void releaseSingleRow() {
        singleRowLocked = false;
    }


    public void setILockSingleRowRepeatListener(SingleRowRepeatListener singleRowRepeatListener) {
        this.singleRowRepeatListener = singleRowRepeatListener;
    }

    public void setIItemLrcRowClickListener(ItemLrcRowClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The inflated layout must provide the LrcListView with id list_lrc; the adapter is attached
     * later, by the layout listener from refreshLrcList.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_new_lrc, this, true);
        this.context = context;
        adapter = new LrcAdapter();
        listView = (LrcListView) findViewById(R.id.list_lrc);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the spacer header once it exists, so it is ignored;
                        // positions include the header, e.g. position 3 with one header is row 2.
                        // A tap on the footer gives an index equal to the row count, which seekLrc
                        // rejects.
                        if (position != 0) {
                            seekLrc(position - listView.getHeaderViewsCount(), true);
                            if (NewLrcView.this.itemClickListener != null) {
                                NewLrcView.this.itemClickListener.onItemClick(position - listView.getHeaderViewsCount());
                            }

                            // Only taps made in repeat mode are recorded with this action; seekLrc
                            // may record its own event for the same tap.
                            if (singleRowLocked) {
                                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TALK_LRC, 0, null);
                            }
                        }
                    }
                }
        );

        refreshLrcList();

    }

    /**
     * Set by setLrc while it swaps rows; smoothScrollToRow does nothing while it is true.
     */
    protected boolean scrollSuppressed = false;

    public void refreshLrcList() {
        // Registers the one-shot layout listener only while no header has been added, so the
        // spacers and adapter are added once.
        if (this.listView.getHeaderViewsCount() == 0) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // While the height is still 0, it returns and adds no spacers. It is removed
                    // once it runs with a real height.
                    if (listView.getHeight() == 0) {
                        return;
                    }
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    TextView mTvHeader = new TextView(context);
                    // header height is half of the list
                    mTvHeader.setHeight(listView.getHeight() / 2);

                    // Header and footer each take half the list height, so the first and last rows
                    // can be scrolled up to the middle.
                    listView.addHeaderView(mTvHeader);
                    TextView mTvFooter = new TextView(context);
                    // footer height is half of the list
                    mTvFooter.setHeight(listView.getHeight() / 2);
                    listView.addFooterView(mTvFooter);
                    // The adapter is attached only here, after the header, so rows loaded earlier
                    // appear only now.
                    listView.setAdapter(adapter);
                    // E.g. a height of 800 with UiUtils.d2p(48) returning 144 gives an offset of
                    // 256 from the top.
                    scrollOffset = (listView.getHeight() / 2) - UiUtils.d2p(48);
                    // A row chosen before the list was ready is scrolled to after a 500 ms delay;
                    // row 0 needs no scroll.
                    if (currentRowIndex > 0) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                smoothScrollToRow(listView, currentRowIndex, scrollOffset, 500);
                            }
                        }, 500);
                    }
                }
            });
        }

    }

    /**
     * Replaces all rows, clears repeat mode and selects row 0; displayMode and lastSeekTime are
     * not reset.
     */
    public void setLrc(List<LrcRow> lrcRows) {
        scrollSuppressed = true;
        listView.setVisibility(INVISIBLE);
        this.singleRowLocked = false;
        this.currentRowIndex = 0;
        this.lrcRows = lrcRows;
        this.adapter.notifyDataSetChanged();
        listView.setVisibility(VISIBLE);
        scrollSuppressed = false;
        smoothScrollToRow(listView, 0, scrollOffset, 500); // scroll back to the first row
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setPosition(long position) {
        seekLrcToTime(position);
    }

    @Override
    public void setLrcPath(String lrcPath) {
        // Reads the file only if it exists, otherwise the previous rows stay; any read or parse
        // exception is printed and ignored, and the reader is closed either way.
        this.lrcPath = lrcPath;
        try {
            File lrcFile = new File(lrcPath);
            if (lrcFile.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(lrcFile)));
                try {
                    List<LrcRow> lrcRows = LrcParser.getLrcRows(reader);
                    setLrc(lrcRows);
                } finally {
                    reader.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setLrcText(String lrcText) {
        // Null or empty text keeps the previous rows; parse errors are not caught here.
        this.lrcText = lrcText;
        if (!TextUtils.isEmpty(lrcText)) {
            BufferedReader reader = new BufferedReader(new StringReader(lrcText));
            List<LrcRow> lrcRows = LrcParser.getLrcRows(reader);
            setLrc(lrcRows);
        }
    }

    @Override
    public void setLrcSeekListener(LrcSeekListener lrcSeekListener) {
        this.lrcSeekListener = lrcSeekListener;
    }

    @Override
    public void reset() {
        // Clears only the stored sources and lastSeekTime; rows, current index and lock state are
        // kept.
        lrcPath = null;
        lrcText = null;
        lastSeekTime = 0;
    }

    /**
     * cb is true for taps: the player is then told to seek to the row's time and an event is
     * recorded; playback tracking passes false so only the highlight and scroll move.
     */
    public void seekLrc(final int rowIndex, boolean cb) {
        if (lrcRows == null || rowIndex < 0 || rowIndex >= lrcRows.size()) {
            return;
        }

        // Selecting the current row again does nothing, so no seek or event happens.
        if (rowIndex == currentRowIndex) {
            return;
        }
        LrcRow lrcRow = lrcRows.get(rowIndex);

        currentRowIndex = rowIndex;
        smoothScrollToRow(listView, currentRowIndex, scrollOffset, 500);

        adapter.notifyDataSetChanged();
        if (lrcSeekListener != null && cb) {


            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TEXT, 0, null);
            lrcSeekListener.onLrcSeekTo(lrcRow.time);

        }
    }

    public void seekLrcToTime(long time) {
        if (lrcRows == null || lrcRows.size() == 0) {
            return;
        }

        LrcRow mCurLrcRow = lrcRows.get(currentRowIndex);
        // Near the end of the track in repeat mode, the player is sent back to the row's start,
        // e.g. duration 60000 and time 59600 leave 400 ms; this branch needs lrcSeekListener set.
        if (duration - time < 500 && singleRowLocked) {
            lrcSeekListener.onLrcSeekTo(mCurLrcRow.time);
        } else {
            //跟踪当前播放时间为当前行
            if (
                    singleRowLocked
                            && time - lastSeekTime > 2000
                            && lastSeekTime > 0) {
                // Re-centres the locked row once more than 2000 ms of playback have passed since
                // lastSeekTime.
                lastSeekTime = time;
                smoothScrollToRow(listView, currentRowIndex, scrollOffset, 500);
            }
            //此处定位到相关的行
            if (time > mCurLrcRow.time) {
                // Scans forward from the current row; row i matches when time lies in [i.time,
                // next.time), or when it is the last row and time is past its start. E.g. rows at
                // 0, 5000 and 9000 ms with time 6200 match row 1.
                for (int i = currentRowIndex; i < lrcRows.size(); i++) {
                    LrcRow current = lrcRows.get(i);
                    LrcRow next;
                    if ((i + 1) == lrcRows.size()) {
                        next = null;
                    } else {
                        next = lrcRows.get(i + 1);
                    }

                    if (
                            (time >= current.time && next != null && time < next.time)
                                    || (time > current.time && next == null)
                            ) {
                        // In repeat mode, moving past the locked row means it finished: notify,
                        // scroll back and seek the player to the row's start instead of advancing.
                        if (singleRowLocked && i > currentRowIndex) {
                            if (singleRowRepeatListener != null) {
                                singleRowRepeatListener.onSingleRowPlayComplete();
                            }
                            smoothScrollToRow(listView, currentRowIndex, scrollOffset, 500);
                            lastSeekTime = mCurLrcRow.time;
                            lrcSeekListener.onLrcSeekTo(mCurLrcRow.time);
                            return;
                        } else {
                            seekLrc(i, false);
                            return;
                        }

                    }
                }
            } else if (time < mCurLrcRow.time) {
                // A position before the locked row's start is left alone in repeat mode.
                if (singleRowLocked) {
                    return;
                }

                // Scans only rows before the current one, with the same interval test as the
                // forward scan.
                for (int i = 0; i < currentRowIndex; i++) {
                    LrcRow current = lrcRows.get(i);
                    LrcRow next;
                    if ((i + 1) == lrcRows.size()) {
                        next = null;
                    } else {
                        next = lrcRows.get(i + 1);
                    }

                    if (
                            (time >= current.time && next != null && time < next.time)
                                    || (time > current.time && next == null)
                            ) {
                        seekLrc(i, false);
                        return;
                    }
                }
            }

            // Reached when no row matched or time equals the current row's start; a time before
            // the first row selects row 0, which seekLrc skips if it is already current.
            if (time < lrcRows.get(0).time) {
                seekLrc(0, false);
            }
        }
    }

    public void refreshUI() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Positions here are row indexes without the header, so they compare directly with
     * currentRowIndex.
     */
    public class LrcAdapter extends BaseAdapter {

        /**
         * Holds the holder of the view being bound; each row view keeps its own holder in its tag.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            return lrcRows == null ? 0 : lrcRows.size();
        }

        @Override
        public LrcRow getItem(int position) {
            return lrcRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lrc_text, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_lrc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Normal mode centres text; repeat mode aligns it left.
            if (displayMode == Gravity.CENTER_VERTICAL) {
                holder.textView.setGravity(Gravity.CENTER);
            } else {
                holder.textView.setGravity(Gravity.LEFT | Gravity.CENTER);
            }
            holder.textView.setText(getItem(position).text.trim());
            // Skin mode 1 uses a separate palette for both the highlighted row and the other rows.
            if (currentRowIndex == position) {
                int skinMode = AppSettings.getInstance().getSkinMode();
                if (1 == skinMode) {
                    holder.textView.setTextColor(NewLrcView.this.context.getResources().getColor(R.color.white));
                } else {
                    holder.textView.setTextColor(NewLrcView.this.context.getResources().getColor(R.color.blue_a));
                }
            } else {
                int skinMode = AppSettings.getInstance().getSkinMode();
                if (1 == skinMode) {
                    holder.textView.setTextColor(Color.parseColor("#81aebd"));
                } else {
                    holder.textView.setTextColor(NewLrcView.this.context.getResources().getColor(R.color.color_99));
                }
            }
            return convertView;
        }

        public class ViewHolder {

            TextView textView;

        }
    }

    /**
     * Scrolls so position sits offset pixels from the top, then installs a scroll listener that,
     * when the list next goes idle, removes itself and runs the same scroll once more. It replaces
     * any other scroll listener on the list and does nothing while scrollSuppressed is set.
     */
    void smoothScrollToRow(final AbsListView listView, final int position, final int offset, final int duration) {
        if (!scrollSuppressed) {
            listView.smoothScrollToPositionFromTop(position, offset, duration);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == 0) { // idle state
                        listView.setOnScrollListener(null);
                        listView.smoothScrollToPositionFromTop(position, offset, duration);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }
}
