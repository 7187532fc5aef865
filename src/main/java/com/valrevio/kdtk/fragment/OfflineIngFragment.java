package com.valrevio.kdtk.fragment;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;

import java.util.List;

/**
 * The downloads not yet complete, of every book (OfflineIngActivity). While the page is not
 * edited its bottom bar starts or pauses them all.
 */
public class OfflineIngFragment extends OfflineDownloadFragment {

    @Override
    protected List<ResourceIdentityEntity> loadItems() {
        return downloadManager.getDownloadingIdentities(getUserId());
    }

    @Override
    protected void renderIdleBottom() {
        delegate.renderBottomAllStart();
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.offline_downloading_entry);
    }

    @Override
    protected String getEmptyTip() {
        return getStringSafe(R.string.offline_empty_downloading);
    }
}
