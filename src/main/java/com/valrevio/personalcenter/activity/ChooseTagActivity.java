/*
 * Lets the user pick interest tags that are grouped by category. Loading happens in a fixed order:
 * the user's saved category ids are read into the shared TagSelectionStore first, and only then
 * are the categories fetched. Each category becomes one TagFragment page in a ViewPager, and a
 * snapping category list beside it stays in sync with the current page. Pressing done sends the
 * stored ids as one comma-joined string. The store is cleared when the activity is destroyed.
 */
package com.valrevio.personalcenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.CatDTO;
import com.yt.ytdeep.client.dto.UserCatDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.adapter.FragmentListPagerAdapter;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.mediator.event.TagsChangedEvent;
import com.valrevio.personalcenter.R;
import com.valrevio.personalcenter.adapter.TagClassifyAdapter;
import com.valrevio.personalcenter.data.PersonalCenterRepo;
import com.valrevio.personalcenter.data.TagSelectionStore;
import com.valrevio.personalcenter.fragment.TagFragment;
import com.valrevio.view.SnappingRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChooseTagActivity extends BaseActivity {

    private SnappingRecyclerView tagList;
    private TagClassifyAdapter tagAdapter;
    private ViewPager tagPager;
    private TextView tipsText, skipText;
    private ImageView closeIcon;
    private ArrayList<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * scrollingFromClick marks a page change that started from the category list. hasSavedTags
     * records whether the server already held tags for this user, so an empty selection is still
     * submitted to clear them.
     */
    private boolean scrollingFromClick, isFirstChoose = false, hasSavedTags = false;
    private LoadingDataTipsView loadingView;
    private PersonalCenterRepo repo;
    /**
     * Updates the tips line when a fragment reports its selection count. Zero shows the plain tip;
     * any other count, for example 3, is formatted into the count string.
     */
    private TagFragment.TagCountListener selectCountListener = new TagFragment.TagCountListener() {
        @Override
        public void onTagCountChanged(int selectTagCount) {
            if (selectTagCount == 0) {
                tipsText.setText(getString(R.string.choose_tag_tips));
            } else {
                tipsText.setText(String.format(getString(R.string.choose_tag_count), selectTagCount));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tag);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tagList.setOnViewSelectedListener(new SnappingRecyclerView.OnViewSelectedListener() {
            @Override
            public void onViewSelected(View view, int position) {
                if (position >= 0) {
                    // The flag is set only when the page will actually change. Asking ViewPager
                    // for its current page does not fire onPageSelected, so a flag set then would
                    // stay true and wrongly block syncing on the next swipe.
                    scrollingFromClick = position != tagPager.getCurrentItem();
                    tagPager.setCurrentItem(position, true);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        tagPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only sync the tag list when the page change did not come from a tag click
                if (!scrollingFromClick) {
                    tagList.scrollToPosition(position);
                }
                // The adapter's highlight is updated only when the list is not in a layout pass;
                // otherwise the highlight for this page is skipped.
                if (!tagList.isComputingLayout()) {
                    tagAdapter.setSelectedPosition(position);
                }
                // Clear the flag after every page selection so that later swipes sync the list
                // again.
                scrollingFromClick = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.btn_choose_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTags();
            }
        });
        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });
        // Tapping the loading view after a failure restarts the whole chain from the user's saved
        // categories.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserCategories();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The store is a singleton shared with the tag fragments. Clearing it keeps selections and
        // loaded ids from carrying over into the next opening of this screen.
        TagSelectionStore.getInstance().clear();
    }

    @Override
    protected void initView() {
        super.initView();
        tagList = (SnappingRecyclerView) findViewById(R.id.rv_tag_classify);
        tagAdapter = new TagClassifyAdapter(this);
        tagList.setAdapter(tagAdapter);
        tagPager = (ViewPager) findViewById(R.id.pager_tag);
        tipsText = (TextView) findViewById(R.id.tv_choose_tag_tips);
        loadingView = (LoadingDataTipsView) findViewById(R.id.view_loading);
        skipText = (TextView) findViewById(R.id.tv_skip);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        // First-choose mode shows the skip button; every other entry shows the close icon.
        isFirstChoose = getIntent().getBooleanExtra("is_first_choose", false);
        if (isFirstChoose) {
            skipText.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // In first-choose mode back is ignored, so the user has to leave through skip or done.
        if (!isFirstChoose) {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.out_to_bottom);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        fragments = new ArrayList<>();
        repo = new PersonalCenterRepo();
        loadUserCategories();
    }

    private void loadCategories() {
        repo.fetchCategories(0, new INetDataHandler() {
            @Override
            public void bizSuccess(Object o) {
                onCategoriesLoaded((List) o);
            }

            // Returns early when isActive is false, so no views or fragments are touched after the
            // activity is no longer active.
            public void onCategoriesLoaded(List<CatDTO> catDTOs) {
                if (!isActive) {
                    return;
                }
                loadingView.hide();
                tagAdapter.setCategories(catDTOs);
                // One fragment per category, added in the same order as the adapter's categories.
                // List position i therefore matches page i, and both sync listeners depend on
                // that.
                for (CatDTO catDTO : catDTOs) {
                    TagFragment fragment = TagFragment.newInstance(catDTO.getCatDTOList());
                    fragment.setTagCountListener(selectCountListener);
                    fragments.add(fragment);
                }
                pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
                tagPager.setAdapter(pagerAdapter);
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                loadingView.showLoadFailed();
                return false;
            }
        });
    }

    /**
     * Shows the loading state and then fetches the saved categories. On success it goes on to the
     * category fetch; a failure in either step shows the load-failed state.
     */
    private void loadUserCategories() {
        loadingView.showLoading();
        repo.fetchUserCategories(new INetDataHandler() {
            @Override
            public void bizSuccess(Object o) {
                onUserCategoriesLoaded((UserCatDTO) o);
            }

            public void onUserCategoriesLoaded(UserCatDTO userCatDTO) {
                if (!isActive) {
                    return;
                }
                // catIds is a comma-separated string. For example "12,7,30" adds 12, 7 and 30 to
                // the store; an entry that is not a number is logged and skipped.
                if (userCatDTO != null && !TextUtils.isEmpty(userCatDTO.getCatIds())) {
                    String[] ids = userCatDTO.getCatIds().split(",");
                    for (String id : ids) {
                        try {
                            TagSelectionStore.getInstance().getSelectedIds().add(Long.parseLong(id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Computed after parsing, so it reflects only the ids loaded from the server,
                // before the user has made any selection.
                hasSavedTags = TagSelectionStore.getInstance().getSelectedIds().size() > 0;
                loadCategories();
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                loadingView.showLoadFailed();
                return false;
            }
        });
    }

    private void submitTags() {
        // Each id is appended with a trailing comma, and the last comma is then cut off. For
        // example, ids 5 and 9 give "5,9," and then "5,9".
        StringBuilder sbIds = new StringBuilder();
        for (Long id : TagSelectionStore.getInstance().getSelectedIds()) {
            sbIds.append(id).append(",");
        }
        String catIds = "";
        if (sbIds.length() > 0) {
            catIds = sbIds.toString().substring(0, sbIds.length() - 1);
        }
        // With nothing selected and nothing saved before, no request is sent and the page just
        // closes. If tags were saved before, the empty string is submitted so the server clears
        // them.
        if (TextUtils.isEmpty(catIds) && !hasSavedTags) {
            if (isFirstChoose) {
                exitPage();
            } else {
                finish();
            }
        } else {
            repo.submitCategories(catIds, new INetDataHandler() {
                @Override
                public void bizSuccess(Object o) {
                    onSubmitSuccess((BaseType) o);
                }

                public void onSubmitSuccess(BaseType baseType) {
                    // Broadcasts the change before closing so other screens can reload their tags.
                    ActivityUtil.post(new TagsChangedEvent());
                    finish();
                }

                @Override
                public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                    // On failure the server message is shown and the page stays open, so the user
                    // can try again.
                    CustomToast.showToast(netResponse.getMsg());
                    return false;
                }
            });
        }
    }

    private void exitPage() {
        finish();
    }

}
