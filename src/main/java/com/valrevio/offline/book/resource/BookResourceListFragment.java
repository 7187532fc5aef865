/*
 * Supplies the video resource type to BookResourceFragment, so its listing and deleting work on
 * this book's offline video rows. newInstance packs the book id and name as arguments.
 */
package com.valrevio.offline.book.resource;

import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The videos of one book's offline resources.
 */
public class BookResourceListFragment extends BookResourceFragment {

    public static BookResourceListFragment newInstance(Long bookId, String bookName) {
        BookResourceListFragment fragment = new BookResourceListFragment();
        fragment.setArguments(makeArguments(bookId, bookName));
        return fragment;
    }

    @Override
    protected Integer getResourceType() {
        return ResourceDTO.RESOURCE_TYPE_VIDEO;
    }
}
