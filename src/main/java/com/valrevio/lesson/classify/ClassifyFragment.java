/*
 * Loads every category from BookCatService and flattens it into one list: a row for each category,
 * followed by a row for each of its sub-categories. A row opens lessons only when it is a
 * sub-category or a category without sub-categories; other rows are disabled in the adapter and
 * ignored by the click handler. Opening starts the lesson result screen by class name, with the
 * row's CatDTO as extra "catDTO". A tap on the loading view reloads the whole list.
 */
package com.valrevio.lesson.classify;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.BookCatService;
import com.valrevio.lesson.R;
import com.yt.ytdeep.client.dto.BookCatDTO;
import com.yt.ytdeep.client.dto.CatDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * All categories (ClassifyActivity): each category with its sub-categories under it. A tap on a
 * sub-category, or on a category that has none, opens the lessons of that category
 * (LessonResultListActivity, extra "catDTO").
 */
public class ClassifyFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The screen is started by name through setClassName, so this code needs no reference to its
     * class.
     */
    static final String LESSON_RESULT_LIST = "com.valrevio.search.LessonResultListActivity";

    private ListView listView;
    private LoadingDataTipsView loadingView;
    private final ClassifyAdapter adapter = new ClassifyAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_classify;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_classify);
        loadingView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(this);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
    }

    @Override
    protected void initData() {
        load();
    }

    private void load() {
        loadingView.showLoading();
        BookCatService service = (BookCatService) BeanManager.getBean(BookCatService.class);
        service.list(new INetDataHandler<List<BookCatDTO>>() {
            @Override
            public void bizSuccess(List<BookCatDTO> cats) {
                // Replies that arrive after the fragment has left its activity are dropped.
                if (!isAdded()) {
                    return;
                }
                adapter.setCats(cats);
                // The count is taken after setCats filters the reply, so a reply whose entries all
                // lack a category also shows the empty note.
                if (adapter.getCount() == 0) {
                    loadingView.renderEmpty(R.string.empty_classify);
                } else {
                    loadingView.hide();
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<BookCatDTO>> result, NetResponse<List<BookCatDTO>> response) {
                // The error view is shown on any failure, whether or not rows from an earlier load
                // are listed.
                if (isAdded()) {
                    loadingView.showError();
                }
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Row row = adapter.getItem(position);
        // Category rows that have sub-categories open nothing, and without an activity there is
        // nothing to start from.
        if (!row.opens || getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity(), LESSON_RESULT_LIST);
        intent.putExtra("catDTO", row.cat);
        startActivity(intent);
    }

    /**
     * A line of the list: a category (top) or one of its sub-categories; opens tells whether a tap
     * opens its lessons.
     */
    private static class Row {
        final CatDTO cat;
        final boolean top;
        final boolean opens;

        Row(CatDTO cat, boolean top, boolean opens) {
            this.cat = cat;
            this.top = top;
            this.opens = opens;
        }
    }

    private static class ClassifyAdapter extends BaseAdapter {

        private final List<Row> rows = new ArrayList<Row>();

        /**
         * Rebuilds the rows from scratch. Example: A with sub-categories a1 and a2, then B with
         * none, gives rows A (not opening), a1, a2, B (opening). Null entries, entries without a
         * category and null sub-categories are skipped. A category whose sub-category list holds
         * only nulls still does not open and gets no rows under it.
         */
        void setCats(List<BookCatDTO> cats) {
            rows.clear();
            if (cats != null) {
                for (BookCatDTO bookCat : cats) {
                    if (bookCat == null || bookCat.getCat() == null) {
                        continue;
                    }
                    List<CatDTO> childs = bookCat.getChilds();
                    boolean hasChilds = childs != null && !childs.isEmpty();
                    rows.add(new Row(bookCat.getCat(), true, !hasChilds));
                    if (hasChilds) {
                        for (CatDTO child : childs) {
                            if (child != null) {
                                rows.add(new Row(child, false, true));
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Row getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types keep category and sub-category rows from being recycled into each other.
         * getView relies on this because it inflates only when convertView is null.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).top ? 0 : 1;
        }

        /**
         * Rows that don't open are disabled, so the list does not treat them as clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return rows.get(position).opens;
        }

        /**
         * Both item layouts must contain tv_cat_name, since the name is set through that id
         * whichever layout was inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = rows.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        row.top ? R.layout.item_classify_cat : R.layout.item_classify_child, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_cat_name)).setText(row.cat.getName());
            return convertView;
        }
    }
}
