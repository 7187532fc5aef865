/*
 * Shows a list of playable resources that is built after a header view is set, and highlights one
 * of them. It can also show a single banner ad row at the top. currentPosition is the adapter
 * index of the highlighted row. Inserting or removing the ad at index 0 shifts it by one, so the
 * highlight stays on the same resource. Each resource row finds its download state once, through
 * DownloadManager, the first time it is bound. initHeadView must run before render, because it
 * creates the adapter that render fills.
 */
package com.valrevio.kdtk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordaza.ads.banner.BannerAdView;
import com.nordaza.ads.banner.core.BannerAd;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.kdtk.view.ResourceItemView;

import java.util.List;

/**
 * 资源列表
 */
public class VideoPortraitListView extends BaseCustomView {

    private ListView listView;
    /**
     * The adapter index of the highlighted row. It counts ad rows, so it differs from the
     * resource's index in the caller's data when an ad is present.
     */
    private int currentPosition;
    private PortraitListAdapter adapter;

    private DownloadManager resourceManager;

    public void setDelegate(BannerAdProvider delegate) {
        this.delegate = delegate;
    }

    /**
     * Supplies the ad row's view when set. When it is null, createView builds its own banner view.
     */
    private BannerAdProvider delegate;

    interface BannerAdProvider {
        BannerAdView getBannerAdView();

        BannerAd getBannerAd();
    }

    public VideoPortraitListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPortraitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPortraitListView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.view_video_portrait_list, this);
        listView = (ListView) view.findViewById(R.id.lv_container);
        // 获取资源管理者
        resourceManager = DownloadManager.getInstance();
    }

    /**
     * 设置真实资源选中项
     */
    public void setSelection(int curPosition) {
        // Before initHeadView there is no adapter. The call then does nothing, and the position is
        // not stored.
        if (adapter != null) {
            currentPosition = curPosition;
            adapter.notifyDataSetChanged();
            listView.setSelection(curPosition);
        }
    }

    /**
     * 更新数据
     */
    public void render(List<PlayItem> dataList, int position) {
        // The items are appended to whatever the adapter already holds. The position must
        // therefore be an index into the combined list.
        currentPosition = position;
        adapter.appendItems(dataList);
        setSelection(currentPosition);
    }

    /**
     * 初始化头部视图
     */
    public void initHeadView(View headView, AdapterView.OnItemClickListener itemClickListener) {
        // The header, padding and click listener are set before setAdapter. The adapter is created
        // only here.
        listView.addHeaderView(headView);

        int paddingTop = (int) getResources().getDimension(R.dimen.common_item_height);
        listView.setPadding(0, paddingTop, 0, 0);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new PortraitListAdapter();
        listView.setAdapter(adapter);

    }

    /**
     * 添加广告
     */
    public void renderAd(final String adId) {
        // Posted, so the insert runs later on the UI thread. It then sees the list as it is at
        // that time, not at call time.
        post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null && adapter.getCount() > 0) {// 0广告在第一个
                    // A PlayItem with no ResourceDTO marks the ad row. Each call inserts
                    // another one at index 0.
                    PlayItem fakeForAd = new PlayItem();
                    adapter.appendItems(0, fakeForAd);
                    // Keeps the highlight on the same resource. For example, if position 2 was
                    // highlighted, that resource moves to 3 after the insert at 0, so the counter
                    // becomes 3.
                    currentPosition++;
                    adapter.notifyDataSetChanged();

                    // 埋点 广告被展示
                    EventTracker.getInstance().addEventNew(EventDetailDTO.ACTION_CLICK_AD_BOOKRES_VIDEO_SHOW, adId, null);
                }
            }
        });

    }

    /**
     * 关闭广告
     */
    public void onAdClose() {
        // Only item 0 is checked, and it is removed only if it has no ResourceDTO. A call with no
        // ad showing leaves the list unchanged.
        if (adapter != null && adapter.getCount() > 0) {
            PlayItem fakeForAd = adapter.getItem(0);
            if (fakeForAd.getResourceDTO() == null) {
                adapter.removeItem(fakeForAd);
                // The check stops the counter from going below zero when the highlighted row was
                // index 0.
                if (currentPosition > 0) {
                    currentPosition--;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置下载状态
     */
    private void setResourceTaskEntity(PlayItem itemVO) {
        // Runs only once per item. The empty-entity fallback also sets a task entity, so later
        // binds skip the lookup.
        if (itemVO.getTaskEntity() == null) {
            Long userId = UserManager.getInstance().getUserId();
            ResourceDTO resourceDTO = itemVO.getResourceDTO();
            // The download record is looked up by the resource's pcrId, the current user id and
            // the resource id.
            ResourceIdentityEntity identityEntity = resourceManager.getResourceIdentityEntity(resourceDTO.getPcrId(), userId, resourceDTO.getId());
            if (identityEntity != null && identityEntity.getResourceTaskEntity() != null) {
                itemVO.setTaskEntity(identityEntity.getResourceTaskEntity(), identityEntity.getLength());
            } else {
                itemVO.setTaskEntity(new ResourceTaskEntity(), null);
            }
        }
    }

    private class PortraitListAdapter extends BaseItemAdapter<PlayItem> {

        @Override
        public int getViewTypeCount() {
            // Two view types let ListView recycle ad rows and resource rows separately, so each
            // type only gets back a view of its own kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            PlayItem playingVO = getItem(position);
            // 通过具体文件是否为空标志来判定广告
            return playingVO.getResourceDTO() == null ? 1 : 0;
        }

        /**
         * 创建 Item 视图
         */
        @Override
        protected View createView(Context context, int position) {
            View view = null;

            // Type 1 is an ad row, with no ResourceDTO. Every other row is type 0, a
            // ResourceItemView.
            switch (getItemViewType(position)) {
                case 1: {
                    if (delegate != null) {
                        view = delegate.getBannerAdView();
                    } else {
                        // With no delegate, each new ad row gets its own BannerAdView built with a
                        // fixed placement string.
                        view = new BannerAdView(context, "AD_PLACEMENT_ID");
                    }
                    break;
                }
                default: {
                    view = new ResourceItemView(context);
                    break;
                }
            }

            return view;
        }

        /**
         * 绑定视图
         */
        @Override
        protected void bindView(int position, View view) {
            switch (getItemViewType(position)) {
                case 1: {
                    // Ad rows are not bound. Their content comes from the banner view itself.
                    break;
                }
                default: {
                    PlayItem itemVO = getItem(position);
                    // The download state is filled in before render so the row can show it. Only
                    // resource rows reach here, so getResourceDTO is not null.
                    setResourceTaskEntity(itemVO);
                    ((ResourceItemView) view).render(itemVO, currentPosition == position);
                    break;
                }
            }
        }
    }
}
