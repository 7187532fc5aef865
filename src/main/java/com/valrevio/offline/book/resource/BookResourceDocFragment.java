/*
 * Supplies the PDF resource type to BookResourceFragment, so its listing and deleting work on this
 * book's offline PDF rows. newInstance packs the book id and name as arguments.
 */
package com.valrevio.offline.book.resource;

import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The documents of one book's offline resources.
 */
public class BookResourceDocFragment extends BookResourceFragment {

    public static BookResourceDocFragment newInstance(Long bookId, String bookName) {
        BookResourceDocFragment fragment = new BookResourceDocFragment();
        fragment.setArguments(makeArguments(bookId, bookName));
        return fragment;
    }

    @Override
    protected Integer getResourceType() {
        return ResourceDTO.RESOURCE_TYPE_PDF;
    }
}
