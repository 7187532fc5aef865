package com.valrevio.zzm.fragment;

import android.os.Bundle;

import com.valrevio.kdtk.ormlite.Book;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;
import com.valrevio.zzm.view.BookShelfView;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of books the user owns (one tab of the bought-books screen). A tap opens the book: a
 * click-read book in click-read, any other on its detail page.
 */
public class BookGridFragment extends BaseFragment {

    private static final String ARG_IDS = "bookIds";
    private static final String ARG_NAMES = "bookNames";
    private static final String ARG_CLICK_READ = "clickRead";

    private BookShelfView shelfView;

    /**
     * The fragment for these books; they go into its arguments, so it can be made again.
     */
    public static BookGridFragment getInstance(List<Book> books) {
        long[] ids = new long[books.size()];
        String[] names = new String[books.size()];
        boolean[] clickRead = new boolean[books.size()];
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            ids[i] = book.getId() == null ? 0L : book.getId();
            names[i] = book.getName();
            clickRead[i] = book.isClickRead();
        }
        Bundle args = new Bundle();
        args.putLongArray(ARG_IDS, ids);
        args.putStringArray(ARG_NAMES, names);
        args.putBooleanArray(ARG_CLICK_READ, clickRead);
        BookGridFragment fragment = new BookGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_grid;
    }

    @Override
    protected void initView() {
        shelfView = (BookShelfView) rootView.findViewById(R.id.view_book_shelf);
    }

    @Override
    protected void bindActions() {
        shelfView.setDelegate(new BookShelfView.Delegate() {
            @Override
            public void onItemClick(Book book) {
                if (book.isClickRead()) {
                    BookNavigator.toClickReadActivity(getActivity(), book.getId(), null, null);
                } else {
                    BookDTO bookDTO = new BookDTO();
                    bookDTO.setId(book.getId());
                    bookDTO.setName(book.getName());
                    BookNavigator.toBookDetailActivity(getActivity(), bookDTO);
                }
            }
        });
    }

    @Override
    protected void initData() {
        shelfView.renderOwnBooks(getBooks());
    }

    private List<Book> getBooks() {
        List<Book> books = new ArrayList<Book>();
        Bundle args = getArguments();
        if (args == null || args.getLongArray(ARG_IDS) == null) {
            return books;
        }
        long[] ids = args.getLongArray(ARG_IDS);
        String[] names = args.getStringArray(ARG_NAMES);
        boolean[] clickRead = args.getBooleanArray(ARG_CLICK_READ);
        for (int i = 0; i < ids.length; i++) {
            Book book = new Book();
            book.setId(ids[i]);
            book.setName(names != null ? names[i] : null);
            book.setClickRead(clickRead != null && clickRead[i]);
            books.add(book);
        }
        return books;
    }
}
