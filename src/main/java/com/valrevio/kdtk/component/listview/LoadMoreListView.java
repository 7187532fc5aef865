/*
 * Extends ListView with a footer that shows a loading animation and asks a listener for more rows
 * when the user scrolls to the end. The view registers itself as the real scroll listener and
 * forwards every event to any listener set through setOnScrollListener, so both receive the same
 * callbacks. The loading flag blocks further requests until the owner calls onLoadMoreComplete,
 * and setLastPage(true) stops requests altogether.
 */
package com.valrevio.kdtk.component.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.kdtk.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private final static String TAG = "LoadMoreListView";

    private LinearLayout footerView;
    private ImageView progressBar;
    private TextView loadingText;
    private LayoutInflater inflater;

    private OnScrollListener externalScrollListener;//外部的滑动监听器
    private OnLoadMoreListener loadMoreListener;//用于加载更多的回调接口
    private boolean loading = false;//标记是否正在加载数据
    /**
     * While true, reaching the end no longer triggers a load; it stays set until
     * setLastPage(false).
     */
    private boolean lastPage = false;

    /**
     * Written in onScrollStateChanged and read in onScroll, so a load starts only during a touch
     * scroll or fling and not from a layout pass while the list is idle.
     */
    private int lastScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private int firstVisibleItem = 0;// 屏幕显示的第一条数据index

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this list with attachToRoot false, so the footer gets list layout
        // params but is attached only by addFooterView.
        footerView = (LinearLayout) inflater.inflate(R.layout.load_more_footer, this,false);
        addFooterView(footerView);

        progressBar = (ImageView) footerView.findViewById(R.id.load_more_progressBar);
        loadingText = (TextView) footerView.findViewById(R.id.tv_load);
        // 实现本类的onscroll回调
        super.setOnScrollListener(this);

        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 为listview设置滑动监听器，用于包装外部设置的监听器
     *
     * @param l
     *            自定义监听器
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        externalScrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    /**
     * 当滑动视图时一直会调用此函数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 获取当前屏幕显示的第一条数据 index
        this.firstVisibleItem = firstVisibleItem;
        // 调用外部的滑动监听器
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (loadMoreListener != null) {
            // The footer counts in totalItemCount, so equal counts mean every row and the footer
            // already fit on screen and there is nothing more to reveal.
            if (visibleItemCount == totalItemCount) {
                // 隐藏加载提示
                progressBar.setVisibility(GONE);
                loadingText.setVisibility(GONE);
            } else {
                // True once the last visible position reaches the end: first 10, visible 6 and
                // total 16 give 16 >= 16.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                if (!loading && loadMore && lastScrollState != OnScrollListener.SCROLL_STATE_IDLE && !lastPage) {
                    // 启动动画
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                    progressBar.startAnimation(anim);
                    progressBar.setVisibility(VISIBLE);
                    loadingText.setVisibility(VISIBLE);

                    // Set before the callback, so scroll frames that keep arriving near the end do
                    // not request again, and a listener that calls onLoadMoreComplete right away
                    // leaves it cleared.
                    loading = true;
                    onLoadMore();
                }
            }
        }
    }

    /**
     * 当滑动状态改变时一直会调用此函数
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(OnScrollListener.SCROLL_STATE_IDLE == scrollState){
            // Redraws every visible row once scrolling stops.
            view.invalidateViews();
        }
        lastScrollState = scrollState;
        // 调用外部的滑动监听器
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 回调 上拉加载更多
     */
    public void onLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 加载完毕
     */
    public void onLoadMoreComplete() {
        // The owner must call this after each load, whether it succeeded or not; otherwise loading
        // stays true and no further loads fire.
        loading = false;
        // 停止动画并隐藏
        progressBar.clearAnimation();
        progressBar.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }

    /**
     * 加载更多数据的回调接口
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
