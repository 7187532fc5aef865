/*
 * Shows the discussion or question statuses of one live stream and lets the user select and delete
 * them. initData reads the type and liveId extras and creates the service and adapter, and
 * initViews looks up the views. initListeners needs both to have run: it wires every listener and
 * then starts the first load through refreshData. Discussions are fetched in pages of PAGE_SIZE,
 * using the id of the last item shown as a cursor, while questions arrive in a single call with
 * paging turned off. Edit mode is held by the adapter's isEdit flag, and updateEditMode keeps the
 * title button, bottom bar, pull-to-refresh and back button in step with it.
 */
package com.valrevio.zzm.live;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.StatusesDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.listview.LoadMoreListView;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.sdk.service.LiveService;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.ListUtils;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.EditBottomBarView;
import com.valrevio.zzm.live.adapter.LiveDiscussAdapter;
import com.valrevio.zzm.live.event.DeleteStatusesEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * LiveManagementActivity 直播管理
 *
 */
public class LiveManagementActivity extends BaseActivity3 {

    /**
     * Values of the "type" extra; any value other than TYPE_QUESTION is handled as a discussion
     * list.
     */
    public static final int TYPE_DISCUSS = 0; //讨论

    public static final int TYPE_QUESTION = 1; //提问

    private LoadMoreListView listView;

    private TextView editButton;

    private LiveDiscussAdapter adapter;

    private EditBottomBarView bottomBar;

    private LoadingDataTipsView loadingView;
    private SwipeRefreshLayout refreshLayout;

    private ConfirmDialog deleteDialog;

    /**
     * Sets how many discussions each request fetches, marks the last page when a reply holds fewer
     * items, and decides whether to reload after a delete.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Chooses the title, the loading path (paged or single call) and the target type sent on
     * delete.
     */
    private int type;

    /**
     * Set to 0 when the intent has no "liveId" extra.
     */
    private Long liveId;

    private LiveService liveService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_management);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The adapter already exists here because initData created it.
        listView.setAdapter(adapter);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setIsEdit(!adapter.isEdit());
                updateEditMode(adapter.isEdit(), 0);
                bottomBar.setVisibility(adapter.isEdit() ? View.VISIBLE : View.GONE);
            }
        });

        adapter.setOnSelectChangedListener(new LiveDiscussAdapter.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(ArrayList<StatusesDTO> dtos) {
                // Any change in selection puts the screen into the edit layout and passes the
                // number selected, along with the total count, to the bottom bar.
                bottomBar.setVisibility(View.VISIBLE);
                updateEditMode(true, dtos.size());
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The id of the last loaded item is the cursor for the next page; an empty adapter
                // sends null, which loads the first page.
                loadDiscussList(adapter.getCount() == 0 ? null : adapter.getItem(adapter.getCount() - 1).getId());
            }
        });
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom bar sends clicks from several buttons here, so the clicked view's id
                // picks the action: toggle select-all or ask before deleting.
                if (view.getId() == R.id.btn_selected_all) {
                    if (adapter.isSelectAll()) {
                        adapter.cancelSelectAll();
                    } else {
                        adapter.selectAll();
                    }
                } else if (view.getId() == R.id.btn_delete) {
                    showDeleteDialog();
                }
            }
        });
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // The first load starts only after every view and listener is set, because its callbacks
        // use them.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (LoadMoreListView) findViewById(R.id.list_discuss_and_questions);
        editButton = (TextView) findViewById(R.id.option);
        editButton.setText(getString(R.string.edit));
        bottomBar = (EditBottomBarView) findViewById(R.id.view_bottom);
        loadingView = (LoadingDataTipsView) findViewById(R.id.view_loading);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
    }

    @Override
    protected void initData() {
        super.initData();
        type = getIntent().getIntExtra("type", TYPE_DISCUSS);
        liveId = getIntent().getLongExtra("liveId", 0L);
        if (type == TYPE_QUESTION) {
            setTitleText(getString(R.string.manage_question));
        } else {
            setTitleText(getString(R.string.manage_discuss));
        }
        liveService = (LiveService) BeanManager.getBean(LiveService.class);
        adapter = new LiveDiscussAdapter(this, type);
    }

    /**
     * viewMode true means editing: pull-to-refresh is turned off and the list is marked as its
     * last page, so no refresh or load-more can change rows while they are selected.
     */
    private void updateEditMode(boolean viewMode, int selectedSize) {

        editButton.setText(viewMode ? getString(R.string.cancel) : getString(R.string.edit));

        if (viewMode) {

            refreshLayout.setEnabled(false);

            bottomBar.render(selectedSize, adapter.getCount());

            listView.setLastPage(true);

            bottomBar.setVisibility(View.VISIBLE);

            findViewById(R.id.img_back).setVisibility(View.GONE);
        } else {

            refreshLayout.setEnabled(true);
            // Only discussions get load-more back, since the question list is never paged.
            if (type == TYPE_DISCUSS) {
                listView.setLastPage(false);
            }
            bottomBar.setVisibility(View.GONE);

            findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载直播讨论列表
     * @param lastId 上一页最后一条的id，为null时加载第一页
     */
    private void loadDiscussList(final Long lastId) {
        liveService.getGetManagementDiscussList(lastId, liveId, StatusesDTO.STATUSES_TARGETTYPE_LIVE_STATUSES, PAGE_SIZE, new INetDataHandler<List<StatusesDTO>>() {
            @Override
            public void bizSuccess(List<StatusesDTO> statusesDTOs) {
                // Load-more is ended before the edit-mode check, so the list footer does not stay
                // stuck in loading even when the result is dropped.
                listView.onLoadMoreComplete();

                //使用编辑模式，就不加载数据了
                if (adapter.isEdit()) {
                    return;
                }
                loadingView.hide();

                refreshLayout.setRefreshing(false);

                if (!ListUtils.isEmpty(statusesDTOs)) {
                    // A null cursor means a first-page load or refresh, so the data replaces the
                    // list; later pages are appended.
                    if (lastId == null) {
                        adapter.setData(statusesDTOs);
                    } else {
                        adapter.addItems(statusesDTOs);
                    }
                    editButton.setVisibility(View.VISIBLE);
                    // A full page may have more after it; for example, 30 items keep load-more on,
                    // while 12 items end it.
                    listView.setLastPage(statusesDTOs.size() < PAGE_SIZE);
                } else {
                    listView.setLastPage(true);
                    // An empty later page only stops paging; the empty panel appears only when the
                    // first page is empty.
                    if (lastId == null) {
                        showEmptyView();
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<StatusesDTO>> rpcResult, NetResponse<List<StatusesDTO>> netResponse) {
                //加载失败的时候
                refreshLayout.setRefreshing(false);

                listView.onLoadMoreComplete();

                // The full error view is used only when nothing is shown; otherwise the loaded
                // rows stay and the server message appears as a toast.
                if (adapter.getCount() == 0) {

                    //没有数据的话，展示加载失败界面
                    loadingView.showError();
                } else {
                    CustomToast.showToast(netResponse.getMsg());
                }

                return false;
            }
        });

    }

    private void refreshData() {
        // The full-screen loading view appears only when the list is empty; otherwise the swipe
        // indicator shows progress.
        if (adapter.getCount() == 0) {
            loadingView.showLoading();
        }

        if (type == TYPE_QUESTION) {
            // Questions come in one reply, so load-more is turned off before the request.
            listView.setLastPage(true);
            liveService.getQuestionList(liveId, new INetDataHandler<List<StatusesDTO>>() {
                @Override
                public void bizSuccess(List<StatusesDTO> statusesDTOs) {
                    loadingView.hide();
                    refreshLayout.setRefreshing(false);
                    if (!ListUtils.isEmpty(statusesDTOs)) {
                        adapter.setData(statusesDTOs);
                        editButton.setVisibility(View.VISIBLE);
                    } else {
                        showEmptyView();
                    }
                }

                @Override
                public boolean bizFail(RPCResult<List<StatusesDTO>> rpcResult, NetResponse<List<StatusesDTO>> netResponse) {
                    loadingView.showError();
                    refreshLayout.setRefreshing(false);
                    return false;
                }
            });
        } else {
            // Paging is turned back on before the first page is fetched again, because an earlier
            // short page may have turned it off.
            listView.setLastPage(false);
            loadDiscussList((Long) null);
        }
    }

    private void showEmptyView() {
        loadingView.renderEmpty(getString(R.string.empty_panel), R.drawable.icon_empty_data, UiUtils.getColor(R.color.color_99));
        editButton.setVisibility(View.GONE);
    }

    /**
     * Sends the ids of the given items to the server as a single delete request, then updates the
     * list and edit state when it succeeds.
     */
    private void deleteItems(final ArrayList<StatusesDTO> items) {
        Integer targetType;
        if (type == TYPE_QUESTION) {
            targetType = StatusesDTO.STATUSES_TARGETTYPE_LIVE_QUESTION;
        } else {
            targetType = StatusesDTO.STATUSES_TARGETTYPE_LIVE_STATUSES;
        }
        // Builds a comma-separated id list: ids 5 and 8 give "5,8,", which is trimmed below to
        // "5,8".
        String ids = "";
        for (StatusesDTO item : items) {
            ids += item.getId() + ",";
        }
        // With no items the string stays empty, and the guard stops substring from being called
        // with a negative end.
        if (!TextUtils.isEmpty(ids)) {
            ids = ids.substring(0, ids.length() - 1); //截去逗号
        }
        // The anonymous handler can only use a final variable, so the finished id string is copied
        // here for the event.
        final String finalIds = ids;
        liveService.deleteStatuses(liveId, targetType, ids, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(final BaseType entity) {
                // After deletion, the selection mode ends and the normal layout returns.
                adapter.removeItems(items);
                adapter.setIsEdit(false);
                updateEditMode(false, 0);
                // Only the question list shows the empty panel here; the discussion list reloads
                // below and shows it from that reply if needed.
                if (adapter.getCount() == 0 && type == TYPE_QUESTION) {
                    showEmptyView();
                }
                // Fewer rows than a page may leave later items unloaded, so the first page is
                // fetched again; for example, 30 loaded minus 5 deleted leaves 25, which is below
                // 30 and triggers a reload.
                if (type == TYPE_DISCUSS && adapter.getCount() < PAGE_SIZE) {
                    loadDiscussList((Long) null); //要重新加载未加载的数据
                }
                // Posts the same comma-separated id string that was sent to the server.
                EventBus.postEvent(new DeleteStatusesEvent(finalIds));
            }
            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
                CustomToast.showToast(netResponse.getMsg());
                return false;
            }
        });

    }

    private void showDeleteDialog() {
        // The dialog is made once and reused; its confirm handler reads the adapter's selection
        // when clicked, so it always deletes the current selection.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(LiveManagementActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    deleteItems(adapter.getSelectItems());
                }
            });
            deleteDialog.setLeftAndRightText(getString(R.string.cancel), getString(R.string.delete));
        }
        // The message is rebuilt on each show from the current selection count plus a unit word
        // for discussions or questions.
        deleteDialog.render(String.format(Locale.CHINA, getString(R.string.delete_live_discuss_tips), adapter.getSelectItems().size() + (type==TYPE_DISCUSS ? getString(R.string.per_discuss):getString(R.string.per_question))));
        deleteDialog.show();
    }
}
