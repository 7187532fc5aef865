package com.valrevio.zzm.lib.ar;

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

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.sdk.service.BookService;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Finding a book to add to the user's AR books, by words of its name or by its barcode (ISBN); a
 * book found is added with a tap.
 */
public class BookSearchFragment extends Fragment {

    private final List<BookDTO> books = new ArrayList<BookDTO>();
    private ArrayAdapter<String> adapter;
    private TextView tipsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        tipsText = new TextView(inflater.getContext());
        page.addView(tipsText);
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                add(books.get(position));
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    private BookService service() {
        return (BookService) BeanManager.getBean(BookService.class);
    }

    public void clearSearchResult() {
        books.clear();
        if (adapter != null) {
            adapter.clear();
            tipsText.setText("");
        }
    }

    public void searchBookByKeyword(String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            tipsText.setText("请输入书名");
            return;
        }
        tipsText.setText("搜索中");
        service().searchBooksByName(keyword.trim(), 1, 50, resultHandler);
    }

    public void searchBookByBarCode(String barCode) {
        if (barCode == null || barCode.trim().length() == 0) {
            return;
        }
        tipsText.setText("搜索中");
        service().searchBooksByISBN(barCode.trim(), resultHandler);
    }

    private final INetDataHandler<List<BookDTO>> resultHandler = new INetDataHandler<List<BookDTO>>() {
        @Override
        public void bizSuccess(List<BookDTO> found) {
            if (!isAdded()) {
                return;
            }
            clearSearchResult();
            for (BookDTO book : found == null ? new ArrayList<BookDTO>() : found) {
                books.add(book);
                adapter.add(book.getName());
            }
            tipsText.setText(books.isEmpty() ? "没有找到相关书籍" : "点击书籍加入我的AR书籍");
        }

        @Override
        public boolean bizFail(RPCResult<List<BookDTO>> rpcResult, NetResponse<List<BookDTO>> response) {
            if (isAdded()) {
                tipsText.setText("搜索失败");
            }
            return false;
        }
    };

    private void add(final BookDTO book) {
        service().addMyArBooks(book.getId(), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                CustomToast.showToast("已将【" + book.getName() + "】加入我的AR书籍");
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                CustomToast.showToast(rpcResult == null || rpcResult.getMsg() == null ? "添加失败" : rpcResult.getMsg());
                return false;
            }
        });
    }
}
