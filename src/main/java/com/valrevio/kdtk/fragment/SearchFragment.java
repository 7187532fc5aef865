package com.valrevio.kdtk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.zzm.navigation.BookNavigator;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Book search: a search bar and the books whose names hold the words; a book opens its detail. A
 * "keyword" argument is searched at once.
 */
public class SearchFragment extends Fragment {

    protected LinearLayout searchBar;
    protected EditText keywordInput;
    private TextView tipsText;
    private final List<BookDTO> books = new ArrayList<BookDTO>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        searchBar = new LinearLayout(inflater.getContext());
        keywordInput = new EditText(inflater.getContext());
        keywordInput.setHint("搜索书名");
        searchBar.addView(keywordInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button searchButton = new Button(inflater.getContext());
        searchButton.setText("搜索");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keywordInput.getText().toString().trim());
            }
        });
        searchBar.addView(searchButton);
        page.addView(searchBar);
        tipsText = new TextView(inflater.getContext());
        page.addView(tipsText);
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookNavigator.toBookDetailActivity(getActivity(), books.get(position));
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        String keyword = getArguments() == null ? null : getArguments().getString("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            keywordInput.setText(keyword);
            search(keyword);
        }
        return page;
    }

    protected void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            tipsText.setText("请输入书名");
            return;
        }
        tipsText.setText("搜索中");
        ((BookService) BeanManager.getBean(BookService.class)).searchBooksByName(keyword, 1, 50, new INetDataHandler<List<BookDTO>>() {
            @Override
            public void bizSuccess(List<BookDTO> found) {
                if (!isAdded()) {
                    return;
                }
                books.clear();
                adapter.clear();
                for (BookDTO book : found == null ? new ArrayList<BookDTO>() : found) {
                    books.add(book);
                    adapter.add(book.getName());
                }
                tipsText.setText(books.isEmpty() ? "没有找到相关书籍" : "");
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> rpcResult, NetResponse<List<BookDTO>> response) {
                if (isAdded()) {
                    tipsText.setText("搜索失败");
                }
                return false;
            }
        });
    }
}
