/*
 * Supplies the sound resource type to BookResourceFragment, which lists and deletes this book's
 * offline rows of that type. newInstance packs the book id and name into the arguments the base
 * class reads.
 */
package com.valrevio.offline.book.resource;

import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The audio of one book's offline resources.
 */
public class BookResourceDetailFragment extends BookResourceFragment {

    public static BookResourceDetailFragment newInstance(Long bookId, String bookName) {
        BookResourceDetailFragment fragment = new BookResourceDetailFragment();
        fragment.setArguments(makeArguments(bookId, bookName));
        return fragment;
    }

    @Override
    protected Integer getResourceType() {
        return ResourceDTO.RESOURCE_TYPE_SOUND;
    }
}
