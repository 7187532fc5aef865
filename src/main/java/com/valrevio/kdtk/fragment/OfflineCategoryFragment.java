/*
 * Lists the signed-in user's downloaded resources of one resource type, across all books, under
 * the title given at creation. It only supplies OfflineDownloadFragment's rows, title and empty
 * tip. The type and title travel in the fragment arguments, so they survive the fragment being
 * recreated.
 */
package com.valrevio.kdtk.fragment;

import android.os.Bundle;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;

import java.util.List;

/**
 * The signed-in user's offline resources of one type (a ResourceDTO resource type), of every book.
 */
public class OfflineCategoryFragment extends OfflineDownloadFragment {

    private static final String ARG_RES_TYPE = "resType";
    private static final String ARG_TITLE = "title";

    public static OfflineCategoryFragment newInstance(Integer resType, String title) {
        OfflineCategoryFragment fragment = new OfflineCategoryFragment();
        Bundle arguments = new Bundle();
        // A null type is left out of the arguments, so getResourceType later returns null and
        // passes null on.
        if (resType != null) {
            arguments.putInt(ARG_RES_TYPE, resType);
        }
        arguments.putString(ARG_TITLE, title);
        fragment.setArguments(arguments);
        return fragment;
    }

    private Integer getResourceType() {
        Bundle arguments = getArguments();
        return arguments != null && arguments.containsKey(ARG_RES_TYPE) ? arguments.getInt(ARG_RES_TYPE) : null;
    }

    @Override
    protected List<ResourceIdentityEntity> loadItems() {
        // Runs on every resume and every refresh, each time for the current user id.
        return downloadManager.getOfflineIdentities(getUserId(), null, getResourceType());
    }

    @Override
    protected String getTitle() {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString(ARG_TITLE);
    }

    @Override
    protected String getEmptyTip() {
        return getStringSafe(R.string.offline_empty_files);
    }
}
