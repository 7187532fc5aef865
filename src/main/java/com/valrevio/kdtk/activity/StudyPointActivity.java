/*
 * Lists a channel's knowledge points and lets each one be favoured, or taken out of the
 * favourites, through UserFavoriteService. initParams reads the points and the channel from the
 * extras and, when the screen is opened from the favourites, fills favoriteIds with every point's
 * id; the adapter takes each row's label from that set. A tap calls toggleFavorite, whose answer
 * flips the point's membership, redraws the list and calls tellFavoriteState, which broadcasts
 * only for screens opened from the favourites with a known channel.
 */
package com.valrevio.kdtk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.series.SerializableTool;
import com.yt.ytdeep.client.dto.StudyPointDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.UserFavoriteService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The knowledge points of a channel, one after the other: title and text. Opened from the
 * favourites (extra "from" 7) the points are the user's favourites, each can be taken back and
 * favoured again; the favourites list hears of a channel left without favourites (the
 * "CANCLE_FAV_ITEM" broadcast, favState 2) and drops it when the user comes back.
 * <p>
 * Extras: "studyPointList" (the points as SerializableTool text), "channelId", "channelName",
 * "from".
 */
public class StudyPointActivity extends BaseActivity2 {

    public static final int FROM_FAVORITE = 7;

    private List<StudyPointDTO> studyPoints = new ArrayList<StudyPointDTO>();
    /** Ids of the points that are favourites now. */
    private final Set<Long> favoriteIds = new HashSet<Long>();
    private long channelId;
    private String channelName;
    private int from;
    private ListView listView;
    private StudyPointAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_point);
    }

    @Override
    protected boolean initParams() {
        Intent intent = getIntent();
        List<StudyPointDTO> list = SerializableTool.deserializeList(intent.getStringExtra("studyPointList"),
                StudyPointDTO.class);
        // A null list stops set-up here, before the other extras are read.
        if (list == null) {
            return false;
        }
        studyPoints = list;
        // With -1, the default for a missing channel id, tellFavoriteState sends nothing.
        channelId = intent.getLongExtra("channelId", -1);
        channelName = intent.getStringExtra("channelName");
        from = intent.getIntExtra("from", 0);
        // Only points opened from the favourites start as favourites; from anywhere else the set
        // stays empty, so every row first offers to favour.
        if (from == FROM_FAVORITE) {
            for (StudyPointDTO each : studyPoints) {
                favoriteIds.add(each.getId());
            }
        }
        return true;
    }

    @Override
    protected void initViews() {
        setHeadTitle(TextUtils.isEmpty(channelName) ? "知识点" : channelName);
        listView = (ListView) findViewById(R.id.list_view);
        TextView empty = (TextView) findViewById(R.id.tv_empty);
        listView.setEmptyView(empty);
    }

    @Override
    protected void initDatas() {
        adapter = new StudyPointAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Takes the point back from the favourites, or favours it again.
     */
    private void toggleFavorite(final StudyPointDTO point) {
        UserFavoriteService service = (UserFavoriteService) BeanManager.getBean(UserFavoriteService.class);
        // Read at the tap; the answer flips the point by this value, not by the set as it is then.
        final boolean wasFavorite = favoriteIds.contains(point.getId());
        INetDataHandler<BaseType> handler = new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType t) {
                // The answer can arrive after the screen has closed, and its views and set are
                // then left alone.
                if (!isAlive) {
                    return;
                }
                hideLoading();
                if (wasFavorite) {
                    favoriteIds.remove(point.getId());
                } else {
                    favoriteIds.add(point.getId());
                }
                adapter.notifyDataSetChanged();
                // Runs after the set has changed, so the broadcast counts the point just flipped.
                tellFavoriteState();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (isAlive) {
                    hideLoading();
                    Toast.makeText(StudyPointActivity.this, wasFavorite ? "取消收藏失败" : "收藏失败",
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        };
        showLoading();
        if (wasFavorite) {
            service.unfavorite(point.getId(), UserFavoriteDTO.USERFAVORITE_TARGETTYPE_KNOWLEDGE,
                    new BaseNetCallBack<BaseType>(handler, BaseType.class));
        } else {
            // A point without its own channel is filed under the screen's channel.
            Long pointChannel = point.getChannelId() != null ? point.getChannelId() : channelId;
            service.favorite(point.getId(), UserFavoriteDTO.USERFAVORITE_TARGETTYPE_KNOWLEDGE, pointChannel,
                    point.getTitle(), new BaseNetCallBack<BaseType>(handler, BaseType.class));
        }
    }

    /**
     * Tells the favourites list whether the channel still holds favourites: favState 2 when none
     * is left, 1 otherwise.
     */
    private void tellFavoriteState() {
        if (from != FROM_FAVORITE || channelId == -1) {
            return;
        }
        Intent intent = new Intent("CANCLE_FAV_ITEM");
        // With this category set, the broadcast matches only receivers whose filter lists the
        // app's package name as a category.
        intent.addCategory(getPackageName());
        intent.putExtra("channelId", channelId);
        // For example, on a screen opened with three favourites, taking all three back empties the
        // set and sends 2; favouring one again sends 1.
        intent.putExtra("favState", favoriteIds.isEmpty() ? 2 : 1);
        // The index the screen was opened with goes back unchanged, or -1 when none was given.
        intent.putExtra("index", getIntent().getIntExtra("index", -1));
        sendBroadcast(intent);
    }

    private class StudyPointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return studyPoints.size();
        }

        @Override
        public StudyPointDTO getItem(int position) {
            return studyPoints.get(position);
        }

        @Override
        public long getItemId(int position) {
            Long id = studyPoints.get(position).getId();
            // A point without an id falls back to its position.
            return id == null ? position : id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_point_item, parent, false);
            }
            final StudyPointDTO point = getItem(position);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            TextView content = (TextView) view.findViewById(R.id.tv_content);
            TextView fav = (TextView) view.findViewById(R.id.tv_fav);
            // Numbered from 1, so the point at position 0 shows as "1. " followed by its title.
            title.setText((position + 1) + ". " + (point.getTitle() == null ? "" : point.getTitle()));
            // The text is HTML, shown with its markup turned into styled text.
            content.setText(point.getContent() == null ? "" : Html.fromHtml(point.getContent()));
            fav.setText(favoriteIds.contains(point.getId()) ? "取消收藏" : "收藏");
            // Set on every call because rows are reused; the captured point is the one the row
            // shows now.
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(point);
                }
            });
            return view;
        }
    }
}
