/*
 * Lists the signed-in user's AR books and opens the AR scanner activity for the tapped one.
 * onCreateView builds the page, shows a loading tip and asks BookService.queryMyArBooks for the
 * books, handing the reply to the handler made by showBooks. A click passes the chosen book to the
 * scanner through YKParamUtil under the key "book".
 */
package com.valrevio.zzm.lib.ar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.fragment.BookNameListFragment;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kit.YKParamUtil;
import com.yt.ytdeep.client.dto.BookDTO;

/**
 * The user's AR books; a book opens the AR scanner for it.
 */
public class BookListFragment extends BookNameListFragment {

    /**
     * The scanner is started by its class name as a string, so a rename of that activity is not
     * caught when compiling; startActivity fails at run time instead.
     */
    static final String SCANNER = "com.valrevio.zzm.lib.ar.AROnlineScannerActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = makePage(inflater.getContext());
        tipsText.setText("加载中");
        ((BookService) BeanManager.getBean(BookService.class)).queryMyArBooks(
                showBooks("还没有AR书籍，点右上角添加", "", "加载失败"));
        return page;
    }

    @Override
    protected void onBookClick(BookDTO book) {
        Intent intent = new Intent().setClassName(getActivity(), SCANNER);
        YKParamUtil.putParam(intent, "book", book);
        startActivity(intent);
    }
}
