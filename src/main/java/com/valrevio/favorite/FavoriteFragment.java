package com.valrevio.favorite;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.qr.QrCodeUtils;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A list of the user's favourites of some kinds (newInstance(types): loaded from the server, one
 * kind after another). A tap opens the favourite; in edit mode taps check items instead, and the
 * checked ones can be taken out of the favourites (deleteFavorite). The host hears of the checked
 * count (CheckCountListener) and of a finished delete (DeleteCompleteListener).
 * <p>
 * A host without a bar of its own gives its edit label and back button (setManageButtonView,
 * setBackView): the label then switches edit mode, and in edit mode deletes what is checked;
 * back leaves edit mode before it leaves the screen.
 * <p>
 * Subclasses show other items through favoriteAt, getTotalCount, removeItems and refreshList.
 */
public class FavoriteFragment extends BaseFragment {

    public interface CheckCountListener {
        void onChanged(int checkedCount, int totalCount, int type);
    }

    public interface DeleteCompleteListener {
        void onComplete(boolean success, boolean isEmpty);
    }

    static final String ARG_TYPES = "types";

    protected ListView listView;
    protected TextView emptyView;

    /**
     * The favourites shown (those of FavoriteFragment itself and of FavoriteListFragment).
     */
    protected final List<FavoriteData> favorites = new ArrayList<FavoriteData>();
    protected final Set<Integer> checkedPositions = new TreeSet<Integer>();
    protected boolean editMode;

    private FavoriteAdapter adapter;
    private TextView manageButton;
    private ImageView backView;
    private CheckCountListener checkCountListener;
    private DeleteCompleteListener deleteCompleteListener;

    public static FavoriteFragment newInstance(int[] types) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putIntArray(ARG_TYPES, types);
        fragment.setArguments(args);
        return fragment;
    }

    public void setManageButtonView(TextView manageButton) {
        this.manageButton = manageButton;
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    setEditMode(true);
                } else if (checkedPositions.isEmpty()) {
                    setEditMode(false);
                } else {
                    deleteFavorite();
                }
            }
        });
    }

    public void setBackView(ImageView backView) {
        this.backView = backView;
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    setEditMode(false);
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    public void setOnCheckItemCountChangedListener(CheckCountListener listener) {
        this.checkCountListener = listener;
    }

    public void setOnDeleteCompleteListener(DeleteCompleteListener listener) {
        this.deleteCompleteListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        setupList();
    }

    /**
     * Puts the fragment's adapter on the list; a subclass with items of its own puts its own.
     */
    protected void setupList() {
        adapter = new FavoriteAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    toggleChecked(position);
                } else {
                    openItem(position);
                }
            }
        });
    }

    @Override
    protected void initData() {
        int[] types = getArguments() == null ? null : getArguments().getIntArray(ARG_TYPES);
        if (types != null) {
            loadTypes(types, 0);
        }
    }

    /**
     * The kinds are loaded one after another, in the order given.
     */
    private void loadTypes(final int[] types, final int index) {
        if (index == 0) {
            favorites.clear();
        }
        if (index >= types.length) {
            refreshList();
            return;
        }
        FavoriteManager.getInstance().loadMyFavorite(types[index], false, new FavoriteManager.FavoriteQueryCallback() {
            @Override
            public void onCompleted(int type, boolean success, List<FavoriteData> data) {
                if (getActivity() == null) {
                    return;
                }
                if (!success) {
                    refreshList();
                    emptyView.setText("加载失败，请稍后重试");
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (data != null) {
                    favorites.addAll(data);
                }
                loadTypes(types, index + 1);
            }
        });
    }

    // ---- the items (a subclass with other items overrides these) ----

    /**
     * The favourite at the position, as the server knows it.
     */
    protected FavoriteData favoriteAt(int position) {
        return favorites.get(position);
    }

    protected int getTotalCount() {
        return favorites.size();
    }

    /**
     * The kind of the items shown (that of the first; the first kind asked for when there is none).
     */
    protected int getFavoriteType() {
        if (!favorites.isEmpty()) {
            return favorites.get(0).getType();
        }
        int[] types = getArguments() == null ? null : getArguments().getIntArray(ARG_TYPES);
        return types != null && types.length > 0 ? types[0] : 0;
    }

    /**
     * Takes the items at the positions off the list.
     */
    protected void removeItems(Set<Integer> positions) {
        List<Integer> descending = new ArrayList<Integer>(positions);
        for (int i = descending.size() - 1; i >= 0; i--) {
            int position = descending.get(i);
            if (position < favorites.size()) {
                favorites.remove(position);
            }
        }
    }

    /**
     * Shows the items again (checks and edit mode included).
     */
    protected void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        showEmptyIfNone();
    }

    protected void showEmptyIfNone() {
        if (emptyView != null) {
            emptyView.setText("暂无收藏");
            emptyView.setVisibility(getTotalCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the favourite at the position: a resource in its viewer or player.
     */
    protected void openItem(int position) {
        FavoriteData favorite = favoriteAt(position);
        ResourceDTO resource = favorite.getResourceDTO();
        if (resource == null) {
            CustomToast.showToast("无法打开该收藏");
            return;
        }
        QrCodeUtils.displaySingleResource(getActivity(), resource, resource.getPcrId(), null, null);
    }

    // ---- editing ----

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            checkedPositions.clear();
        }
        if (manageButton != null) {
            manageButton.setText(editMode ? "删除" : "编辑");
        }
        refreshList();
        notifyCheckCount();
    }

    public boolean isEditMode() {
        return editMode;
    }

    protected void toggleChecked(int position) {
        if (!checkedPositions.remove(position)) {
            checkedPositions.add(position);
        }
        refreshList();
        notifyCheckCount();
    }

    protected boolean isChecked(int position) {
        return checkedPositions.contains(position);
    }

    public void selectAll() {
        for (int i = 0; i < getTotalCount(); i++) {
            checkedPositions.add(i);
        }
        refreshList();
        notifyCheckCount();
    }

    public void cancelSelectAll() {
        checkedPositions.clear();
        refreshList();
        notifyCheckCount();
    }

    private void notifyCheckCount() {
        if (checkCountListener != null) {
            checkCountListener.onChanged(checkedPositions.size(), getTotalCount(), getFavoriteType());
        }
    }

    /**
     * Takes the checked items out of the user's favourites; those that went leave the list. The
     * DeleteCompleteListener hears whether all went and whether the list is empty now.
     */
    public void deleteFavorite() {
        final Set<Integer> positions = new TreeSet<Integer>(checkedPositions);
        List<FavoriteData> checked = new ArrayList<FavoriteData>();
        for (int position : positions) {
            checked.add(favoriteAt(position));
        }
        FavoriteManager.getInstance().removeFavorites(getFavoriteType(), checked, new FavoriteManager.FavoriteCallback() {
            @Override
            public void onCompleted(int type, boolean success, List<FavoriteData> removed) {
                if (getActivity() == null) {
                    return;
                }
                Set<Integer> gone = new TreeSet<Integer>();
                for (int position : positions) {
                    if (removed.contains(favoriteAt(position))) {
                        gone.add(position);
                    }
                }
                removeItems(gone);
                checkedPositions.clear();
                if (!success) {
                    CustomToast.showToast("删除失败，请稍后重试");
                }
                if (deleteCompleteListener != null) {
                    deleteCompleteListener.onComplete(success, getTotalCount() == 0);
                } else if (success) {
                    setEditMode(false);
                }
                refreshList();
                notifyCheckCount();
            }
        });
    }

    // ---- the list's rows ----

    /**
     * Binds a row of R.layout.item_favorite (check box, thumbnail, title, kind).
     */
    protected void bindRow(View row, int position, String title, String thumbnail, String kind) {
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.cb_check);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isChecked(position));
        ((TextView) row.findViewById(R.id.tv_title)).setText(title);
        ((TextView) row.findViewById(R.id.tv_kind)).setText(kind);
        ImageView thumbView = (ImageView) row.findViewById(R.id.iv_thumb);
        ImageLoader.loadImage(row.getContext(), thumbnail, thumbView);
    }

    static String kindOf(Integer type) {
        if (UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO.equals(type)) {
            return "视频";
        } else if (UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_SOUND.equals(type)) {
            return "音频";
        } else if (UserFavoriteDTO.USERFAVORITE_TARGETTYPE_LESSON.equals(type)) {
            return "课程";
        }
        return "";
    }

    private class FavoriteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public FavoriteData getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_favorite, null);
            }
            FavoriteData favorite = getItem(position);
            ResourceDTO resource = favorite.getResourceDTO();
            bindRow(convertView, position, favorite.getTitle(), resource == null ? null : resource.getThumbnails(),
                    kindOf(favorite.getType()));
            return convertView;
        }
    }
}
