/*
 * The rows live in items, which the ListView adapter reads directly, and the rows picked in edit
 * mode live in selected. Subclasses change rows only through setItems, appendItems and
 * removeItems, and each of them ends in refresh. refresh redraws, shows or hides the empty text,
 * tells the delegate whether editing is possible and, while editing, how many rows are picked.
 * loadData runs on every resume, and scrolling to the last row calls onLoadMore. Editing starts
 * only when there are rows, and leaving it clears the selection.
 */
package com.valrevio.kdtk.exam.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.edit.EditableFragment;
import com.valrevio.kdtk.vo.ExerciseVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A page of the user's exercises (MyExerciseListActivity): the list, opening one, and editing:
 * selecting rows and deleting them. The screen hears through the FragmentDelegate whether the
 * page edits, whether it has rows to edit and how many are selected.
 */
public abstract class ExamListFragment extends Fragment implements EditableFragment {

    /**
     * What the screen around the page hears.
     */
    public interface FragmentDelegate {
        void setEditing(boolean isEditing);

        /** The edit label is usable (the page at position has rows). */
        void setEditLabelEnable(boolean enable, int position);

        /**
         * Gets the number of selected rows and the number of all rows, for example 3 and 12.
         */
        void setEditBottomViewText(int hasSelected, int catiogSize);
    }

    /**
     * Rows in the order shown; the adapter indexes straight into this list.
     */
    protected final List<ExerciseVo> items = new ArrayList<ExerciseVo>();
    /**
     * A set holds each picked row once, and its insertion order is the order of the list later
     * passed to deleteItems.
     */
    private final Set<ExerciseVo> selected = new LinkedHashSet<ExerciseVo>();
    /**
     * Created once with the fragment, so it outlives any recreated view.
     */
    private final RowAdapter adapter = new RowAdapter();
    private FragmentDelegate fragmentDelegate;
    private boolean editing;
    private ListView listView;
    /**
     * Null until onCreateView runs, which is why refresh checks it before use.
     */
    private TextView emptyView;

    public void setFragmentDelegate(FragmentDelegate delegate) {
        this.fragmentDelegate = delegate;
    }

    /** The page's position in the screen's pager. */
    protected abstract int getPosition();

    /** Loads the rows; setItems shows them. */
    protected abstract void loadData();

    /** Opens the exercise of the row. */
    protected abstract void openExercise(ExerciseVo vo);

    /** Deletes the rows; removeItems takes them off the page when done. */
    protected abstract void deleteItems(List<ExerciseVo> vos);

    /** What the row says under the title. */
    protected abstract String describe(ExerciseVo vo);

    /** Where the page asks for more rows (the end of the list was reached). */
    protected void onLoadMore() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_list, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ExerciseVo vo = adapter.getItem(position);
                if (editing) {
                    // remove returns false when the row was not picked, so one tap either drops
                    // the row or adds it.
                    if (!selected.remove(vo)) {
                        selected.add(vo);
                    }
                    // Redraws the check boxes first, then reports the new count.
                    adapter.notifyDataSetChanged();
                    reportSelection();
                } else {
                    openExercise(vo);
                }
            }
        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                // total > 0 skips an empty list, and the call repeats on every scroll callback
                // while the last row is visible, so onLoadMore must ignore repeats.
                if (total > 0 && first + visible >= total) {
                    onLoadMore();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the page comes back, for example after returning from an opened
        // exercise.
        loadData();
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The rows to show, in place of those shown.
     */
    protected void setItems(List<ExerciseVo> vos) {
        items.clear();
        if (vos != null) {
            items.addAll(vos);
        }
        // Drops picks whose rows are no longer in the list, so the reported count never includes
        // vanished rows.
        selected.retainAll(items);
        refresh();
    }

    protected void appendItems(List<ExerciseVo> vos) {
        if (vos != null) {
            items.addAll(vos);
        }
        refresh();
    }

    protected void removeItems(List<ExerciseVo> vos) {
        items.removeAll(vos);
        selected.removeAll(vos);
        // With no rows left, toggle turns editing off and clears the selection, because it can
        // only turn editing on when items is not empty.
        if (items.isEmpty() && editing) {
            toggle();
        }
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (fragmentDelegate != null) {
            fragmentDelegate.setEditLabelEnable(!items.isEmpty(), getPosition());
        }
        if (editing) {
            reportSelection();
        }
    }

    private void reportSelection() {
        if (fragmentDelegate != null) {
            fragmentDelegate.setEditBottomViewText(selected.size(), items.size());
        }
    }

    @Override
    public void toggle() {
        // Turning on needs rows, while turning off always works: false with 0 rows stays false,
        // and true always becomes false.
        editing = !editing && !items.isEmpty();
        if (!editing) {
            selected.clear();
        }
        adapter.notifyDataSetChanged();
        if (fragmentDelegate != null) {
            fragmentDelegate.setEditing(editing);
        }
        if (editing) {
            reportSelection();
        }
    }

    @Override
    public void onAllSelected() {
        // Select-all works as a switch: 5 of 5 picked becomes 0, and 3 of 5 becomes 5.
        if (selected.size() == items.size()) {
            selected.clear();
        } else {
            selected.addAll(items);
        }
        adapter.notifyDataSetChanged();
        reportSelection();
    }

    @Override
    public void onDeleteClick() {
        if (!selected.isEmpty()) {
            // Passes a copy, because removeItems changes selected while the subclass may still be
            // working through the list.
            deleteItems(new ArrayList<ExerciseVo>(selected));
        }
    }

    protected static String formatTime(Context context, Long time) {
        if (time == null) {
            return "";
        }
        // The millisecond time is shown as "yyyy-MM-dd HH:mm".
        return DateFormat.format("yyyy-MM-dd HH:mm", new Date(time)).toString();
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ExerciseVo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates only when there is no recycled row to reuse.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exercise_record, parent, false);
            }
            ExerciseVo vo = getItem(position);
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_select);
            // Visibility and check state are set on every bind, because a recycled row still
            // carries the last row's state.
            check.setVisibility(editing ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(vo));
            ((TextView) view.findViewById(R.id.tv_title)).setText(vo.getTitle());
            ((TextView) view.findViewById(R.id.tv_info)).setText(describe(vo));
            return view;
        }
    }
}
