/*
 * Turns a list of notes into RecyclerView rows and keeps the ticks for batch actions. setData
 * copies the notes, keeps only the ticks whose notes are still present, and rebuilds rows. When
 * grouped, rows holds a heading string before each run of notes that share a heading, and every
 * adapter position indexes rows, not notes. Ticks are stored by local id in selectSet, so they
 * outlast reloads and rebinding. Each change of ticks reports the selected and total counts
 * through OnNoteListener. In the default model a tap goes out as onNoteClick instead.
 */
package com.valrevio.zzm.note;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows of notes: page, time, text, tags and picture of each. Model 0 opens a note when tapped,
 * model 1 (editing) ticks it for the batch actions instead. Grouped, the notes are headed by the
 * video (or book) they are on.
 */
public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onBindViewHolder reads the current model when a row is bound and again when it is tapped.
     */
    public static final int MODEL_DEFAULT = 0;
    public static final int MODEL_EDIT = 1;

    /**
     * getItemViewType gives TYPE_NOTE to a UserNote row and TYPE_HEADER to any other row, which is
     * a heading String.
     */
    private static final int TYPE_NOTE = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Told of taps on notes and of changes of the ticked ones.
     */
    public interface OnNoteListener {
        void onNoteClick(UserNote note);

        /**
         * Called after setData, after toggleSelectAll and after each tap that toggles a tick;
         * total counts notes only, never headings.
         */
        void onSelectChanged(int selected, int total);
    }

    private final Context context;
    /**
     * The notes in the order setData got them; counts, local ids and select-all work on this list,
     * not on rows.
     */
    private final List<UserNote> notes = new ArrayList<UserNote>();
    /** the rows: a UserNote, or a String heading */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Local ids of the ticked notes, kept in the order they were ticked; ticking the same id twice
     * leaves one entry.
     */
    private final Set<Long> selectSet = new LinkedHashSet<Long>();
    private int model = MODEL_DEFAULT;
    private boolean grouped;
    private OnNoteListener listener;

    public NoteListAdapter(Context context) {
        this.context = context;
    }

    public void setOnNoteListener(OnNoteListener listener) {
        this.listener = listener;
    }

    /**
     * Heads the notes by what they are on (they come sorted by it).
     */
    public void setGrouped(boolean grouped) {
        // Only buildRows reads this, so a change shows at the next setData.
        this.grouped = grouped;
    }

    public void setData(List<UserNote> data) {
        notes.clear();
        if (data != null) {
            notes.addAll(data);
        }
        // ticks of notes that are gone are dropped
        Set<Long> kept = new LinkedHashSet<Long>();
        for (UserNote note : notes) {
            if (selectSet.contains(note.getLocalId())) {
                kept.add(note.getLocalId());
            }
        }
        selectSet.clear();
        selectSet.addAll(kept);
        buildRows();
        notifyDataSetChanged();
        selectChanged();
    }

    private void buildRows() {
        rows.clear();
        // Starts as null, and headingOf never returns null, so the first note always gets a
        // heading.
        String lastHeading = null;
        for (UserNote note : notes) {
            if (grouped) {
                // A heading is added whenever it differs from the previous note's, so the notes
                // must come sorted by it. Headings A, A, B, A give the rows A, note, note, B,
                // note, A, note.
                String heading = headingOf(note);
                if (!heading.equals(lastHeading)) {
                    rows.add(heading);
                    lastHeading = heading;
                }
            }
            rows.add(note);
        }
    }

    private static String headingOf(UserNote note) {
        // Uses the course name when it has text. Otherwise it builds a label from the target id,
        // or uses a fixed fallback heading when there is no target id.
        if (!TextUtils.isEmpty(note.getCourseName())) {
            return note.getCourseName();
        }
        return note.getTargetId() == null ? "其他" : "视频 " + note.getTargetId();
    }

    public int getNoteSize() {
        return notes.size();
    }

    public List<UserNote> getNotes() {
        // The adapter's own list, not a copy.
        return notes;
    }

    /**
     * The local ids of the notes, in the order shown.
     */
    public ArrayList<Long> getLocalIds() {
        // Follows notes, so heading rows add nothing; NoteListFragment passes this list to the
        // detail screen.
        ArrayList<Long> ids = new ArrayList<Long>();
        for (UserNote note : notes) {
            ids.add(note.getLocalId());
        }
        return ids;
    }

    public int getModel() {
        return model;
    }

    /**
     * Leaving the editing model drops the ticks.
     */
    public void setModel(int model) {
        this.model = model;
        // Entering editing keeps any ticks, and only the default model clears them. The whole list
        // rebinds so each row shows or hides its check box.
        if (model == MODEL_DEFAULT) {
            selectSet.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The local ids of the ticked notes.
     */
    public Set<Long> getSelectSet() {
        // The live set, not a copy; NoteListFragment.batchDelete copies it before asking for
        // confirmation.
        return selectSet;
    }

    /**
     * Ticks every note, or none when all are ticked already.
     */
    public void toggleSelectAll() {
        // The sizes decide. With 3 notes and 2 ticked, all 3 get ticked; a second call sees 3 of 3
        // and clears them.
        if (selectSet.size() == notes.size()) {
            selectSet.clear();
        } else {
            for (UserNote note : notes) {
                selectSet.add(note.getLocalId());
            }
        }
        notifyDataSetChanged();
        selectChanged();
    }

    private void selectChanged() {
        if (listener != null) {
            listener.onSelectChanged(selectSet.size(), notes.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions index rows, which hold headings too, so when grouped a position is not an
        // index into notes.
        return rows.get(position) instanceof UserNote ? TYPE_NOTE : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the
        // heading TextView.
        if (viewType == TYPE_HEADER) {
            TextView heading = new TextView(context);
            heading.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.d2p(36)));
            heading.setGravity(Gravity.CENTER_VERTICAL);
            heading.setPadding(UiUtils.d2p(16), 0, UiUtils.d2p(16), 0);
            heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            heading.setTextColor(Color.parseColor("#999999"));
            heading.setBackgroundColor(Color.parseColor("#f5f5f5"));
            return new RecyclerView.ViewHolder(heading) {
            };
        }
        return new NoteHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // A heading row carries only its String, and the cast holds because TYPE_HEADER holders
        // wrap the TextView built in onCreateViewHolder.
        if (!(row instanceof UserNote)) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        final UserNote note = (UserNote) row;
        NoteHolder noteHolder = (NoteHolder) holder;
        noteHolder.bind(note, model == MODEL_EDIT, selectSet.contains(note.getLocalId()));
        // Each bind gives a new listener that captures this row's note. The model is read at click
        // time, so a row bound before the model changed still follows the current one.
        noteHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model == MODEL_EDIT) {
                    // remove returns false when the id was not ticked, so this pair of calls
                    // toggles the tick. The whole list then rebinds and the new count goes to the
                    // listener.
                    if (!selectSet.remove(note.getLocalId())) {
                        selectSet.add(note.getLocalId());
                    }
                    notifyDataSetChanged();
                    selectChanged();
                } else if (listener != null) {
                    listener.onNoteClick(note);
                }
            }
        });
    }

    /**
     * One note row built in code: a check box, a column with info, text and tags, and a square
     * picture at the end.
     */
    static class NoteHolder extends RecyclerView.ViewHolder {
        /**
         * Every holder shares this format, and times show to the minute.
         */
        private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        final CheckBox check;
        final TextView info;
        final TextView content;
        final TextView tags;
        final ImageView image;

        NoteHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = UiUtils.d2p(16);
            row.setPadding(padding, UiUtils.d2p(12), padding, UiUtils.d2p(12));
            check = new CheckBox(context);
            // Not clickable, so a tap on the box reaches the row's listener, which does the
            // ticking; bind sets the box's state from selectSet.
            check.setClickable(false);
            row.addView(check);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 gives the text column whatever width the box and the picture
            // leave.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            info = new TextView(context);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            info.setTextColor(Color.parseColor("#999999"));
            texts.addView(info);
            content = new TextView(context);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.setTextColor(Color.parseColor("#222222"));
            content.setMaxLines(3);
            content.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(content);
            tags = new TextView(context);
            tags.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tags.setTextColor(Color.parseColor("#3ca6fe"));
            texts.addView(tags);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(UiUtils.d2p(64), UiUtils.d2p(64));
            imageParams.leftMargin = UiUtils.d2p(12);
            row.addView(image, imageParams);
        }

        void bind(UserNote note, boolean editing, boolean selected) {
            check.setVisibility(editing ? View.VISIBLE : View.GONE);
            check.setChecked(selected);
            // Example: page 12 gives P12 and two spaces, then the time. With no page only the time
            // shows, and with neither value the line is empty.
            StringBuilder line = new StringBuilder();
            if (note.getPageNo() != null) {
                line.append("P").append(note.getPageNo()).append("  ");
            }
            // Uses the modified time and falls back to the creation time; either one is a
            // millisecond value for Date.
            Long time = note.getGmtModified() != null ? note.getGmtModified() : note.getGmtCreate();
            if (time != null) {
                line.append(TIME.format(new Date(time)));
            }
            info.setText(line.toString());
            content.setText(note.getTxtcontent());
            content.setVisibility(TextUtils.isEmpty(note.getTxtcontent()) ? View.GONE : View.VISIBLE);
            if (note.getTags() != null && !note.getTags().isEmpty()) {
                tags.setVisibility(View.VISIBLE);
                // Tags [a, b] show as #a  #b; a null or empty list hides the line.
                tags.setText("#" + TextUtils.join("  #", note.getTags()));
            } else {
                tags.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(note.getImgs())) {
                image.setVisibility(View.VISIBLE);
                // Glide loads the image value as it is given and crops it to the 64dp square.
                Glide.with(image.getContext()).load(note.getImgs()).centerCrop().into(image);
            } else {
                image.setVisibility(View.GONE);
                // Clearing the drawable keeps a reused holder from showing the previous note's
                // picture.
                image.setImageDrawable(null);
            }
        }
    }
}
