/*
 * Lists the user's favorites in a view pager with up to three pages (video, audio, lessons) and a
 * segmented tab bar bound to the pager. loadFavorites chains three requests and fills the pages
 * and titles lists, one entry per non-empty category, in the same index order. The pages list is
 * given to the pager adapter, and the titles list to the tab bar. In edit mode the pager and tabs
 * are locked to the current fragment. That fragment reports selection counts through
 * checkCountListener and delete results through deleteCompleteListener. These drive the bottom
 * bar's select-all and delete controls and remove pages that become empty.
 */
package com.valrevio.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.adapter.FavoritePagerAdapter;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.sdk.service.UserFavoriteService;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.widget.SegmentedBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏页面
 */
public class NewFavoriteActivity extends BaseActivity3 {
    
    /**
     * Its buttons must stay index-aligned with pages; removePage removes from both at the same
     * index.
     */
    private SegmentedBar         filterBar;                   // 过滤Tab按钮
    private HackyViewPager       viewPager;
    /**
     * Given to the pager adapter in initData; loadFavorites fills this list and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<Fragment>  pages;
    private FavoritePagerAdapter pagerAdapter;
    private TextView             editButton;                  // 编辑按钮
    private LoadingDataTipsView  loadingTips;                 // 加载及网络异常提示
    private LinearLayout         buttonsLayout;               // 底部控制栏布局
    private View                 selectAllView;               // 控制栏全选视图
    private TextView             selectAllText;               // 控制栏全选文字
    private View                 deleteView;                  // 控制栏删除视图
    private TextView             deleteText;                  // 控制栏删除视图文字
    /**
     * Filled in the same order as pages and handed to the tab bar only when there is more than one
     * page.
     */
    private List<String>         titles;
    private ConfirmDialog        confirmDialog;               // 删除确认框
    private View                 dividerView, dividerView2;
    private LinearLayout         emptyLayout;                 // 空数据状态视图

    /**
     * Toggled by the edit button and by a successful delete; updateEditMode applies it to the
     * views and to the current fragment.
     */
    protected boolean            editMode;                    // 编辑模式

    /**
     * The last reported selection as (favorite type, checked count), used only to word the delete
     * confirmation; it stays null until the first report.
     */
    private Pair<Integer, Integer> checkedInfo;
    
    private FavoriteFragment.CheckCountListener checkCountListener = new FavoriteFragment.CheckCountListener() {

        @Override
        public void onChanged(int checkedCount, int totalCount, int type) {
            updateSelectAllState(checkedCount, totalCount);
            checkedInfo = Pair.create(type, checkedCount);
        }
    };

    /**
     * Called by the current fragment after deleteFavorite finishes.
     */
    private FavoriteFragment.DeleteCompleteListener deleteCompleteListener = new FavoriteFragment.DeleteCompleteListener() {
        @Override
        public void onComplete(boolean success, boolean isEmpty) {
            // Closes the loading dialog opened when the delete was confirmed, on success and
            // failure alike.
            dismiss();
            if (success) {
                // A delete can only be reached in edit mode, so flipping the flag here leaves edit
                // mode; after a failure the user stays in edit mode.
                editMode = !editMode;
                updateEditMode();
                // When the fragment reports that nothing is left, its page and tab are removed;
                // with no pages left, the empty view shows and the edit button is hidden.
                if (isEmpty) {
                    // 删除当前页面
                    removePage(viewPager.getCurrentItem());
                    if (pagerAdapter.getCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        editButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favorite);
        // loadFavorites uses loadingTips, titles and pages, so all three must already be set when
        // this runs.
        loadFavorites();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        viewPager.setAdapter(pagerAdapter);
        filterBar.bindViewPager(viewPager);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editMode = !editMode;
                updateEditMode();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The label decides the action: 全选 (select all) selects every item, and any other
                // label (取消全选 after a full selection) clears the selection; updateSelectAllState
                // keeps the label in step with the counts.
                if ("全选".equals(selectAllText.getText())) {
                    getCurrentFragment().selectAll();
                } else {
                    getCurrentFragment().cancelSelectAll();
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no reported selection, or a type not listed below, the dialog gets an empty
                // message.
                String confirmNoticeStr = "";
                if (null != checkedInfo) {
                    // The checked count fills the format argument of the string for the matching
                    // type, e.g. video with 3 checked uses confirm_delete_video with 3.
                    if (checkedInfo.first == UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO) {
                        confirmNoticeStr = String.format(getString(R.string.confirm_delete_video), checkedInfo.second);
                    } else if (checkedInfo.first == UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_SOUND) {
                        confirmNoticeStr = String.format(getString(R.string.confirm_delete_audio), checkedInfo.second);
                    } else if (checkedInfo.first == UserFavoriteDTO.USERFAVORITE_TARGETTYPE_LESSON) {
                        confirmNoticeStr = String.format(getString(R.string.confirm_delete_lesson), checkedInfo.second);
                    }
                }
                showConfirmDialog(confirmNoticeStr, new View.OnClickListener() {
                    public void onClick(View v) {
                        // Deletes on the fragment showing now; deleteCompleteListener later closes
                        // the loading dialog shown here.
                        getCurrentFragment().deleteFavorite();
                        confirmDialog.dismiss();
                        showLoadingDialog();
                    }
                });
            }
        });
    }

    /**
     * Casts the pager's current page, so every page added to pages must be a FavoriteFragment.
     */
    private FavoriteFragment getCurrentFragment() {
        return (FavoriteFragment) pages.get(viewPager.getCurrentItem());
    }

    private void showConfirmDialog(String tip, View.OnClickListener listener) {
        // Built once and reused; its click listener is replaced on every call, so the newest
        // confirm action is the one that runs.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, listener);
        }
        confirmDialog.setOnClickListener(listener);
        confirmDialog.render(tip);
        confirmDialog.show();
    }

    private void removePage(int deletePageIndex) {
        pagerAdapter.removeItem(deletePageIndex);
        filterBar.removeButton(deletePageIndex);
        // Once a single tab is left, the tab bar is hidden and only the first divider stays
        // visible.
        if (filterBar.getButtonSize() == 1) {
            filterBar.setBarVisible(false, dividerView, dividerView2);
            dividerView2.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
        }

        // With exactly one page left the pager is not moved. Otherwise deleting index 0 goes to
        // the last page, and deleting any other index goes to the page before it. Example with
        // three pages: deleting index 0 or index 2 both select index 1 of the remaining two.
        if (!(pagerAdapter.getCount() == 1)) {
            if (deletePageIndex == 0) {
                viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
            } else {
                viewPager.setCurrentItem(deletePageIndex - 1);
            }

        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(getString(R.string.info_my_favorites));
        dividerView = findViewById(R.id.view_divider);
        dividerView2 = findViewById(R.id.view_divider_2);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        filterBar = (SegmentedBar) findViewById(R.id.rg_favorite_filter);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // Swiping is allowed until edit mode locks it.
        viewPager.setLocked(false);
        loadingTips = (LoadingDataTipsView) findViewById(R.id.network_error_tips);
        loadingTips.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After a failed load, the loading view doubles as a retry button.
                loadFavorites();
            }
        });
        editButton = (TextView) findViewById(R.id.option);
        editButton.setText(getString(R.string.edit));
        buttonsLayout = (LinearLayout) findViewById(R.id.ly_buttons);
        selectAllView = findViewById(R.id.btnView1);
        selectAllText = (TextView) findViewById(R.id.btnText1);
        deleteView = findViewById(R.id.btnView2);
        deleteText = (TextView) findViewById(R.id.btnText2);
        // Tabs stay hidden until loadFavorites knows how many pages there are.
        filterBar.setBarVisible(false, dividerView, dividerView2);
    }

    @Override
    protected void initData() {
        super.initData();
        pages = new ArrayList<Fragment>();
        titles = new ArrayList<String>();
        // This pages list is handed to the adapter here; loadFavorites later fills this same list.
        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager(), pages);
    }

    protected void updateEditMode() {
        editButton.setText(editMode ? getString(R.string.cancel) : getString(R.string.edit));
        // Locking swipes and tab clicks in edit mode keeps the current fragment from changing
        // while items are selected.
        viewPager.setLocked(editMode);
        filterBar.setClickable(!editMode);
        buttonsLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);

        FavoriteFragment curOperateFragment = getCurrentFragment();
        curOperateFragment.setEditMode(editMode);
        // Listeners are set on whichever fragment is current at each call, so callbacks come from
        // the page being edited.
        curOperateFragment.setOnCheckItemCountChangedListener(checkCountListener);
        curOperateFragment.setOnDeleteCompleteListener(deleteCompleteListener);

        // 退出编辑模式时取消全选并重置全选按钮
        if (!editMode) {
            curOperateFragment.cancelSelectAll();
            selectAllText.setText("全选");
            UiUtils.setCompoundDrawablesWithIntrinsicBounds(selectAllText, R.drawable.download_select_all, 0, 0, 0);
        }
        // Entering edit mode starts with no selection shown and delete disabled; outside edit mode
        // this call changes nothing.
        updateSelectAllState(0, 0);
    }

    /**
     * Does nothing outside edit mode. Any checked item enables delete in red, and select-all shows
     * 取消全选 only when every item is checked. Example: 3 of 3 shows 取消全选, 2 of 3 shows 全选, and 0 of
     * 3 shows 全选 with delete disabled and grey.
     */
    protected void updateSelectAllState(int checkedItemtCount, int totalCount) {
        if (editMode) {
            if (checkedItemtCount > 0) {
                // 全部选中时显示取消全选，否则显示全选
                if (checkedItemtCount == totalCount) {
                    selectAllText.setText("取消全选");
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_select_all_selected, 0, 0, 0);
                } else {
                    selectAllText.setText("全选");
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_select_all, 0, 0, 0);
                }
                deleteView.setEnabled(true);
                deleteText.setTextColor(UiUtils.getColor(R.color.red_c));
                deleteText.setText("删除");
                deleteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_delete_selected, 0, 0, 0);
            } else {
                selectAllText.setText("全选");
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_select_all, 0, 0, 0);
                deleteView.setEnabled(false);
                deleteText.setTextColor(UiUtils.getColor(R.color.color_99));
                deleteText.setText("删除");
                deleteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_delete_disabled, 0, 0, 0);
            }
        }
    }

    private void loadFavorites() {
        // Hides the pager and clears both lists first, so a retry rebuilds pages and titles from
        // scratch.
        loadingTips.showLoading();
        viewPager.setVisibility(View.GONE);
        titles.clear();
        pages.clear();
        // Requests run in turn (video, then audio, then lessons), so pages always come in that
        // order; a failure at any step shows the error view and stops the chain.
        FavoriteManager.getInstance().loadMyFavorite(UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO, false,
                new FavoriteManager.FavoriteQueryCallback() {
                    @Override
                    public void onCompleted(int type, boolean success, List<FavoriteData> data) {
                        if (success) {
                            // An empty category gets neither a page nor a title, so the two lists
                            // keep matching indices.
                            if (data != null && data.size() > 0) {
                                titles.add(getString(R.string._video));
                                pages.add(FavoriteListFragment.newInstance(type, data));
                            }
                            FavoriteManager.getInstance().loadMyFavorite(UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_SOUND, false,
                                    new FavoriteManager.FavoriteQueryCallback() {
                                        @Override
                                        public void onCompleted(int type, boolean success, List<FavoriteData> data) {
                                            if (success) {
                                                if (data != null && data.size() > 0) {
                                                    titles.add(getString(R.string.audio));
                                                    pages.add(FavoriteListFragment.newInstance(type, data));
                                                }
                                                // Lesson favorites come from UserFavoriteService and
                                                // become a LessonFavoriteFragment.
                                                UserFavoriteService service = (UserFavoriteService) BeanManager.getBean(UserFavoriteService.class);
                                                service.queryLessonFavorite(UserFavoriteDTO.USERFAVORITE_TARGETTYPE_LESSON, 0, 999,
                                                        new INetDataHandler<List<LessonDTO>>() {

                                                            @Override
                                                            public boolean bizFail(RPCResult<List<LessonDTO>> rpcResult, NetResponse<List<LessonDTO>> netResponse) {
                                                                loadingTips.showError();
                                                                return false;
                                                            }

                                                            @Override
                                                            public void bizSuccess(List<LessonDTO> data) {
                                                                // Only this last step hides the loading view and
                                                                // shows the pager.
                                                                loadingTips.hide();
                                                                if (data != null && data.size() > 0) {
                                                                    pages.add(LessonFavoriteFragment.newInstance(data));
                                                                    titles.add(getString(R.string.lesson));
                                                                }
                                                                // Tells the adapter about the pages added by all
                                                                // three steps.
                                                                pagerAdapter.notifyDataSetChanged();
                                                                // 只有1项时隐藏Tab栏
                                                                if (pages.size() <= 1) {
                                                                    filterBar.setBarVisible(false, dividerView, dividerView2);
                                                                } else {
                                                                    filterBar.setBarVisible(true, dividerView, dividerView2);
                                                                    filterBar.addButtons(titles);
                                                                }
                                                                // With no pages the empty view shows and the edit
                                                                // button is left as it was; with any page, editing
                                                                // becomes available.
                                                                if (pages.size() == 0) {
                                                                    emptyLayout.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    editButton.setVisibility(View.VISIBLE);
                                                                }
                                                                viewPager.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                            } else {
                                                loadingTips.showError();
                                            }
                                        }
                                    });
                        } else {
                            loadingTips.showError();
                        }
                    }
                });
    }
}
