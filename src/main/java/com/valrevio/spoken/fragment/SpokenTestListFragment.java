/*
 * Shows the spoken items of one section in a ListView with one selected row, scrolled to the top
 * of the list. A footer of zero height grows to 70% of the screen height when the selected row is
 * among the last three, giving those rows room to scroll up. Changing the selection stops
 * recording and playback, and saves a rate result for the item when the data manager has none. The
 * menu button asks the host through TestListCallback to open the catalog.
 */
package com.valrevio.spoken.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CatalogDTO;
import com.valrevio.clickread.R;
import com.valrevio.common.base.BaseFragment;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.kdtk.util.CollectionUtil;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.spoken.adapter.SpokenTestAdapter;
import com.valrevio.spoken.media.SpokenPlayer;
import com.valrevio.spoken.media.SpokenRecorder;
import com.valrevio.spoken.data.SpokenDataManager;
import com.valrevio.spoken.view.BackToTopView;

/**
 * 测评题列表Fragment
 *
 */
public class SpokenTestListFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView imgBack;
    private TextView tvOption;

    private ListView listView;
    private SpokenTestAdapter testAdapter;
    private TextView footerView;
    private BackToTopView backToTopView;

    private TestListCallback callback;
    @Override
    protected void initViews() {
        tvTitle = (TextView) rootView.findViewById(R.id.title);
        tvTitle.setText(getString(R.string.spoken_test));
        imgBack = (ImageView) rootView.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        tvOption = (TextView) rootView.findViewById(R.id.option);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_menu);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tvOption.setCompoundDrawables(null, null, rightDrawable, null);
        tvOption.setText("");
        tvOption.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.list_spoken);
        // 默认让底部的footerView不占高度，当算出来position比剩余个数多三个 就应该把footerView的高度设为windowheight的70%
        footerView = new TextView(getContext());
        footerView.setClickable(true);
        footerView.setHeight(0);
        listView.addFooterView(footerView);
        testAdapter = new SpokenTestAdapter(context);
        listView.setAdapter(testAdapter);
        //点击列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the selected row does nothing. Any other row is scrolled to smoothly and
                // selected, stops the recorder and player, and gets a rate result if it has none.
                if (position != testAdapter.getSelectedPosition()) {
                    scrollToPosition(position, true);
                    testAdapter.setSelectedPosition(position);
                    resetPlayerState();
                    ensureRateRecorded(position);
                }
            }
        });
        backToTopView = (BackToTopView) rootView.findViewById(R.id.iv_back_top);
        // The scroll listener passed here does nothing.
        backToTopView.attachToListView(listView, 6, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setCallback(TestListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_spoken_test_list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.option) {
            // The player is reset only when a callback is set; with none, the tap does nothing.
            if (callback != null) {
                callback.onShowCatalog();
                resetPlayerState();
            }
        } else if (id == R.id.img_back) {
            // Goes through the activity's onBackPressed, which returns from the catalog or
            // otherwise closes the page.
            getActivity().onBackPressed();
        }
    }

    public void showNoResourceTips() {
        rootView.findViewById(R.id.tv_no_resource_tips).setVisibility(View.VISIBLE);
    }
    public void setSection(CatalogDTO section) {
        // Null sections and sections without spoken items are ignored, leaving the list unchanged.
        if (section != null && !CollectionUtil.isEmpty(section.getSpokenItems())) {
            testAdapter.setItems(section.getSpokenItems());
            // This footer height is provisional: scrollToPosition below sets it again from the
            // restored position.
            if (testAdapter.getCount() <= 3) {
                footerView.setHeight(DisplayUtil.scaleSize(DisplayUtil.getScreenHeight() * 7 / 10));
            } else {
                footerView.setHeight(0);
            }
            listView.setSelection(0);
            // Restores the position the activity saved for this section; setSelection(0) above
            // resets the scroll first.
            int lastExpandPosition = SpokenDataManager.getInstance().getExpandPosition(section.getId());

            scrollToPosition(lastExpandPosition, false);
            tvOption.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 保存状态时停止录音
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SpokenRecorder.getInstance().stopRecording();
    }

    public int getCurrentPosition() {
        // Clamps a negative selection to 0, so callers always get an index of at least 0.
        return testAdapter.getSelectedPosition() < 0 ? 0 : testAdapter.getSelectedPosition();
    }
    /**
     * 跳转到指定行
     *
     * @param position 位置
     * @param smoothScroll 是否平滑滚动
     */
    private void scrollToPosition(final int position, boolean smoothScroll) {
        testAdapter.setSelectedPosition(position);
        // Counts the rows after position; fewer than 3 enlarges the footer. With 10 items,
        // position 8 leaves 1 row below, so the footer becomes 70% of the screen height; position
        // 5 leaves 4, so it is 0.
        if (testAdapter.getCount() - 1 - position < 3) {
            footerView.setHeight(DisplayUtil.getScreenHeight() * 7 / 10);
        } else {
            footerView.setHeight(0);
        }
        if (smoothScroll) {
            // Posted so the 300 ms smooth scroll runs on a later turn of the UI thread, after the
            // footer height change above.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(position, 0, 300);
                }
            });
        } else {
            listView.setSelection(position);
        }
    }
    /**
     * 确保评分已记录
     *
     * @param position 当前选择位置
     */
    private void ensureRateRecorded(int position) {
        //获取本地存储的评测结果
        SpokenRateResult result = SpokenDataManager.getInstance().getRateResult(testAdapter.getSpokenItem(position).getId());
        // A missing local result is created by saving the item paired with Integer 1.
        if (result == null) {
            SpokenDataManager.getInstance().saveRateResult(Pair.create(Integer.valueOf(1), testAdapter.getSpokenItem(position)));
        }
    }
    /**
     * 重置播放器状态
     */
    private void resetPlayerState() {

        // Called on every selection change and before the catalog opens, so no recording or
        // playback carries over to another item.
        SpokenRecorder.getInstance().stopRecording();
        SpokenPlayer.getInstance(getActivity()).stop();

    }
    /**
     * 回调
     *
     */
    public interface TestListCallback {
        void onShowCatalog();

    }

}
