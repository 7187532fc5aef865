package com.valrevio.offline.book.resource;

import android.os.Bundle;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.event.ResourceDeleteEvent;
import com.valrevio.kdtk.fragment.OfflineDownloadFragment;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.util.EventBus;

import java.util.List;

/**
 * One book's offline resources of one type (OfflineBookResourceActivity, OfflineFragmentActivity):
 * the book and its name come as arguments. When the user deletes the last resource of the type a
 * ResourceDeleteEvent tells the screen, which drops the page.
 */
public abstract class BookResourceFragment extends OfflineDownloadFragment {

    protected static final String ARG_BOOK_ID = "bookId";
    protected static final String ARG_BOOK_NAME = "bookName";

    protected static Bundle makeArguments(Long bookId, String bookName) {
        Bundle arguments = new Bundle();
        if (bookId != null) {
            arguments.putLong(ARG_BOOK_ID, bookId);
        }
        arguments.putString(ARG_BOOK_NAME, bookName);
        return arguments;
    }

    /**
     * The ResourceDTO resource type the page shows.
     */
    protected abstract Integer getResourceType();

    protected Long getBookId() {
        Bundle arguments = getArguments();
        return arguments != null && arguments.containsKey(ARG_BOOK_ID) ? arguments.getLong(ARG_BOOK_ID) : null;
    }

    protected String getBookName() {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString(ARG_BOOK_NAME);
    }

    @Override
    protected List<ResourceIdentityEntity> loadItems() {
        return downloadManager.getOfflineIdentities(getUserId(), getBookId(), getResourceType());
    }

    @Override
    protected void deleteItems(List<ResourceIdentityEntity> rows) {
        super.deleteItems(rows);
        if (loadItems().isEmpty()) {
            EventBus.postEvent(new ResourceDeleteEvent(getResourceType()));
        }
    }

    @Override
    protected String getTitle() {
        return getBookName();
    }

    @Override
    protected String getEmptyTip() {
        return getStringSafe(R.string.offline_empty_book);
    }
}
