/*
 * Searches books by words of their name or by an ISBN barcode, and adds a tapped result to the
 * user's AR books on the server. Both searches hand their replies to the one resultHandler, so
 * results from either search are shown the same way. Adding a book only reports the outcome in a
 * toast and leaves the shown results as they are. The searches and clearSearchResult are driven
 * from outside.
 */
package com.valrevio.zzm.lib.ar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.fragment.BookNameListFragment;
import com.valrevio.kdtk.sdk.service.BookService;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.List;

/**
 * Finding a book to add to the user's AR books, by words of its name or by its barcode (ISBN); a
 * book found is added with a tap.
 */
public class BookSearchFragment extends BookNameListFragment {

    /**
     * Made once, when the fragment is constructed, and shared by the name search and the barcode
     * search.
     */
    private final INetDataHandler<List<BookDTO>> resultHandler = showBooks("没有找到相关书籍", "点击书籍加入我的AR书籍",
            "搜索失败");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return makePage(inflater.getContext());
    }

    private BookService service() {
        return (BookService) BeanManager.getBean(BookService.class);
    }

    /**
     * The backing list is always emptied, but the adapter and the tip are touched only once the
     * page has an adapter.
     */
    public void clearSearchResult() {
        books.clear();
        if (adapter != null) {
            adapter.clear();
            tipsText.setText("");
        }
    }

    public void searchBookByKeyword(String keyword) {
        // A null, empty or whitespace-only keyword sends no request and only asks for a book name;
        // any other keyword is sent trimmed.
        if (keyword == null || keyword.trim().length() == 0) {
            tipsText.setText("请输入书名");
            return;
        }
        tipsText.setText("搜索中");
        service().searchBooksByName(keyword.trim(), 1, 50, resultHandler);
    }

    public void searchBookByBarCode(String barCode) {
        // A blank barcode returns at once, with no tip and no request.
        if (barCode == null || barCode.trim().length() == 0) {
            return;
        }
        tipsText.setText("搜索中");
        service().searchBooksByISBN(barCode.trim(), resultHandler);
    }

    @Override
    protected void onBookClick(BookDTO book) {
        add(book);
    }

    private void add(final BookDTO book) {
        // The book is captured as final so the success toast can show its name.
        service().addMyArBooks(book.getId(), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                CustomToast.showToast("已将【" + book.getName() + "】加入我的AR书籍");
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                // Shows the server's message when the reply carries one, otherwise a generic
                // failure text.
                CustomToast.showToast(rpcResult == null || rpcResult.getMsg() == null ? "添加失败" : rpcResult.getMsg());
                return false;
            }
        });
    }
}
