package com.valrevio.kdtk.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.OfflineFragmentActivity.FragmentCallback;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.edit.EditableFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A page of the offline screens: a list of rows the user opens, or edits (selects rows and deletes
 * them). The screen around the page hears through the FragmentCallback what to show in its
 * navigation bar (the edit label, back) and its bottom bar (the storage space, or select all and
 * delete while editing). The rows are read again each time the page is shown (initDatas).
 */
public abstract class OfflineBaseFragment<T> extends BaseFragment implements EditableFragment {

    protected static final String LABEL_EDIT = "编辑";
    protected static final String LABEL_DONE = "完成";

    protected FragmentCallback delegate;
    protected final List<T> items = new ArrayList<T>();
    protected final Set<T> selected = new LinkedHashSet<T>();
    protected boolean editing;
    protected ListView listView;
    protected TextView emptyView;
    protected final RowAdapter adapter = new RowAdapter();

    public void setDelegate(FragmentCallback delegate) {
        this.delegate = delegate;
        if (delegate != null && isAdded()) {
            renderBars();
        }
    }

    public FragmentCallback getDelegate() {
        return delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offline_list;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        emptyView.setText(getEmptyTip());
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows (e.g. the downloads entry) handle their own taps.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= items.size()) {
                    return;
                }
                T item = adapter.getItem(index);
                if (editing) {
                    if (!selected.remove(item)) {
                        selected.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    renderSelection();
                } else {
                    onItemOpen(item);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initDatas();
    }

    /**
     * Reads the rows again and shows them.
     */
    public void initDatas() {
        if (!isAdded()) {
            return;
        }
        setItems(loadItems());
    }

    protected void setItems(List<T> rows) {
        items.clear();
        if (rows != null) {
            items.addAll(rows);
        }
        // Rows read again are new objects: the selection follows them by their keys.
        Set<Object> selectedKeys = new java.util.HashSet<Object>();
        for (T item : selected) {
            selectedKeys.add(keyOf(item));
        }
        selected.clear();
        for (T item : items) {
            if (selectedKeys.contains(keyOf(item))) {
                selected.add(item);
            }
        }
        if (editing && items.isEmpty()) {
            editing = false;
            selected.clear();
            if (delegate != null) {
                delegate.toggle(LABEL_EDIT, false);
            }
        }
        adapter.notifyDataSetChanged();
        renderBars();
    }

    /**
     * The navigation and bottom bars for the page as it is now.
     */
    protected void renderBars() {
        if (delegate == null) {
            return;
        }
        String title = getTitle();
        if (title != null) {
            delegate.renderTitle(title);
        }
        if (editing) {
            delegate.toggle(LABEL_DONE, true);
            delegate.renderBottomDelete();
            renderSelection();
        } else {
            delegate.renderEdit(!items.isEmpty());
            renderIdleBottom();
        }
    }

    /**
     * The bottom bar while the page is not edited: the storage space.
     */
    protected void renderIdleBottom() {
        delegate.renderBottomStorage();
    }

    private void renderSelection() {
        if (delegate != null) {
            delegate.renderBottomBar(selected.size(), items.size());
        }
    }

    @Override
    public void toggle() {
        if (!editing && items.isEmpty()) {
            return;
        }
        editing = !editing;
        selected.clear();
        adapter.notifyDataSetChanged();
        if (!editing && delegate != null) {
            delegate.toggle(LABEL_EDIT, false);
        }
        renderBars();
    }

    @Override
    public void reset() {
        if (editing) {
            toggle();
        }
    }

    @Override
    public void onAllSelected() {
        if (!editing) {
            return;
        }
        if (selected.size() == items.size()) {
            selected.clear();
        } else {
            selected.addAll(items);
        }
        adapter.notifyDataSetChanged();
        renderSelection();
    }

    @Override
    public void onDeleteClick() {
        if (!editing || selected.isEmpty()) {
            return;
        }
        final List<T> toDelete = new ArrayList<T>(selected);
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
        dialog.render(getString(R.string.confirm_delete_offline, toDelete.size()));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteItems(toDelete);
                selected.removeAll(toDelete);
                initDatas();
                if (editing) {
                    // Editing ends once the selected rows are gone.
                    toggle();
                }
            }
        });
        dialog.show();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * The title the screen shows for the page; null: the screen's own.
     */
    protected String getTitle() {
        return null;
    }

    /**
     * What tells a row from the others across readings; the row itself by default.
     */
    protected Object keyOf(T item) {
        return item;
    }

    /**
     * The rows of the page, read from the local store.
     */
    protected abstract List<T> loadItems();

    /**
     * Deletes the rows and what they hold from the device.
     */
    protected abstract void deleteItems(List<T> rows);

    /**
     * The row was tapped while the page is not edited.
     */
    protected abstract void onItemOpen(T item);

    /**
     * Shows the row in view (made by R.layout.item_offline_file); the check box shows only while
     * editing.
     */
    protected abstract void bindRow(T item, OfflineRowHolder holder);

    /**
     * What the page says when it has no rows.
     */
    protected abstract String getEmptyTip();

    /**
     * The views of one row.
     */
    protected static class OfflineRowHolder {
        public android.widget.CheckBox checkBox;
        public android.widget.ImageView iconView;
        public TextView nameView;
        public TextView infoView;
        public TextView stateView;
        public android.widget.ProgressBar progressBar;
    }

    protected class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            OfflineRowHolder holder;
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.item_offline_file, null);
                holder = new OfflineRowHolder();
                holder.checkBox = (android.widget.CheckBox) view.findViewById(R.id.cb_select);
                holder.iconView = (android.widget.ImageView) view.findViewById(R.id.iv_icon);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.infoView = (TextView) view.findViewById(R.id.tv_info);
                holder.stateView = (TextView) view.findViewById(R.id.tv_state);
                holder.progressBar = (android.widget.ProgressBar) view.findViewById(R.id.pb_progress);
                view.setTag(holder);
            } else {
                holder = (OfflineRowHolder) view.getTag();
            }
            T item = getItem(position);
            holder.checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(selected.contains(item));
            bindRow(item, holder);
            return view;
        }
    }
}
