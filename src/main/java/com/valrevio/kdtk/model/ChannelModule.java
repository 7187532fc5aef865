package com.valrevio.kdtk.model;

import android.widget.RelativeLayout;

import com.yt.ytdeep.client.dto.Progress;
import com.valrevio.kdtk.adapter.ChannelAdapter;
import com.valrevio.kdtk.cache.ChannelTreeCache;
import com.valrevio.kdtk.component.treeview.TreeViewItemClickListener;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.view.ChannelView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A channel tree on a page: ties a ChannelView to its ChannelModel, fills the model from the
 * progress of the channels and opens the rows the user left open last time (ChannelTreeCache,
 * under the screen's class and the tree's type).
 */
public class ChannelModule {

    /**
     * Key (BeanManager params) of the channels of the course chosen; while it is missing a tree
     * shows the no-channel tip.
     */
    public static final String CHANNEL_PARAM = "channel_param";

    private final ChannelView channelView;
    private final ChannelModel channelModel;
    private Map<String, Progress> proMap = new HashMap<String, Progress>();

    public ChannelModule(ChannelView channelView, int channelType) {
        this.channelView = channelView;
        this.channelModel = new ChannelModel(channelType);
        channelView.setChannelModel(channelModel);
        channelView.initTreeViewAdapter(ChannelView.MODE_DEFAULT, channelType);
    }

    public ChannelModel getChannelModel() {
        return channelModel;
    }

    public ChannelView getChannelView() {
        return channelView;
    }

    /**
     * The progress of the channels by channel id, which the tree is built from (initRefresh).
     */
    public void setProMap(Map<String, Progress> proMap) {
        this.proMap = proMap == null ? new HashMap<String, Progress>() : proMap;
    }

    /**
     * Builds the rows from the progress, opening those left open last time, and shows them.
     */
    public void initRefresh() {
        Long cid = UserManager.getInstance().getLoginDTO() == null ? null
                : UserManager.getInstance().getLoginDTO().getCid();
        String cacheKey = ChannelTreeCache.getChannelTreeCacheKey(
                ChannelModel.genResultType(channelView.getContext().getClass(), channelModel.getType()), cid);
        Set<Long> expanded = ChannelTreeCache.getInstance().getExpandedIds(cacheKey);
        channelModel.build(proMap, expanded);
        refreshChannelView1();
    }

    /**
     * Shows the rows as the model holds them now (after delItems, say).
     */
    public void refreshChannelView1() {
        channelView.refreshChannelView();
        // The tips sit beside the tree in a RelativeLayout; a tree straight on a pager has none.
        if (channelView.getParent() instanceof RelativeLayout) {
            channelView.noChannelShow();
        }
    }

    public void delItems(Long channelId) {
        channelModel.delItems(channelId);
    }

    public void setChannelViewAdapterDelegate(ChannelAdapter.AdapterDelegate delegate) {
        channelView.setDelegate(delegate);
    }

    public void setTreeViewItemClickDelegate(TreeViewItemClickListener.TreeViewItemClickDelegate delegate) {
        channelView.setTreeViewItemClickDelegate(delegate);
    }
}
