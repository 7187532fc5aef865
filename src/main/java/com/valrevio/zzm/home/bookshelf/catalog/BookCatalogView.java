/*
 * Shows a book's chapter catalog in a floating-group expandable list, with a loading or empty tip
 * view stacked in the same layout. The caller must hand in a CatalogAdapter through
 * setCatalogAdapter before calling render or expandGroup, because both read that adapter. render
 * first deletes hidden chapters from the caller's own list, then either gives what is left to the
 * adapter or shows an empty message. Child clicks are passed straight to the list through
 * setOnMyClickListener.
 */
package com.valrevio.zzm.home.bookshelf.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.yt.ytdeep.client.dto.BookChapter;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.R;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class BookCatalogView extends BaseCustomView {
    public BookCatalogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCatalogView(Context context) {
        super(context);
    }

    private FloatingGroupExpandableListView expandableListView;

    private CatalogAdapter catalogAdapter;

    private LoadingDataTipsView loadingTipsView;


    /**
     * The list and tip views are looked up by id in view_catalog, so that layout must contain a
     * FloatingGroupExpandableListView and a LoadingDataTipsView under these ids.
     */
    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_catalog, this);
        expandableListView = (FloatingGroupExpandableListView) findViewById(R.id.list_view);
        loadingTipsView = (LoadingDataTipsView) findViewById(R.id.view_loading);
    }

    /**
     * The list is given a WrapperExpandableListAdapter around the catalog adapter, while the raw
     * adapter is kept so render can push data into it and expandGroup can read its group count.
     */
    public void setCatalogAdapter(CatalogAdapter catalogAdapter) {
        this.catalogAdapter = catalogAdapter;
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(catalogAdapter);
        expandableListView.setAdapter(wrapperAdapter);
    }

    public FloatingGroupExpandableListView getListView() {
        return this.expandableListView;
    }

    /**
     * The hidden chapters are removed from the list passed in, so the caller's list is changed
     * too.
     */
    public void render(List<BookChapter> bookChapterList, BookDTO bookDTO) {
        //隐藏的不显示
        removeHiddenChapters(bookChapterList);

        // Data is shown only when at least one visible chapter is left and the book is known; if
        // every chapter was hidden, for example 3 chapters all hidden, the list is now empty and
        // the empty tip shows instead.
        if (CollectionUtils.isNotEmpty(bookChapterList) && bookDTO != null) {
            loadingTipsView.hide();
            catalogAdapter.setData(bookChapterList);
            catalogAdapter.notifyDataSetChanged();
        } else {
            String message = UiUtils.getString(R.string.search_tip_look_forward);
            loadingTipsView.renderEmpty(message, -1, -1);
        }
    }

    public void setOnMyClickListener(ExpandableListView.OnChildClickListener childClickListener) {
        expandableListView.setOnChildClickListener(childClickListener);
    }

    /**
     * Only groupPosition is used: a group below the adapter's group count is expanded without
     * animation and then selected so the list scrolls to it, and a larger index does nothing.
     */
    public void expandGroup(int groupPosition, int childPosition) {
        if (catalogAdapter.getGroupCount() > groupPosition) {
            expandableListView.expandGroup(groupPosition, false);
            expandableListView.setSelectedGroup(groupPosition);
        }
    }

    public LoadingDataTipsView getLoadingDataTipsView() {
        return loadingTipsView;
    }

    /**
     * The loop walks from the end so that removing index i never shifts an item that is still to
     * be checked; for [A, hidden B, C] it keeps C, removes B at 1, then keeps A. A null or empty
     * list is left untouched.
     */
    private void removeHiddenChapters(List<BookChapter> bookChapterList) {
        if (!CollectionUtils.isEmpty(bookChapterList)) {
            Integer authType;
            BookChapter bookChapter;
            for (int i = bookChapterList.size() - 1; i >= 0; i--) {
                bookChapter = bookChapterList.get(i);
                authType = bookChapter.getChapter().getAuthType();
                if (!isVisibleAuth(authType)) {
                    bookChapterList.remove(i);
                }
            }
        }
    }

    /**
     * The constant is the receiver of equals, so a null auth type counts as visible.
     */
    private boolean isVisibleAuth(Integer authType) {
        return !CrCodeDTO.CRCODE_AUTH_CODE_HIDDEN.equals(authType);
    }
}
