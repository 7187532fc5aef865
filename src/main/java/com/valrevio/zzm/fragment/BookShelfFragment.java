package com.valrevio.zzm.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.event.CommonEvent;
import com.valrevio.kdtk.ormlite.Book;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.service.BizCallback;
import com.valrevio.service.BookApi;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.BookShelfView;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The book shelf (the home screen's first tab, inside HomeFragment): the signed-in user's books
 * as the server holds them. The local copy of the shelf (BookApi) is shown at once, then replaced
 * by the server's list. A long press starts edit mode, in which books are picked and removed from
 * the shelf; the "add" tile opens the add-book search, and an empty shelf offers the scanner and
 * a look at the recommendations.
 */
public class BookShelfFragment extends BaseFragment {

    /**
     * What the home screen does with the shelf's taps.
     */
    public interface BookShelfDelegate {
        void onItemClick(BookDTO bookDTO);

        void onLookAroundClick();
    }

    static final String ADD_BOOK = "com.valrevio.zzm.activity.AddBookActivity";

    private BookShelfView shelfView;
    private BookShelfDelegate delegate;
    /**
     * The server's books of the last sync by id, so a tap hands on everything the server said.
     */
    private final Map<Long, BookDTO> serverBooks = new HashMap<Long, BookDTO>();
    private boolean syncing;

    public void setDelegate(BookShelfDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_shelf;
    }

    @Override
    protected void initView() {
        shelfView = (BookShelfView) rootView.findViewById(R.id.view_book_shelf);
    }

    @Override
    protected void bindActions() {
        shelfView.setDelegate(shelfViewDelegate);
        shelfView.setItemLongClick(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (shelfView.isNormal() && !shelfView.isAddItem(position)) {
                    shelfView.renderMode(ListView.CHOICE_MODE_MULTIPLE, position);
                    return true;
                }
                return false;
            }
        });
        shelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_start_scan) {
                    FeedbackNavigator.toBarcodeScannerActivity(getActivity());
                } else if (id == R.id.view_look_around) {
                    if (delegate != null) {
                        delegate.onLookAroundClick();
                    }
                } else if (shelfView.isNetworkError()) {
                    syncBooksFromServer();
                }
            }
        });
    }

    @Override
    protected void initData() {
        EventBus.register(this);
        renderLocalShelf();
        syncBooksFromServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Books added on other screens (book detail, scanner) are already in the local copy.
        if (shelfView != null && shelfView.isNormal() && !syncing) {
            renderLocalShelf();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        if (shelfView != null && shelfView.isEditing()) {
            shelfView.renderMode(ListView.CHOICE_MODE_NONE, 0);
        }
        super.onDestroyView();
    }

    /**
     * A book was added to the shelf somewhere: show the local copy again.
     */
    @SuppressWarnings("unused")
    public void onEvent(CommonEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shelfView != null && shelfView.isNormal()) {
                        renderLocalShelf();
                    }
                }
            });
        }
    }

    public boolean isEditing() {
        return shelfView != null && shelfView.isEditing();
    }

    /**
     * Leaves edit mode.
     */
    public void renderNormal() {
        if (shelfView != null) {
            shelfView.renderMode(ListView.CHOICE_MODE_NONE, 0);
        }
    }

    /**
     * Fetches the shelf from the server and shows it. Returns false when the shelf's page isn't
     * there (not yet made, or gone), so the caller syncs by itself.
     */
    public boolean syncBooksFromServer() {
        if (shelfView == null || !isAdded()) {
            return false;
        }
        if (syncing) {
            return true;
        }
        syncing = true;
        BookApi.getInstance().syncMyBooks(new BizCallback<List<BookDTO>>() {
            @Override
            public void onBizLoading() {
                shelfView.showLoading();
            }

            @Override
            public void onBizSuccess(List<BookDTO> books) {
                syncing = false;
                serverBooks.clear();
                List<Book> shelf = new ArrayList<Book>();
                for (BookDTO dto : books) {
                    if (dto != null && dto.getId() != null) {
                        serverBooks.put(dto.getId(), dto);
                        shelf.add(Book.fromBookDto(dto));
                    }
                }
                if (shelfView != null) {
                    shelfView.dismissLoading();
                    if (shelfView.isNormal()) {
                        shelfView.render(shelf);
                    }
                }
            }

            @Override
            public void onBizFailed(String errorMsg) {
                syncing = false;
                if (shelfView != null) {
                    shelfView.dismissLoading();
                    if (shelfView.getShelfCount() == 0) {
                        shelfView.showNetworkError();
                    }
                }
            }
        }, false);
        return true;
    }

    private void renderLocalShelf() {
        List<Book> books = BookApi.getInstance().getDbShelf(UserManager.getInstance().getUserId());
        shelfView.render(books);
    }

    private BookDTO toBookDTO(Book book) {
        BookDTO dto = serverBooks.get(book.getId());
        if (dto == null) {
            dto = new BookDTO();
            dto.setId(book.getId());
            dto.setName(book.getName());
        }
        return dto;
    }

    private final BookShelfView.Delegate shelfViewDelegate = new BookShelfView.Delegate() {
        @Override
        public void onItemClick(Book book) {
            if (delegate != null) {
                delegate.onItemClick(toBookDTO(book));
            }
        }

        @Override
        public void onAddItemClick() {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), ADD_BOOK);
            startActivity(intent);
        }

        @Override
        public void deleteSelectedBooks(final Set<Long> bookIds) {
            if (bookIds.isEmpty()) {
                return;
            }
            BookApi.getInstance().deleteMyBooks(bookIds, new BizCallback<Boolean>() {
                @Override
                public void onBizLoading() {
                }

                @Override
                public void onBizSuccess(Boolean result) {
                    for (Long id : bookIds) {
                        serverBooks.remove(id);
                    }
                    if (shelfView != null) {
                        shelfView.renderDeleteSuccess(bookIds);
                    }
                }

                @Override
                public void onBizFailed(String errorMsg) {
                    CustomToast.showToast(errorMsg != null ? errorMsg : "删除失败，请稍后再试");
                }
            });
        }
    };
}
