/*
 * Screen for downloading a book's resources in bulk. initData builds the list of DownloadVOs,
 * either straight from intent extras or from ResourceRepository, and initAdapter sets up a
 * ResourceDownloadAdapter. The adapter's delegate reports when statuses are loaded, how many
 * downloads were added and whether everything is cached. EventBus delivers DownloadStatusEvent and
 * TaskEvent objects, which are handled on the UI thread. TaskEvents that arrive before the adapter
 * is ready wait in pendingEvents and are replayed once it is. A badge counts the user's
 * in-progress book downloads, and the storage view is redrawn on each resume.
 */
package com.valrevio.qr;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.offline.OfflineActivity;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.view.StorageSpaceView;
import com.valrevio.kdtk.event.DownloadStatusEvent;
import com.valrevio.kdtk.event.TaskEvent;
import com.valrevio.kdtk.vo.DownloadVO;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.download.DownloadManager;
import com.valrevio.service.BizCallback;
import com.valrevio.service.ResourceRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;

public class BookResourceBatchDownloadActivity extends BaseActivity3 {
    private RecyclerView resourceList;

    private TextView cacheAllButton;
    private ResourceDownloadAdapter adapter;

    private TextView countView;
    private StorageSpaceView storageView;

    /**
     * Value shown in countView. updateDownloadingCount resets it from DownloadManager and
     * addDownloadingCount raises it locally.
     */
    private int downloadingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the activity's whole
        // lifetime, including while it is paused.
        EventBus.register(this);
        setContentView(R.layout.activity_batch_download);
        initTitle(R.string.batch_download);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // This listener needs initViews to have assigned cacheAllButton. The button starts
        // disabled and only the adapter delegate enables it, so adapter is already set when a
        // click arrives.
        cacheAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.downloadAll();

            }
        });
        findViewById(R.id.lyMyDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineActivity.startActivity(BookResourceBatchDownloadActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.unregister(this);
    }

    public void onEvent(DownloadStatusEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-queries the badge count and asks the adapter to reload statuses; adapter
                // stays null until loading has finished.
                updateDownloadingCount();
                if (adapter != null) {
                    adapter.setDownloadStatus();
                }
            }
        });
    }

    private static final int REFRESH_INTERVAL = 500;

    private long lastUpdateTime;

    private List<TaskEvent> pendingEvents = new ArrayList<TaskEvent>();
    private boolean adapterReady = false;

    public void onEvent(final TaskEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Until setStatusComplete or a load failure sets adapterReady, events are only
                // stored; they are replayed later in arrival order.
                if (!adapterReady) {
                    pendingEvents.add(event);
                } else {
                    if (adapter != null) {
                        // Each task event updates its own entity in the adapter at once, but the
                        // count query and the item redraw are throttled.
                        adapter.refreshDownloadStatus((ResourceTaskEntity) event.getParam());
                    }

                    // lastUpdateTime starts at 0, so the first event always refreshes. With events
                    // at 1000, 1300 and 1600 ms, the first refreshes, the second is skipped (300
                    // is not over 500) and the third refreshes (600 > 500).
                    if (System.currentTimeMillis() - lastUpdateTime > REFRESH_INTERVAL) {
                        lastUpdateTime = System.currentTimeMillis();
                        updateDownloadingCount();
                        if (adapter != null) {
                            adapter.notifyItemsChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        cacheAllButton = (TextView) findViewById(R.id.option);
        cacheAllButton.setText(getString(R.string.cache_all));
        cacheAllButton.setVisibility(View.VISIBLE);
        // Stays disabled until the adapter delegate reports that data has loaded or gives the
        // cache state.
        cacheAllButton.setEnabled(false);
        resourceList = (RecyclerView) findViewById(R.id.rv_resource);
        resourceList.setLayoutManager(new LinearLayoutManager(this));
        countView = (TextView) findViewById(R.id.tvCount);
        storageView = (StorageSpaceView) findViewById(R.id.view_storage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        storageView.renderSize();
    }

    @Override
    protected void initData() {
        super.initData();

        loadDownloadVOs();
        updateDownloadingCount();
    }

    private void loadDownloadVOs() {
        // Missing extras give 0 for bookId and sectionId, and -1 for curPlayResId.
        final Long bookId = getIntent().getLongExtra("bookId", 0);

        final Long sectionId = getIntent().getLongExtra("sectionId", 0);
        @SuppressWarnings("unchecked") final ArrayList<DownloadVO> downloadVOs = (ArrayList<DownloadVO>) getIntent().getSerializableExtra("downloadVOs");
        final Long curPlayResId = getIntent().getLongExtra("curPlayResId", -1);

        // When the caller supplies VOs and there is no bookId, the network is skipped: the list is
        // shown as it is and its size becomes the resource count.
        if (CollectionUtils.isNotEmpty(downloadVOs) && bookId.equals(0l)) {
            initAdapter(bookId, sectionId, curPlayResId, downloadVOs, downloadVOs.size());
        } else {
            // A sectionId of 0 is passed to the repository as null.
            ResourceRepository.getInstance().makeBatchDownloadVO(bookId, sectionId.equals(Long.valueOf(0l)) ? null : sectionId,
                    new BizCallback<Pair<Integer, List<DownloadVO>>>() {
                        @Override
                        public void onBizLoading() {
                        }

                        @Override
                        public void onBizSuccess(final Pair<Integer, List<DownloadVO>> result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Iterator<DownloadVO> iterator = result.second.iterator();// 避免并发修改异常
                                    while (iterator.hasNext()) {
                                        DownloadVO vo = iterator.next();
                                        // Entries with no resources are dropped. When the caller
                                        // also supplied VOs, type 3 entries from the repository
                                        // are dropped too, and the supplied list is appended after
                                        // the rest.
                                        if (vo.getResourceCount() == 0) {
                                            iterator.remove();
                                        } else if (CollectionUtils.isNotEmpty(downloadVOs) && vo.getType() == 3) {
                                            iterator.remove();
                                        }
                                    }

                                    if (CollectionUtils.isNotEmpty(downloadVOs)) {
                                        result.second.addAll(downloadVOs);
                                    }

                                    // resCount is the smaller of the repository's count and the
                                    // filtered list size. A count of 10 with 7 entries left gives
                                    // 7; a count of 5 with 7 entries gives 5.
                                    initAdapter(bookId, sectionId, curPlayResId, result.second,
                                            result.second.size() >= result.first ? result.first : result.second.size());
                                }
                            });

                        }

                        // On failure no adapter is created. The error is shown and TaskEvents are
                        // no longer buffered.
                        @Override
                        public void onBizFailed(final String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapterReady = true;
                                    pendingEvents.clear();
                                    Toast.makeText(BookResourceBatchDownloadActivity.this, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * The delegate captures downloadVOs, so setStatusComplete can show this list once statuses are
     * loaded.
     */
    public void initAdapter(Long bookId, Long sectionId, Long curPlayResId, final List<DownloadVO> downloadVOs, int resCount) {
        adapter = new ResourceDownloadAdapter(this, bookId, sectionId, resCount);
        resourceList.setAdapter(adapter);
        adapter.setDelegate(new ResourceDownloadAdapter.DownloadDelegate() {
            @Override
            public void addDownload(int count) {
                addDownloadingCount(count);
            }

            @Override
            public void setStatusComplete() {
                // Data is set only while the adapter is empty, so a repeated completion callback
                // does not reset the rows or re-enable the button.
                if (adapter.getItemCount() == 0) {
                    adapter.setData(downloadVOs);
                    cacheAllButton.setEnabled(true);
                }

                // adapterReady must be true before the replay. Otherwise onEvent would store each
                // replayed event back into pendingEvents while that list is being iterated.
                adapterReady = true;
                for (TaskEvent event : pendingEvents) {
                    BookResourceBatchDownloadActivity.this.onEvent(event);
                }
                pendingEvents.clear();
            }

            @Override
            public void IsCachedAll(boolean isCacheAll) {
                cacheAllButton.setEnabled(!isCacheAll);
            }
        });
        // Uses the same condition as loadDownloadVOs. The intent-supplied list is passed to the
        // adapter directly; in every other case the no-argument form is used.
        if (CollectionUtils.isNotEmpty(downloadVOs) && bookId.equals(0l)) {
            adapter.setDownloadStatus(downloadVOs);
        } else {
            adapter.setDownloadStatus();
        }

        adapter.setHighLightResourceId(curPlayResId);
    }

    private void updateDownloadingCount() {
        Long userId = UserManager.getInstance().getUserId();
        // Counts the current user's in-progress book-type downloads; a count of zero or less hides
        // the badge.
        downloadingCount = DownloadManager.getInstance().getOfflineBookResourceDownloadingCount(
                userId, ResourceIdentityEntity.ENTITY_TYPE_BOOK);
        if (downloadingCount <= 0) {
            countView.setVisibility(View.GONE);
            countView.setText("0");
        } else {
            countView.setVisibility(View.VISIBLE);
            // A fixed locale keeps the digits the same whatever the device locale.
            countView.setText(String.format(Locale.CHINA, "%d", downloadingCount));
        }
    }


    private void addDownloadingCount(int count) {
        // Adds the number the adapter just queued without querying DownloadManager; the next
        // updateDownloadingCount overwrites it with the stored count.
        downloadingCount += count;
        countView.setVisibility(View.VISIBLE);
        countView.setText(String.format(Locale.CHINA, "%d", downloadingCount));
    }
}
