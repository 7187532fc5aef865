/*
 * Builds a ListView in code with a header TextView as its status line, then loads names from one
 * of two services chosen by the "which" argument. Both branches turn the answer into a list of
 * names and pass it to show(), which replaces the rows and sets the status; a failure only writes
 * the status. A result of 1001 with RESULT_OK reloads the list.
 */
package com.valrevio.kdtk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.sdk.service.CrCodeService;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.CrCodeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's classrooms ("which" 1 or none: the online classes joined) or books ("which" 2: the
 * shelf), by name. A class joined from the host's help icon (request 1001) shows at once.
 */
public class CourseListFragment extends Fragment {

    /**
     * Holds names only; the DTOs themselves are not kept.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Not the ListView's empty view but a non-selectable header, so it stays above the rows;
     * show() clears its text when there are rows.
     */
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        // The header is added before setAdapter, which older Android versions require.
        list.addHeaderView(emptyView, null, false);
        list.setAdapter(adapter);
        // Loads each time the view is made, so a recreated view fetches the list again.
        load();
        return list;
    }

    private boolean isBooks() {
        // Missing arguments, a missing key or any value other than 2 choose the classes.
        return getArguments() != null && getArguments().getInt("which", 0) == 2;
    }

    private void load() {
        emptyView.setText("加载中");
        if (isBooks()) {
            ((BookService) BeanManager.getBean(BookService.class)).queryMyBooks(UserManager.getInstance().getUserId(),
                    new INetDataHandler<List<BookDTO>>() {
                        @Override
                        public void bizSuccess(List<BookDTO> books) {
                            List<String> names = new ArrayList<String>();
                            // A null answer is shown as an empty list with the empty text.
                            for (BookDTO book : books == null ? new ArrayList<BookDTO>() : books) {
                                names.add(book.getName());
                            }
                            show(names, "还没有书籍");
                        }

                        @Override
                        public boolean bizFail(RPCResult<List<BookDTO>> rpcResult, NetResponse<List<BookDTO>> response) {
                            return failed();
                        }
                    });
        } else {
            ((CrCodeService) BeanManager.getBean(CrCodeService.class)).myclasses(1, 100, new INetDataHandler<List<CrCodeDTO>>() {
                @Override
                public void bizSuccess(List<CrCodeDTO> codes) {
                    List<String> names = new ArrayList<String>();
                    for (CrCodeDTO code : codes == null ? new ArrayList<CrCodeDTO>() : codes) {
                        names.add(code.getCrName());
                    }
                    show(names, "还没有加入课堂");
                }

                @Override
                public boolean bizFail(RPCResult<List<CrCodeDTO>> rpcResult, NetResponse<List<CrCodeDTO>> response) {
                    return failed();
                }
            });
        }
    }

    private void show(List<String> names, String empty) {
        // The answer can arrive after the fragment is detached; then adapter and header are left
        // alone.
        if (!isAdded()) {
            return;
        }
        adapter.clear();
        adapter.addAll(names);
        // For example, no names give the empty text passed in, while three names give three rows
        // and an empty status.
        emptyView.setText(names.isEmpty() ? empty : "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the list as it is.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            load();
        }
    }

    /**
     * Shared by both branches; the status is written only while attached.
     */
    private boolean failed() {
        if (isAdded()) {
            emptyView.setText("加载失败");
        }
        return false;
    }
}
