package com.valrevio.book.category;

import com.valrevio.zzm.fragment.BookListFragment;

/**
 * The books of a category in BookContainerActivity (type 1): the container's extras are the
 * arguments, as BookListFragment reads them ("catId" the category, "type_list" the order, ...).
 */
public class BookCategoryFragment extends BookListFragment {
}
