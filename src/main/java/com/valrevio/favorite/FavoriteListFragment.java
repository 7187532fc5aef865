/*
 * Builds a favourites page from a list its creator passes in. newInstance stores the kind and a
 * copy of that list in the fragment's arguments, and initData reads the list back into the
 * inherited favorites before refreshing. The kind comes from those arguments too, falling back to
 * the parent's kind when there are none.
 */
package com.valrevio.favorite;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites of one kind, as given (already loaded by the host): a page of
 * NewFavoriteActivity.
 */
public class FavoriteListFragment extends FavoriteFragment {

    static final String ARG_TYPE = "type";
    static final String ARG_FAVORITES = "favorites";

    public static FavoriteListFragment newInstance(int type, List<FavoriteData> data) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        // A null list is stored as an empty one, and a new list is stored so later changes to the
        // caller's list do not reach the arguments.
        args.putSerializable(ARG_FAVORITES, data == null ? new ArrayList<FavoriteData>() : new ArrayList<FavoriteData>(data));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // Clearing first keeps a repeated initData from listing the same favourites twice.
        favorites.clear();
        List<FavoriteData> given = getArguments() == null ? null
                : (List<FavoriteData>) getArguments().getSerializable(ARG_FAVORITES);
        if (given != null) {
            favorites.addAll(given);
        }
        refreshList();
    }

    @Override
    protected int getFavoriteType() {
        return getArguments() == null ? super.getFavoriteType() : getArguments().getInt(ARG_TYPE);
    }
}
