/*
 * Shows one section's spoken items as cards in a ListView, with one card open at a time as tracked
 * by the adapter's current index. A footer of changing height is padded below the cards so the
 * last ones can still scroll to the top. Opening another card or the catalog cancels evaluation
 * and pauses playback. When the opened item has no rate result, it is handed to SpokenDataManager
 * as the item to operate. The host receives catalog requests through TestListOperateCallback.
 */
package com.valrevio.zzm.spoken.fragment;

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
import com.valrevio.common.base.BaseFragment;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.kdtk.util.ListUtils;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.spoken.adapter.SpokenTestAdapter;
import com.valrevio.zzm.spoken.media.AudioPlayerManager;
import com.valrevio.zzm.spoken.media.SpokenEvaluator;
import com.valrevio.zzm.spoken.data.SpokenDataManager;
import com.valrevio.zzm.spoken.view.BackToTopView;

public class SpokenTestListFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private TextView optionView;
    private ListView listView;
    private SpokenTestAdapter testAdapter;
    private TextView footerView;
    private BackToTopView backToTopView;
    private TestListOperateCallback operateCallback;

    @Override
    protected void initView() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(getString(R.string.spoken_test));
        backButton = (ImageView) rootView.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        optionView = (TextView) rootView.findViewById(R.id.option);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_menu);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        optionView.setCompoundDrawables(null, null, rightDrawable, null);
        optionView.setText("");
        optionView.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.list_spoken);
        // Starts at zero height; renderSectionSpokenTestList and expandCard change its height.
        footerView = new TextView(getContext());
        footerView.setClickable(true);
        footerView.setHeight(0);
        listView.addFooterView(footerView);
        testAdapter = new SpokenTestAdapter(context);
        listView.setAdapter(testAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the card that is already open does nothing. Otherwise the card is
                // expanded with a smooth scroll, evaluation and playback stop, and the item is
                // prepared.
                if (position != testAdapter.getCurOpenCardIndex()) {
                    expandCard(position, true);
                    testAdapter.setCurOpenCardIndex(position);
                    pauseEvaluation();
                    prepareOperateItem(position);
                }
            }
        });
        backToTopView = (BackToTopView) rootView.findViewById(R.id.iv_back_top);
        backToTopView.setListView(listView,6, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOperateCallback(TestListOperateCallback callback) {
        operateCallback = callback;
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
        switch (v.getId()) {
            case R.id.img_back:
                // Goes through the activity's back handling, which leaves the screen when the list
                // is showing.
                getActivity().onBackPressed();
                break;
            case R.id.option:
                // Both the catalog switch and the pause happen only when the callback is set.
                if (operateCallback != null) {
                    operateCallback.viewCatalog();
                    pauseEvaluation();
                }
                break;
        }
    }

    public void showNoResourceTips() {
        rootView.findViewById(R.id.tv_no_resource_tips).setVisibility(View.VISIBLE);
    }

    public void renderSectionSpokenTestList(CatalogDTO section) {
        if (section != null && !ListUtils.isEmpty(section.getSpokenItems())) {
            testAdapter.setData(section.getSpokenItems());
            // Sections with three items or fewer get a footer of seven tenths of the screen
            // height. expandCard below sets the footer height again from the restored position.
            if (testAdapter.getCount() <= 3) {
                footerView.setHeight(UiUtils.d2p(UiUtils.getScreenHeight() * 7 / 10));
            } else {
                footerView.setHeight(0);
            }
            listView.setSelection(0);
            // Restores the card that was open when this section was last left, as saved by the
            // activity under the section id.
            int lastExpandPosition = SpokenDataManager.getInstance().getLastSpokenItemPosition(section.getId());
            expandCard(lastExpandPosition, false);
            optionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any evaluation in progress is cancelled once the fragment's state is saved.
        SpokenEvaluator.getInstance().cancelEvaluating();
    }

    public int getCurOpenCardIndex() {
        // With no open card (a negative index) this returns 0, so the saved position is never
        // negative.
        return testAdapter.getCurOpenCardIndex() < 0 ? 0 : testAdapter.getCurOpenCardIndex();
    }

    private void expandCard(final int position, boolean smoothScroll) {
        testAdapter.setCurOpenCardIndex(position);
        // Counts the cards after the position. Example: with 10 cards, position 8 leaves 1, which
        // is less than 3, so the footer gets 70% of the screen height; position 5 leaves 4, so the
        // footer is 0.
        if ((testAdapter.getCount() - 1 - position) < 3 ) {
            footerView.setHeight(UiUtils.getScreenHeight() * 7 / 10);
        } else {
            footerView.setHeight(0);
        }
        if (smoothScroll) {
            // Posted so the scroll runs after the list has laid out the new footer height and the
            // open card, and lasts 300 ms.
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
     * 准备操作卡片
     */
    private void prepareOperateItem(int position) {
        // Only items with no stored rate result become the current item to operate.
        SpokenRateResult result = SpokenDataManager.getInstance().getRateResult(testAdapter.getItem(position).getId());
        if (result == null) {
            SpokenDataManager.getInstance().setCurOperateSpokenItem(Pair.create(1, testAdapter.getItem(position)));
        }
    }

    /**
     * 暂停评测
     */
    private void pauseEvaluation() {
        SpokenEvaluator.getInstance().cancelEvaluating();
        AudioPlayerManager.getInstance(getActivity()).pausePlay();
    }

    public interface TestListOperateCallback {
        void viewCatalog();
    }
}
