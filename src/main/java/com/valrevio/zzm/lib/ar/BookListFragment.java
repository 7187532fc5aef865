package com.valrevio.zzm.lib.ar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kit.YKParamUtil;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's AR books; a book opens the AR scanner for it.
 */
public class BookListFragment extends Fragment {

    static final String SCANNER = "com.valrevio.zzm.lib.ar.AROnlineScannerActivity";

    private final List<BookDTO> books = new ArrayList<BookDTO>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        final TextView tips = new TextView(inflater.getContext());
        tips.setText("加载中");
        page.addView(tips);
        ListView list = new ListView(inflater.getContext());
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(inflater.getContext(),
                android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent().setClassName(getActivity(), SCANNER);
                YKParamUtil.putParam(intent, "book", books.get(position));
                startActivity(intent);
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ((BookService) BeanManager.getBean(BookService.class)).queryMyArBooks(new INetDataHandler<List<BookDTO>>() {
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
                tips.setText(books.isEmpty() ? "还没有AR书籍，点右上角添加" : "");
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> rpcResult, NetResponse<List<BookDTO>> response) {
                if (isAdded()) {
                    tips.setText("加载失败");
                }
                return false;
            }
        });
        return page;
    }
}
