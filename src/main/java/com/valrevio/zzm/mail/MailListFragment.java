/*
 * Shows the user's letters about one book in a list: newInstance puts the book id in the arguments
 * that onCreate reads, initData asks MailService for the letters, and the answer replaces the
 * letters list that LetterAdapter reads. The empty view's text stands for the load state, first
 * loading, then no letters or the failure message. The list shows that text whenever the adapter
 * has no rows.
 */
package com.valrevio.zzm.mail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.yt.ytdeep.client.dto.BookSuggestionDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.MailService;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's letters to the editors of a book (MailListActivity), each with the editors' reply
 * once there is one.
 */
public class MailListFragment extends BaseFragment {

    /**
     * Key of the book id in the fragment's arguments, shared by newInstance and onCreate.
     */
    static final String ARG_BOOK_ID = "bookId";

    private long bookId;
    private ListView listView;
    private TextView emptyView;
    private final List<BookSuggestionDTO> letters = new ArrayList<BookSuggestionDTO>();
    private final LetterAdapter adapter = new LetterAdapter();

    public static MailListFragment newInstance(long bookId) {
        MailListFragment fragment = new MailListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BOOK_ID, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no id the book id is -1, and that value is passed to the service
        // unchanged.
        bookId = getArguments() == null ? -1 : getArguments().getLong(ARG_BOOK_ID, -1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mail_list;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        listView.setAdapter(adapter);
        // The ListView shows emptyView whenever the adapter's count is 0, so before a load and
        // after a load without letters the status text is what the user sees.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), "我的来信");
        }
        emptyView.setText("加载中");
        MailService service = (MailService) BeanManager.getBean(MailService.class);
        service.list(bookId, new INetDataHandler<List<BookSuggestionDTO>>() {
            @Override
            public void bizSuccess(List<BookSuggestionDTO> list) {
                // The answer can arrive after the fragment has left its activity; it is then
                // dropped.
                if (!isAdded()) {
                    return;
                }
                // The list is replaced, not appended to, so a later load shows no duplicates; a
                // null answer leaves it empty.
                letters.clear();
                if (list != null) {
                    letters.addAll(list);
                }
                emptyView.setText("还没有写过信");
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean bizFail(RPCResult<List<BookSuggestionDTO>> result, NetResponse<List<BookSuggestionDTO>> response) {
                if (isAdded()) {
                    emptyView.setText(TextUtils.isEmpty(result.getMsg()) ? "加载失败" : result.getMsg());
                }
                return true;
            }
        });
    }

    private class LetterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return letters.size();
        }

        @Override
        public BookSuggestionDTO getItem(int position) {
            return letters.get(position);
        }

        @Override
        public long getItemId(int position) {
            Long id = letters.get(position).getId();
            // An entry without an id uses its position, e.g. the third row with a null id gets 2.
            return id == null ? position : id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail, parent, false);
            }
            BookSuggestionDTO letter = getItem(position);
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            TextView content = (TextView) view.findViewById(R.id.tv_content);
            TextView reply = (TextView) view.findViewById(R.id.tv_reply);
            time.setText(letter.getGmtCreate() == null ? "" : DateUtil.dateObj2DateStr(letter.getGmtCreate(), "yyyy-MM-dd HH:mm"));
            content.setText(letter.getContent());
            // An empty or null reply shows the waiting text in opaque grey; a reply is shown after
            // its prefix in blue.
            if (TextUtils.isEmpty(letter.getReply())) {
                reply.setText("等待编辑回复");
                reply.setTextColor(0xFF999999);
            } else {
                reply.setText("编辑回复：" + letter.getReply());
                reply.setTextColor(0xFF1CA1E6);
            }
            return view;
        }
    }
}
