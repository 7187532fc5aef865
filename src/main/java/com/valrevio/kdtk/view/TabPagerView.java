/*
 * Builds a tabbed pager from a TabListModel. The pager has a row of tab labels split by thin
 * dividers, a row of indicator lines beneath, and a ViewPager whose pages are built per tab by
 * model type: 0 for plain load-more lists, 1 for channel modules, 2 for ranking lists. After
 * setModel and setDelegate, init fills both rows, attaches TabPagerAdapter and wires tab clicks
 * and page changes. A tab click moves the pager; each page change recolors the labels, shows one
 * indicator line, and asks the delegate for data when that tab has none yet. Later refreshes
 * either rebuild every page or update only the cached page-0 list after a load-more.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.Progress;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.adapter.ChannelAdapter;
import com.valrevio.kdtk.adapter.RankingAdapter;
import com.valrevio.kdtk.adapter.TabDataAdapter;
import com.valrevio.kdtk.component.listview.LoadMoreListView;
import com.valrevio.kdtk.component.treeview.TreeViewItemClickListener;
import com.valrevio.kdtk.model.ChannelModule;
import com.valrevio.kdtk.model.TabListModel;
import com.valrevio.kdtk.vo.DataItem;
import com.valrevio.kdtk.vo.TabInfo;
import com.valrevio.kdtk.util.DisplayUtil;

import java.util.List;
import java.util.Map;

public class TabPagerView extends LinearLayout {

    /**
     * Source of tabs, titles and page data; it must be set before init, since populateTabs and the
     * adapter read it directly.
     */
    private TabListModel model;
    /**
     * Page-0 list for model type 0 only, cached so it is reused when pages are rebuilt; it stays
     * null for other types and until page 0 is built, and while null, resetPage, selectTop and the
     * list branch of refreshViewByPage do nothing.
     */
    private LoadMoreListView listView;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * The page object the pager last passed to setPrimaryItem; null when that page had no view.
     */
    private View primaryView;
    private ChannelAdapter.AdapterDelegate channelViewAdapterDelegate;
    /**
     * Dereferenced without a null check in onTabSelected, so it must be set before any page is
     * selected; the item-click and load-more callbacks do check it.
     */
    private TabPagerDelegate delegate;

    private TreeViewItemClickListener.TreeViewItemClickDelegate treeViewItemClickDelegate;

    public TreeViewItemClickListener.TreeViewItemClickDelegate getTreeViewItemClickDelegate() {
        return treeViewItemClickDelegate;
    }

    public void setTreeViewItemClickDelegate(TreeViewItemClickListener.TreeViewItemClickDelegate treeViewItemClickDelegate) {
        this.treeViewItemClickDelegate = treeViewItemClickDelegate;
    }

    public TabPagerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(TabPagerDelegate delegate) {
        this.delegate = delegate;
    }

    public ChannelAdapter.AdapterDelegate getChannelViewAdapterDelegate() {
        return channelViewAdapterDelegate;
    }

    public void setChannelViewAdapterDelegate(ChannelAdapter.AdapterDelegate channelViewAdapterDelegate) {
        this.channelViewAdapterDelegate = channelViewAdapterDelegate;
    }

    public int getCurItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Callbacks with empty default bodies, so a subclass overrides only the ones it needs.
     */
    public static abstract class TabPagerDelegate {
        public void onLoadMore() {
        }

        public void reqObtainData() {

        }

        public void onItemClick(DataItem vo) {
        }
    }

    private LinearLayout getLineLayout() {
        return (LinearLayout) findViewById(R.id.lines_layout);
    }

    /**
     * Shows only the indicator line at index and hides the rest with INVISIBLE rather than GONE,
     * so each line keeps its equal-weight slot and the visible one stays under its tab. The label
     * tagged index turns 0xFF2CB6F7 and every other label 0xFFA8A8A8; the label loop uses the line
     * count, so both rows must hold exactly one entry per tab.
     */
    private void selectTab(int index) {
        LinearLayout lineLayout = getLineLayout();
        int size = (lineLayout.getChildCount());
        for (int n = 0; n < size; n++) {
            View view = lineLayout.getChildAt(n);
            if (n == index) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        LinearLayout tabLinearLayout = getTabsLayout();
        for (int n = 0; n < size; n++) {
            ((TextView) tabLinearLayout.findViewWithTag(n)).setTextColor(0xFFA8A8A8);
        }
        ((TextView) tabLinearLayout.findViewWithTag(index)).setTextColor(0xFF2CB6F7);
    }

    /**
     * ViewPager reports no page change when asked for the page it already shows, so when page 0 is
     * already current, onTabSelected runs here directly to highlight tab 0 and request its data.
     */
    public void setCurItem(int index) {
        boolean unchanged = viewPager.getCurrentItem() == index;
        viewPager.setCurrentItem(index);
        if (index == 0 && unchanged) {
            onTabSelected(0);
        }
    }

    public TabListModel getModel() {
        return model;
    }

    public void setModel(TabListModel model) {
        this.model = model;
    }

    public TabPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshView() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Lets load-more fire again: the model's paging restarts at 0 and the list's last-page flag
     * clears.
     */
    public void resetPage() {
        if (listView != null) {
            model.resetPage(0);
            listView.setLastPage(false);
        }
    }

    public void selectTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /**
     * If the pager has no page views yet, for example because every tab lacked data and its page
     * came back null, the whole adapter is refreshed so the pages get built. Otherwise only the
     * page-0 list is updated: its pending load-more ends, it is marked as the last page when
     * canLoad is false, and the TabDataAdapter kept in its tag redraws.
     */
    public void refreshViewByPage(boolean canLoad) {
        if (viewPager.getChildCount() == 0) {
            pagerAdapter.notifyDataSetChanged();
        } else {
            if (listView != null) {
                listView.onLoadMoreComplete();
                listView.setLastPage(!canLoad);
                TabDataAdapter adapter1 = (TabDataAdapter) listView.getTag();
                adapter1.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks the pager up by id on each call instead of returning the field set in init.
     */
    public ViewPager getViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        return viewPager;
    }

    private TextView getTitleView() {
        return (TextView) findViewById(R.id.title);
    }

    /**
     * Width 0 with weight 1 gives every label an equal share of the row. The index tag is how
     * selectTab and bindActions find the label later. getDimension already returns pixels, so the
     * size is set in COMPLEX_UNIT_PX to avoid scaling it a second time.
     */
    private TextView createTabView(String text, int index) {
        TextView tabView = new TextView(getContext());
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        tabView.setClickable(true);
        tabView.setTag(index);
        tabView.setBackgroundResource(R.drawable.white_grey_btn);
        tabView.setLayoutParams(params);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_large));
        tabView.setTextColor(0xFFA8A8A8);
        tabView.setText(text);
        return tabView;
    }

    /**
     * A line DisplayUtil.dp2px(0.5) wide, inset by dp2px(3) at top and bottom; alpha 51 of 255
     * leaves the black at 20 percent opacity.
     */
    private View createTabDivider() {
        View vLine = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DisplayUtil.dp2px(getResources(), 0.5f),
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params.setMargins(0, DisplayUtil.dp2px(getResources(), 3.0f), 0, DisplayUtil.dp2px(getResources(), 3.0f));
        vLine.setLayoutParams(params);
        vLine.setBackgroundColor(getResources().getColor(R.color.black));
        vLine.getBackground().setAlpha(51);
        return vLine;
    }

    /**
     * Width 0 and weight 1 give each line an equal share of the lines row; its height is dp2px(2).
     */
    private View createIndicatorLine() {
        View hLine = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                DisplayUtil.dp2px(getResources(), 2.0f)
        );
        hLine.setLayoutParams(params);
        params.weight = 1;
        hLine.setBackgroundColor(Color.parseColor("#2CB6F7"));
        hLine.setLayoutParams(params);
        return hLine;
    }

    private LinearLayout getTabsLayout() {
        return (LinearLayout) findViewById(R.id.tabs_layout);
    }

    /**
     * For n tabs this appends n labels with n-1 dividers between them, plus n indicator lines.
     * With 3 tabs the children run label, divider, label, divider, label. Tab 0 starts
     * highlighted. Views are appended, not replaced.
     */
    private void populateTabs() {
        LinearLayout tabsLayout = getTabsLayout();
        LinearLayout linesLayout = getLineLayout();
        int size = model.getCount();
        for (int n = 0; n < size; n++) {
            tabsLayout.addView(createTabView(model.getCommonTabVOByPosition(n).getTabName(), n));
            linesLayout.addView(createIndicatorLine());
            if (n != size - 1) {
                tabsLayout.addView(createTabDivider());
            }
        }
        selectTab(0);
    }

    /**
     * Order matters: the tab row must exist before bindActions walks it, and viewPager must be
     * assigned before bindActions registers its page-change listener.
     */
    public void init() {
        populateTabs();
        getTitleView().setText(model.getTitle());
        pagerAdapter = new TabPagerAdapter();
        viewPager = ((ViewPager) findViewById(R.id.pager));
        viewPager.setAdapter(pagerAdapter);
        bindActions();
    }

    /**
     * Runs on each page change; data for the tab is requested only while its TabInfo reports none
     * obtained yet.
     */
    private void onTabSelected(int index) {
        selectTab(index);
        TabInfo vo = model.getCommonTabVOByPosition(index);
        if (!vo.isObtainData()) {
            delegate.reqObtainData();
        }
    }

    public void bindActions() {
        LinearLayout tabsLayout = (LinearLayout) findViewById(R.id.tabs_layout);

        // tabs and dividers alternate, so the tabs sit at the even indices
        int size = (tabsLayout.getChildCount() + 1) / 2;

        // Each tag is set again to the tab index, so every click handler reads its target page
        // from the clicked view.
        for (int n = 0; n < size; n++) {
            View each = tabsLayout.getChildAt(n * 2);
            each.setTag(n);
            each.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem((Integer) view.getTag());
                }
            });
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                TabPagerView.this.onTabSelected(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * For model type 1 only. The adapter records the current page view; the
     * ChannelModule is that page view's tag. The current page must already be built.
     */
    public ChannelModule getChannelModule() {
        View view = primaryView;
        // The tag is copied onto the pager itself before being read back, so the pager's own tag
        // is overwritten on every call; primaryView must be non-null and its tag a ChannelModule.
        viewPager.setTag(view.getTag());
        return (ChannelModule) viewPager.getTag();
    }

    /**
     * Page factory for the pager; returning POSITION_NONE makes every notifyDataSetChanged destroy
     * and re-create all pages, which is how refreshView rebuilds content.
     */
    public class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the current page so getChannelModule can read its tag.
            primaryView = (View) object;
        }

        @Override
        public int getCount() {
            return model.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            boolean hasData;
            TabInfo curTab = model.getCommonTabVOByPosition(position);
            // A tab has data when its data type is 0 and its list is non-empty, or when it is 1
            // and its map is non-empty; any other type counts as empty.
            if (curTab.getDataType() == 0) {
                List<DataItem> dataList = curTab.getDataList();
                if (dataList.size() > 0) {
                    hasData = true;
                } else {
                    hasData = false;
                }
            } else if (1 == curTab.getDataType()) {
                Map<String, Progress> dataMap = curTab.getDataMap();
                if (dataMap.size() > 0) {
                    hasData = true;
                } else {
                    hasData = false;
                }
            } else {
                hasData = false;
            }

            if (hasData) {
                // Type 0 reuses the cached page-0 list as is, keeping its adapter and listeners.
                // Any other page, or page 0 before the cache exists, gets a fresh list whose
                // TabDataAdapter is also stored in its tag for refreshViewByPage.
                if (TabPagerView.this.model.getType() == 0) {
                    if (position == 0 && listView != null) {
                        view = listView;
                    } else {
                        LoadMoreListView listView = (LoadMoreListView) View.inflate(container.getContext(), R.layout.load_more_listview_kdtk, null);
                        view = listView;
                        if (position == 0) {
                            TabPagerView.this.listView = listView;
                        }
                        bindListView(listView, null, position);
                        TabDataAdapter adapter1 = new TabDataAdapter(curTab.getDataList());
                        listView.setAdapter(adapter1);
                        listView.setTag(adapter1);
                    }
                } else if (2 == model.getType()) {
                    view = View.inflate(container.getContext(), R.layout.list_view_load_more, null);
                    LoadMoreListView listView = (LoadMoreListView) view.findViewById(R.id.list_view);
                    View itemTitle = View.inflate(container.getContext(), R.layout.ranking_item_title, null);
                    TextView tvTitle = (TextView) itemTitle.findViewById(R.id.right_label);
                    tvTitle.setText(model.getRightLabelName(position));
                    listView.addHeaderView(itemTitle);
                    RankingAdapter adapter1 = new RankingAdapter(curTab.getDataList(), position);
                    listView.setAdapter(adapter1);
                } else if (1 == model.getType()) {
                    // For type 1, page 0 builds its ChannelModule with channel type 3 and every
                    // other page with 4. The inflated root must be a ChannelView for the cast. The
                    // module is stored as the page's tag, which getChannelModule reads.
                    int channelType;
                    if (position == 0) {
                        channelType = 3;
                    } else {
                        channelType = 4;
                    }
                    view = View.inflate(container.getContext(), R.layout.channel_listview, null);
                    // Page 0 carries the id fav_left and other pages fav_right.
                    view.setId(position == 0 ? R.id.fav_left : R.id.fav_right);
                    ChannelModule channelModule = new ChannelModule((ChannelView) view, channelType);
                    bindListView(null, channelModule, -1);
                    channelModule.setProMap(curTab.getDataMap());
                    channelModule.initRefresh();
                    channelModule.setChannelViewAdapterDelegate(channelViewAdapterDelegate);
                    view.setTag(channelModule);
                }
            } else {
                // Data already fetched but empty shows the model's no-data tip centered on the
                // page. Data not fetched yet yields no view at all, and onTabSelected asks the
                // delegate for it.
                if (curTab.isObtainData()) {
                    TextView noData = new TextView(container.getContext());
                    noData.setTextColor(0xFF433005);
                    noData.setText(model.getNoDataTip(position));
                    noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_large));
                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER;
                    noData.setGravity(Gravity.CENTER);
                    noData.setLayoutParams(params);
                    view = noData;
                } else {
                    view = null;
                }
            }
            // A null page is not added; the pager still receives null as this position's object.
            if (view != null) {
                ((ViewPager) container).addView(view);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }
    }

    /**
     * Type 0 lists get an item-click handler, and only page 0 also gets load-more. Type 1 modules
     * get only the tree click delegate, and only if one is set. The argument unused by each type
     * may be null.
     */
    private void bindListView(
            LoadMoreListView listView,
            ChannelModule channelModule,
            final int position
    ) {
        if (this.model.getType() == 0) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (delegate != null) {
                        // The inner position is the clicked row and shadows the parameter; paired
                        // with the pager's current page, it picks the item from the model.
                        delegate.onItemClick(model.getDataByPosition(getViewPager().getCurrentItem(), position));
                    }
                }
            });
            if (position == 0) {
                listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        if (delegate != null) {
                            delegate.onLoadMore();
                        }
                    }
                });
            }
        } else if (1 == model.getType()) {
            if (treeViewItemClickDelegate != null) {
                channelModule.setTreeViewItemClickDelegate(treeViewItemClickDelegate);
            }
        }
    }
}
