package com.valrevio.kdtk.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of books by their names under a line of tips, filled from the book service's answer; a
 * book tapped goes to onBookClick. The book search and the AR book list and search show theirs so.
 */
public abstract class BookNameListFragment extends Fragment {

    protected final List<BookDTO> books = new ArrayList<BookDTO>();
    protected ArrayAdapter<String> adapter;
    protected TextView tipsText;

    /**
     * The tips, then the list in the rest of the page.
     */
    protected LinearLayout makePage(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        tipsText = new TextView(context);
        page.addView(tipsText);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBookClick(books.get(position));
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    protected abstract void onBookClick(BookDTO book);

    /**
     * Shows the books of an answer with emptyTips when there are none and foundTips else, or
     * failTips when the call fails.
     */
    protected INetDataHandler<List<BookDTO>> showBooks(final String emptyTips, final String foundTips,
                                                       final String failTips) {
        return new INetDataHandler<List<BookDTO>>() {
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
                tipsText.setText(books.isEmpty() ? emptyTips : foundTips);
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> rpcResult, NetResponse<List<BookDTO>> response) {
                if (isAdded()) {
                    tipsText.setText(failTips);
                }
                return false;
            }
        };
    }
}
