/*
 * Shows the user's favourites of one target type as a numbered list and opens the tapped one.
 * initData fetches them through UserFavoriteService, keeps only those with a target id in
 * favorites, and render rebuilds the adapter from that list, so row positions match favorites
 * indexes after each render. A knowledge point is fetched through StudyPointService and opened in
 * StudyPointActivity together with its row position. Any other favourite is shown read-only
 * through MistakeListFragment.openItems. refresh later drops rows by the positions that came back
 * from those screens.
 */
package com.valrevio.zzm.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.StudyPointService;
import com.valrevio.kdtk.sdk.service.UserFavoriteService;
import com.yt.ytdeep.client.dto.StudyPointDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The user's favourite exam items or knowledge points (argument "targetType", a UserFavoriteDTO
 * target type; items when none is given), one row each. A tap shows the item with its resolution,
 * or the knowledge point (where it can be taken out of the favourites; the point's screen then
 * tells which row by the "index" it was opened with, and refresh drops those rows).
 */
public class FavoriteListFragment extends BaseFragment {

    static final String ARG_TARGET_TYPE = "targetType";

    /**
     * StudyPointActivity's "from" for points opened from the favourites.
     */
    static final int FROM_FAVORITE = 7;
    /**
     * Started by class name as a string, so a wrong name only shows up when the point is opened.
     */
    static final String STUDY_POINT = "com.valrevio.kdtk.activity.StudyPointActivity";

    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private final List<UserFavoriteDTO> favorites = new ArrayList<UserFavoriteDTO>();

    /**
     * A null type is stored as the exam-item type, so the argument is always present.
     */
    public static FavoriteListFragment newInstance(Integer targetType) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TARGET_TYPE, targetType == null ? UserFavoriteDTO.USERFAVORITE_TARGETTYPE_EXAMITEM : targetType);
        fragment.setArguments(args);
        return fragment;
    }

    private int getTargetType() {
        // Also falls back to exam items when the fragment was created without arguments.
        return getArguments() == null ? UserFavoriteDTO.USERFAVORITE_TARGETTYPE_EXAMITEM
                : getArguments().getInt(ARG_TARGET_TYPE, UserFavoriteDTO.USERFAVORITE_TARGETTYPE_EXAMITEM);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        // Starts with an empty row list; render fills it with one display string per favourite.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
    }

    @Override
    protected void initData() {
        UserFavoriteService service = BeanManager.getBean(UserFavoriteService.class);
        service.queryList(getTargetType(), new INetDataHandler<List<UserFavoriteDTO>>() {
            @Override
            public void bizSuccess(List<UserFavoriteDTO> list) {
                // The reply can arrive after the fragment has left its activity; the reply is then
                // dropped without touching any views.
                if (getActivity() == null) {
                    return;
                }
                favorites.clear();
                if (list != null) {
                    for (UserFavoriteDTO favorite : list) {
                        // A favourite without a target id is left out, because open needs that id
                        // to fetch the point or show the item.
                        if (favorite.getTargetId() != null) {
                            favorites.add(favorite);
                        }
                    }
                }
                render();
            }

            @Override
            public boolean bizFail(RPCResult<List<UserFavoriteDTO>> result, NetResponse<List<UserFavoriteDTO>> response) {
                // The failure text is shown only while the fragment is still attached.
                if (getActivity() != null) {
                    emptyView.setText("加载失败，请稍后重试");
                    emptyView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    private void render() {
        adapter.clear();
        for (int i = 0; i < favorites.size(); i++) {
            String name = favorites.get(i).getName();
            // Each row is its 1-based position and the name: for example, the third favourite
            // named "Fractions" shows "3. Fractions", and a null name gives "3. ".
            adapter.add((i + 1) + ". " + (name == null ? "" : name));
        }
        // The empty text is set again on every render, so it replaces a failure text shown
        // earlier.
        emptyView.setText("暂无收藏");
        emptyView.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops the rows at the positions (favourites taken back on the screens they were opened on).
     */
    public void refresh(Set<Integer> indexes) {
        if (indexes == null || indexes.isEmpty()) {
            return;
        }
        // Indexes are removed from the highest to the lowest, so no removal shifts a position
        // still waiting to be removed. With rows 0–4 and {1, 3}, removing 3 and then 1 takes the
        // intended rows. Removing 1 first would make the second step take the old row 4.
        // Out-of-range indexes are skipped.
        List<Integer> descending = new ArrayList<Integer>(indexes);
        Collections.sort(descending, Collections.<Integer>reverseOrder());
        for (int index : descending) {
            if (index >= 0 && index < favorites.size()) {
                favorites.remove(index);
            }
        }
        // Before initView there is no adapter yet, so only the backing list is trimmed.
        if (adapter != null) {
            render();
        }
    }

    private void open(final int position) {
        final UserFavoriteDTO favorite = favorites.get(position);
        // Treated as a knowledge point when either the favourite's own type or the list's target
        // type says so.
        if (UserFavoriteDTO.USERFAVORITE_TARGETTYPE_KNOWLEDGE.equals(favorite.getFavType())
                || UserFavoriteDTO.USERFAVORITE_TARGETTYPE_KNOWLEDGE.equals(getTargetType())) {
            StudyPointService service = BeanManager.getBean(StudyPointService.class);
            service.query(favorite.getTargetId(), new INetDataHandler<StudyPointDTO>() {
                @Override
                public void bizSuccess(StudyPointDTO point) {
                    // When the fragment is detached or no point came back, nothing opens and no
                    // tip is shown.
                    if (getActivity() == null || point == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClassName(getActivity(), STUDY_POINT);
                    // The single point is sent as a serialized one-element list.
                    intent.putExtra("studyPointList", SerializableTool.serialize(Collections.singletonList(point)));
                    // The channel id comes from the point, else from the favourite's type, else it
                    // is -1.
                    Long channelId = point.getChannelId() != null ? point.getChannelId() : favorite.getType();
                    intent.putExtra("channelId", channelId == null ? -1L : channelId.longValue());
                    intent.putExtra("channelName", favorite.getName());
                    intent.putExtra("from", FROM_FAVORITE);
                    // This position is what later comes back to refresh to identify the row.
                    intent.putExtra("index", position);
                    startActivity(intent);
                }

                @Override
                public boolean bizFail(RPCResult<StudyPointDTO> result, NetResponse<StudyPointDTO> response) {
                    return false;
                }
            });
        } else {
            // The single target id becomes the item-id string, and the favourite's type is passed
            // as the channel id.
            MistakeListFragment.openItems(getActivity(), String.valueOf(favorite.getTargetId()), "我的收藏",
                    favorite.getType(), ExerciseModel.EXERCISE_TYPE_FAVORITE);
        }
    }
}
