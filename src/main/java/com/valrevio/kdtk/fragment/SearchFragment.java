/*
 * Builds on BookNameListFragment. It takes the page from makePage, puts a search bar at its top
 * and gives the handler made by showBooks to BookService.searchBooksByName. The button searches
 * the trimmed text of the box. A "keyword" argument fills the box and searches as soon as the view
 * is created.
 */
package com.valrevio.kdtk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.zzm.navigation.BookNavigator;
import com.yt.ytdeep.client.dto.BookDTO;

/**
 * Book search: a search bar and the books whose names hold the words; a book opens its detail. A
 * "keyword" argument is searched at once.
 */
public class SearchFragment extends BookNameListFragment {

    protected LinearLayout searchBar;
    protected EditText keywordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = makePage(inflater.getContext());
        searchBar = new LinearLayout(inflater.getContext());
        keywordInput = new EditText(inflater.getContext());
        keywordInput.setHint("搜索书名");
        // A width of 0 with weight 1 lets the input take all the room the button leaves.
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
        // Index 0 puts the bar above everything makePage already added.
        page.addView(searchBar, 0);
        String keyword = getArguments() == null ? null : getArguments().getString("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            keywordInput.setText(keyword);
            search(keyword);
        }
        return page;
    }

    protected void search(String keyword) {
        // An empty keyword shows a prompt in the tip and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            tipsText.setText("请输入书名");
            return;
        }
        // The tip shows the searching text until the handler from showBooks replaces it with the
        // no-result text, an empty text or the failure text.
        tipsText.setText("搜索中");
        ((BookService) BeanManager.getBean(BookService.class)).searchBooksByName(keyword, 1, 50,
                showBooks("没有找到相关书籍", "", "搜索失败"));
    }

    @Override
    protected void onBookClick(BookDTO book) {
        // The whole BookDTO goes to the detail activity, not only its id.
        BookNavigator.toBookDetailActivity(getActivity(), book);
    }
}
