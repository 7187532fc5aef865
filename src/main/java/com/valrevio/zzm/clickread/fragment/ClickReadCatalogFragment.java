/*
 * Hosts a click-read book's catalog and thumbnail tabs in a ViewPager, and drives one button that
 * downloads, pauses, resumes, updates or deletes the book's offline resources. The
 * ClickReadDataManager singleton holds the current book, its integer download state and its
 * offline extras. Button actions branch on that state and update it, and the button text is
 * rebuilt from it. Downloads are handed to DownloadTaskManager, and progress comes back in two
 * ways: a one-second Timer posting to a main-thread Handler, and EventBus events handled by the
 * onEvent methods. The fragment registers with EventBus in onCreate; release stops the timer and
 * unregisters, and onDestroy calls release.
 */
package com.valrevio.zzm.clickread.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.CommonHelper;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.adapter.FavoritePagerAdapter;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.dialog.LoadingDialog;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.event.OrderEvent;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.widget.SegmentedBar;
import com.valrevio.zzm.R;
import com.valrevio.zzm.clickread.download.DownloadTask;
import com.valrevio.zzm.clickread.download.DownloadTaskManager;
import com.valrevio.zzm.clickread.event.DownloadResultEvent;
import com.valrevio.zzm.clickread.event.DownloadStateEvent;
import com.valrevio.zzm.clickread.event.StopDownloadEvent;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;
import com.valrevio.zzm.clickread.model.DownloadResource;
import com.valrevio.zzm.clickread.store.ClickReadStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for both child fragments, so a page picked in either tab follows the same
 * path to the host callback and the purchase check.
 */
public class ClickReadCatalogFragment extends BaseFragment implements CatalogFragment.CatalogListener, ThumbnailFragment.ThumbnailListener {

    private ImageView returnView;

    private SegmentedBar indicator;

    private ViewPager pager;

    private FavoritePagerAdapter pagerAdapter;

    /**
     * Holds the catalog fragment, then the thumbnail fragment. This order matches the indicator
     * buttons and the positions checked in onPageSelected.
     */
    private ArrayList<Fragment> fragments;

    private CatalogFragment catalogFragment;

    private ThumbnailFragment thumbnailFragment;

    /**
     * Set by the host through setOperationCallback. Every use is null-checked, so without one the
     * return icon and page picks do nothing beyond the purchase prompt.
     */
    private OperationCallback callback;

    /**
     * Read from the activity intent's bookId extra in onActivityCreated, with 0 when the extra is
     * missing. Used only as the id of the download tracking event.
     */
    private Long bookId;

    private Button downloadButton;

    private CommonHelper commonHelper;

    /**
     * Page the user last chose, kept so a successful OrderEvent can send the host back to it. It
     * is cleared when a dialog is cancelled, when an order does not reach state 1, or when the
     * fragment stops being visible to the user.
     */
    private ClickReadPage selectedPage;

    private ProgressWheel downloadProgressWheel;

    /**
     * Used only to remove the stored download record before the resource files are deleted.
     */
    private ClickReadStore downloadStore;

    /**
     * Set together with progressTimer in startProgressTimer and cleared together with it in
     * stopProgressTimer.
     */
    private TimerTask progressTimerTask;

    private Timer progressTimer;

    /**
     * Holds the last option menu; a new dialog is built on every tap that reaches
     * showDownloadOptions.
     */
    private OptionDialog optionDialog;

    // Shows the progress posted by the progress timer while a download is running
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops ticks without a progress value, and any that arrive after the state has left
            // 20, so a late tick cannot overwrite the paused, failed or finished text.
            if (msg.obj == null || ClickReadDataManager.getInstance().getDownloadState() != 20) {
                return;
            }
            // msg.obj carries the boxed value from getCurProgress; for example, 0.375f is appended
            // as "（37%）".
            downloadButton.setText(getStringSafe(R.string.download_ing) + formatProgress((float) msg.obj));
        }
    };

    public void setOperationCallback(OperationCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initViews() {
        returnView = (ImageView) rootView.findViewById(R.id.iv_clickread_return);
        indicator = (SegmentedBar) rootView.findViewById(R.id.indicator);
        // Labels are added in the same order as the fragments list, so once bindViewPager links
        // them, segment i selects page i.
        indicator.addButtons(getStringSafe(R.string.catalog), getStringSafe(R.string.thumbnail));
        pager = (ViewPager) rootView.findViewById(R.id.pager_child_fragments);
        // A limit of 2 keeps both child pages created while the other is shown, so
        // highLigtPageSection and refreshHasBuy can reach either one.
        pager.setOffscreenPageLimit(2);
        fragments = new ArrayList<Fragment>();
        // Both children get this fragment as their listener, so their taps come back to
        // goCatalogSectionPage and goThumbnailSectionPage.
        catalogFragment = CatalogFragment.getInstance(this);
        thumbnailFragment = ThumbnailFragment.getInstance(this);
        fragments.add(catalogFragment);
        fragments.add(thumbnailFragment);
        pagerAdapter = new FavoritePagerAdapter(getFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        indicator.bindViewPager(pager);
        downloadButton = (Button) rootView.findViewById(R.id.btn_cache_whole_book);
        downloadProgressWheel = (ProgressWheel) rootView.findViewById(R.id.download_loading_progress);
        commonHelper = new CommonHelper();
        downloadStore = new ClickReadStore();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the thumbnail page; any other position is logged as the catalog
                // tab. Both branches read the id from getClickReadDTO, so a book must be loaded
                // before the user switches tabs.
                if (position == 1) {
                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_CATALOG_THUMBNAIL, ClickReadDataManager.getInstance().getClickReadDTO().getId(), "");
                } else {
                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREADCATALOG_CATALOG, ClickReadDataManager.getInstance().getClickReadDTO().getId(), "");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The task runs on the Timer's own daemon thread, so it only posts the progress through the
     * handler. The first tick comes after 1000 ms and then every 1000 ms. Any running timer is
     * stopped first, so the fields always hold the only live timer.
     */
    public void startProgressTimer() {
        stopProgressTimer();
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                DownloadTask downloadTask = null;
                // When no task is registered for the current book, no message is sent and the
                // button keeps its last text.
                if ((downloadTask = DownloadTaskManager.getInstance().getTask(ClickReadDataManager.getInstance().getClickReadDTO().getId())) != null) {
                    message.obj = downloadTask.getCurProgress();
                    handler.sendMessage(message);
                }
            }
        };
        progressTimer = new Timer(true);
        progressTimer.schedule(progressTimerTask, 1000, 1000);
    }

    public void stopProgressTimer() {
        // Each field is null-checked and then nulled after cancel, so calling this with no timer
        // running does nothing.
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
        if (progressTimer != null) {
            // A cancelled Timer cannot schedule again, which is why startProgressTimer builds a
            // new one each time.
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Rebuilds the button text from the current download state. It does nothing when no book is
     * loaded, and states outside 17 to 21 leave the text unchanged because the switch has no
     * default.
     */
    public void refreshBookHasDownloaded() {
        if (ClickReadDataManager.getInstance().getClickReadDTO() != null) {
            switch (ClickReadDataManager.getInstance().getDownloadState()) {
                case 17:
                    downloadButton.setText(getStringSafe(R.string.delete_offline_resource) + formatFileSize(ClickReadDataManager.getInstance().getClickReadDTO().getLength()));
                    break;
                case 18:
                    // A positive update length is appended as a size; zero or less shows the bare
                    // update_ label.
                    if (ClickReadDataManager.getInstance().getOfflineExtra().getUpdateResourceLength() > 0) {
                        downloadButton.setText(getStringSafe(R.string.update_) + formatFileSize(ClickReadDataManager.getInstance().getOfflineExtra().getUpdateResourceLength()));
                    } else {
                        downloadButton.setText(getStringSafe(R.string.update_));
                    }
                    break;
                case 19:
                    downloadButton.setText(getStringSafe(R.string.download_offline_resource) + formatFileSize(ClickReadDataManager.getInstance().getClickReadDTO().getLength()));
                    break;
                case 20:
                    // In state 20, a pending update length means a new download has to be started.
                    // The length is then reset to 0 so a second refresh does not start another.
                    // Otherwise the existing task is only polled by the timer.
                    if (ClickReadDataManager.getInstance().getOfflineExtra().getUpdateResourceLength() > 0) {
                        startDownload();
                        ClickReadDataManager.getInstance().getOfflineExtra().setUpdateResourceLength(0l);
                    } else {
                        startProgressTimer();
                    }
                    // Shows the stored progress at once, since the timer's first tick comes a
                    // second later.
                    downloadButton.setText(getStringSafe(R.string.download_ing) + formatProgress(ClickReadDataManager.getInstance().getOfflineExtra().getDownloadProgress()));
                    break;
                case 21:
                    downloadButton.setText(getStringSafe(R.string.has_pause) + formatProgress(ClickReadDataManager.getInstance().getOfflineExtra().getDownloadProgress()));
                    break;
            }
        }
    }

    /**
     * Truncates rather than rounds, inside full-width parentheses: 0.999f gives "（99%）" and 1.0f
     * gives "（100%）".
     */
    private String formatProgress(float progress) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("（").append((int) (progress * 100)).append("%）");
        return buffer.toString();
    }

    /**
     * Returns an empty string for a null, zero or negative length, so the label then has no size
     * suffix. Otherwise Formatter.formatFileSize gives a short readable size in the activity's
     * locale, inside full-width parentheses; this needs the fragment to be attached.
     */
    private String formatFileSize(Long length) {
        StringBuffer buffer = new StringBuffer();
        if (length != null && length > 0) {
            buffer.append("（").append(Formatter.formatFileSize(getActivity(), length)).append("）");
        }
        return buffer.toString();
    }

    /**
     * Passes a purchase change to both tabs. onEvent(OrderEvent) calls it after a successful
     * click-read order.
     */
    public void refreshHasBuy() {
        catalogFragment.refreshHasBuy();
        thumbnailFragment.refreshHasBuy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bookId = getActivity().getIntent().getLongExtra("bookId", 0l);
    }

    @Override
    public void bindActions() {
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickReturn();
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 19 goes through the purchase and network checks in goOnDownload, and state
                // 17 asks before deleting. Every other state opens the option menu, which does
                // nothing for states other than 18, 20 and 21.
                if (ClickReadDataManager.getInstance().getDownloadState() == 19) {
                    goOnDownload();
                } else if (ClickReadDataManager.getInstance().getDownloadState() == 17) {
                    showDeleteConfirmDialog();
                } else {
                    showDownloadOptions(ClickReadDataManager.getInstance().getDownloadState());
                }
            }
        });
    }

    private void showDownloadOptions(int downloadState) {
        // Returns while detached, since each dialog is built on the Activity.
        if (getActivity() == null) {
            return;
        }
        if (downloadState == 20) {
            optionDialog = new OptionDialog(getActivity());
            // Option positions follow the order set here: 0 pauses and 1 cancels. The last entry
            // has no case, so choosing it takes no action here.
            optionDialog.setOptions(new int[]{R.string.pause_download, R.string.cancel_download, R.string.cancel});
            optionDialog.addOnOptionListener(new OnOptionListener() {
                @Override
                public void onOption(int position) {
                    switch (position) {
                        case 0:
                            stopDownload();
                            break;
                        case 1:
                            cancelDownload();
                            break;
                    }
                }
            });
            optionDialog.show();
        } else if (downloadState == 21) {
            // Same layout as the state-20 menu, but position 0 resumes through goOnDownload, so
            // the purchase and network checks run again.
            optionDialog = new OptionDialog(getActivity());
            optionDialog.setOptions(new int[]{R.string.continue_download, R.string.cancel_download, R.string.cancel});
            optionDialog.addOnOptionListener(new OnOptionListener() {
                @Override
                public void onOption(int position) {
                    switch (position) {
                        case 0:
                            goOnDownload();
                            break;
                        case 1:
                            cancelDownload();
                            break;
                    }
                }
            });
            optionDialog.show();
        } else if (downloadState == 18) {
            optionDialog = new OptionDialog(getActivity());
            // Labels are built as strings here because the delete entry carries the formatted
            // size. Updating goes through goOnDownload, like a resume.
            ArrayList<String> options = new ArrayList<String>();
            options.add(getStringSafe(R.string.update_now));
            options.add(getStringSafe(R.string.delete_offline_resource) + formatFileSize(ClickReadDataManager.getInstance().getClickReadDTO().getLength()));
            options.add(getStringSafe(R.string.cancel));
            optionDialog.setOptions(options);
            optionDialog.addOnOptionListener(new OnOptionListener() {
                @Override
                public void onOption(int position) {
                    switch (position) {
                        case 0:
                            goOnDownload();
                            break;
                        case 1:
                            deleteOfflineResource();
                            break;
                    }
                }
            });
            optionDialog.show();
        }
    }

    /**
     * Returns before any tracking or state change when there is no connection. The button is
     * disabled with the wheel shown here. A DownloadResultEvent, a DownloadStateEvent or a failed
     * resource parse re-enables it, through resetDownloadUi.
     */
    public void startDownload() {
        if (!NetworkUtil.isNetworkConnected()) {
            CustomToast.showToast(getStringSafe(R.string.network_is_not_vaild));
            return;
        }
        // Tracked with the intent's bookId, not the id of the loaded DTO.
        EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREAD_DOWNLOAD, bookId, getBookName());
        ClickReadDataManager.getInstance().addDownload();
        setDownloadingUi();
        // The text is cleared while the wheel spins; a DownloadResultEvent or a failure writes it
        // again.
        downloadButton.setText("");
        // Stops any earlier timer so its ticks cannot refill the cleared text; a successful
        // DownloadResultEvent starts a new one.
        stopProgressTimer();
        // The empty list is filled inside map on an io thread, with image resources first and
        // audio after it. The result is then delivered on the main thread.
        List<DownloadResource> resources = new ArrayList<DownloadResource>();
        Observable.just(resources).map(new Func1<List<DownloadResource>, List<DownloadResource>>() {
            @Override
            public List<DownloadResource> call(List<DownloadResource> downloadResources) {
                // Parsing runs off the main thread; an exception thrown here or by the getters
                // reaches onError.
                ClickReadDataManager.getInstance().parseDownloadResource();
                downloadResources.addAll(ClickReadDataManager.getInstance().getImgResources());
                downloadResources.addAll(ClickReadDataManager.getInstance().getAudioResource());
                return downloadResources;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<List<DownloadResource>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure before any task exists sets state 21, so the next tap on the button
                // opens the resume menu.
                downloadButton.setText(getStringSafe(R.string.download_fail));
                ClickReadDataManager.getInstance().setResourceDownloadState(21);
                resetDownloadUi();
            }

            @Override
            public void onNext(List<DownloadResource> downloadResources) {
                // The third argument is true only when the state is 18 when the list is delivered,
                // which marks a run started from the update state.
                DownloadTaskManager.getInstance().addTask(ClickReadDataManager.getInstance().getClickReadDTO().getId(), UserManager.getInstance().getUserId(),
                        ClickReadDataManager.getInstance().getDownloadState() == 18, downloadResources);
            }
        });
    }

    public void stopDownload() {
        // Returns before stopping anything when there is no connection, leaving both the task and
        // the state unchanged.
        if (!NetworkUtil.isNetworkConnected()) {
            CustomToast.showToast(getStringSafe(R.string.network_is_not_vaild));
            return;
        }
        DownloadTaskManager.getInstance().stopTask(ClickReadDataManager.getInstance().getClickReadDTO().getId());
        ClickReadDataManager.getInstance().setResourceDownloadState(21);
        stopProgressTimer();
        // Reads the task after stopTask so the paused label shows its latest progress. If the
        // manager holds no task, the stored progress is used instead.
        DownloadTask task = DownloadTaskManager.getInstance().getTask(ClickReadDataManager.getInstance().getClickReadDTO().getId());
        downloadButton.setText(getStringSafe(R.string.has_pause) + formatProgress(
                task != null ? task.getCurProgress() : ClickReadDataManager.getInstance().getOfflineExtra().getDownloadProgress()));
    }

    /**
     * Stops the task without the network check in stopDownload, then takes the delete path. The
     * state only becomes 19 if the delete succeeds.
     */
    public void cancelDownload() {
        DownloadTaskManager.getInstance().stopTask(ClickReadDataManager.getInstance().getClickReadDTO().getId());
        deleteOfflineResource();
    }

    public void goOnDownload() {
        // A book whose authType differs from CLICKREAD_AUTHTYPE_NEED_NO and is not bought gets the
        // purchase prompt instead of a download.
        if (ClickReadDataManager.getInstance().getClickReadDTO().getAuthType() != ClickReadDTO.CLICKREAD_AUTHTYPE_NEED_NO
                && !ClickReadDataManager.getInstance().isBuy()) {
            showBuyDownloadDialog();
        } else {
            // When determineNetworkType returns 2, only the mobile_net_operation_tips toast is
            // shown and nothing starts. Any other result goes to startDownload, which checks
            // connectivity itself.
            if (NetworkType.determineNetworkType(getActivity()) == 2) {
                CustomToast.showToast(getStringSafe(R.string.mobile_net_operation_tips));
            } else {
                startDownload();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_click_read_catalog;
    }

    @Override
    public void goCatalogSectionPage(ClickReadPage page) {
        // The page is kept before navigating so a later successful order can return to it.
        selectedPage = page;
        if (callback != null) {
            callback.goSectionPage(page);
        }
        // The prompt appears only for the page whose id equals PURCHASE_PAGE_ID, and only while
        // the book is unbought. page.getId() must not be null, since equals is called on it.
        if (page.getId().equals(ClickReadDataManager.PURCHASE_PAGE_ID) && !ClickReadDataManager.getInstance().isBuy()) {
            showPurchaseDialog();
        }
    }

    /**
     * Marks the given page in both tabs so they stay in step with the page being read.
     */
    public void highLigtPageSection(ClickReadPage clickReadPage) {
        catalogFragment.highLightCurSection(clickReadPage);
        thumbnailFragment.hightLightCurPage(clickReadPage);
    }

    @Override
    public void goThumbnailSectionPage(ClickReadPage page) {
        // Same flow as goCatalogSectionPage, for picks made in the thumbnail tab.
        selectedPage = page;
        if (callback != null) {
            callback.goSectionPage(page);
        }
        if (page.getId().equals(ClickReadDataManager.PURCHASE_PAGE_ID) && !ClickReadDataManager.getInstance().isBuy()) {
            showPurchaseDialog();
        }
    }

    private void showPurchaseDialog() {
        // The right button opens the order page, and the outcome arrives later as an OrderEvent.
        // The left button clears selectedPage so that no later order navigates back to it.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ClickReadDataManager.getInstance().goOrderDetail(getActivity());
            }
        });
        confirmDialog.setLeftAndRightText(getStringSafe(R.string.cancel), getStringSafe(R.string.purchase));
        confirmDialog.render(getStringSafe(R.string.tip_view_clickread_after_pay));
        confirmDialog.setOnLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                selectedPage = null;
            }
        });
        confirmDialog.show();
    }

    private void showBuyDownloadDialog() {
        // Same buttons as showPurchaseDialog with the download message. A successful order started
        // here still sends the host to selectedPage if one is set.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        confirmDialog.setLeftAndRightText(getStringSafe(R.string.cancel), getStringSafe(R.string.purchase));
        confirmDialog.render(getStringSafe(R.string.tip_download_after_pay));
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ClickReadDataManager.getInstance().goOrderDetail(getActivity());
            }
        });
        confirmDialog.setOnLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                selectedPage = null;
            }
        });
        confirmDialog.show();
    }

    private void showDeleteConfirmDialog() {
        // Confirming runs deleteOfflineResource; cancelling only closes the dialog and clears
        // selectedPage.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        confirmDialog.setLeftAndRightText(getStringSafe(R.string.cancel), getStringSafe(R.string.delete));
        confirmDialog.render(getStringSafe(R.string.tip_delete_offline_resource));
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteOfflineResource();
            }
        });
        confirmDialog.setOnLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                selectedPage = null;
            }
        });
        confirmDialog.show();
    }

    public void onEvent(OrderEvent event) {
        // Handles only click-read purchase orders. Event state 1 marks the book bought in memory
        // and through saveIsBuy; any other state drops the remembered page.
        if (event.getBizType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD.intValue()) {
            if (event.getState() == 1) {
                ClickReadDataManager.getInstance().setIsBuy(true);
                ClickReadDataManager.getInstance().saveIsBuy(true);
                if (callback != null) {
                    // The return is posted 200 ms later on the return view's queue. The runnable
                    // reads selectedPage when it runs, so it passes whatever value the field holds
                    // at that moment.
                    returnView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.goSectionPage(selectedPage);
                        }
                    }, 200);
                }
                refreshHasBuy();
            } else {
                selectedPage = null;
            }
        }
    }

    public void onEvent(DownloadResultEvent event) {
        // Ignores results for other books. This needs getClickReadDTO to be non-null, because
        // getId is called on it.
        if (!event.bookId.equals(ClickReadDataManager.getInstance().getClickReadDTO().getId())) {
            return;
        }
        // A failure sets state 21; success sets 20, shows the reported progress and starts
        // polling. Either way the button is unlocked afterwards.
        if (!event.success) {
            downloadButton.setText(getStringSafe(R.string.download_fail));
            ClickReadDataManager.getInstance().setResourceDownloadState(21);
        } else {
            ClickReadDataManager.getInstance().setResourceDownloadState(20);
            downloadButton.setText(getStringSafe(R.string.download_ing) + formatProgress(event.progress));
            startProgressTimer();
        }
        resetDownloadUi();
    }

    public void onEvent(StopDownloadEvent event) {
        // Routes stop requests from elsewhere through stopDownload, including its network check.
        stopDownload();
    }

    private void setDownloadingUi() {
        // Locks the button while the resource list is built and the task queued; resetDownloadUi
        // undoes this.
        downloadButton.setEnabled(false);
        downloadProgressWheel.setVisibility(View.VISIBLE);
    }

    private void resetDownloadUi() {
        downloadButton.setEnabled(true);
        downloadProgressWheel.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clears the remembered page on hide, so an OrderEvent arriving later does not return to
        // it.
        if (!isVisibleToUser) {
            selectedPage = null;
        }
    }

    public void onEvent(final DownloadStateEvent event) {
        // Drops events after detach or for other books. View and state changes are posted with
        // runOnUiThread, so this handler can be called from any thread.
        if (getActivity() == null || !event.bookId.equals(ClickReadDataManager.getInstance().getClickReadDTO().getId())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.state == DownloadStateEvent.STATE_DOWNLOAD_SUCCESS) {
                    // Sets state 17 and clears the pending update length, so a later refresh in
                    // state 20 does not start another download.
                    ClickReadDataManager.getInstance().setResourceDownloadState(17);
                    ClickReadDataManager.getInstance().getOfflineExtra().setUpdateResourceLength(0l);
                    downloadButton.setText(getStringSafe(R.string.delete_offline_resource) + formatFileSize(ClickReadDataManager.getInstance().getClickReadDTO().getLength()));
                } else if (event.state == DownloadStateEvent.STATE_NO_SPACE) {
                    ClickReadDataManager.getInstance().setResourceDownloadState(21);
                    downloadButton.setText(getStringSafe(R.string.no_enough_space));
                } else if (event.state == DownloadStateEvent.STATE_NETWORK_ERROR) {
                    ClickReadDataManager.getInstance().setResourceDownloadState(21);
                    downloadButton.setText(getStringSafe(R.string.download_fail));
                    CustomToast.showToast(getStringSafe(R.string.network_is_not_vaild));
                } else {
                    ClickReadDataManager.getInstance().setResourceDownloadState(21);
                    downloadButton.setText(getStringSafe(R.string.download_fail));
                }
                // Every outcome leaves state 20, so polling ends and the button is unlocked.
                stopProgressTimer();
                resetDownloadUi();
            }
        });
    }

    private void deleteOfflineResource() {
        final LoadingDialog mLoading = new LoadingDialog(getActivity());
        mLoading.render(getStringSafe(R.string.delete_ing));
        mLoading.show();
        // Shows a loading dialog, then removes the record and the files on a new thread; the
        // result comes back on the main thread.
        Observable.just(ClickReadDataManager.getInstance().getResourceDownloadPath()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // Files are only removed from disk when the stored download record reports 1
                if (downloadStore.deleteDownload(ClickReadDataManager.getInstance().getClickReadDTO().getId(), String.valueOf(UserManager.getInstance().getUserId())) == 1) {
                    try {
                        File file = new File(s);
                        // forceDelete removes a directory together with its contents. Any
                        // exception is turned into false rather than reaching onError.
                        FileUtils.forceDelete(file);
                    } catch (Exception e) {
                        return false;
                    }
                }
                // A record result other than 1 skips the file removal and still counts as success.
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Reached only for exceptions outside the try, such as one thrown by
                // deleteDownload.
                mLoading.dismiss();
                CustomToast.showToast(getStringSafe(R.string.delete_fail));
            }

            @Override
            public void onNext(Boolean aBoolean) {
                mLoading.dismiss();
                if (aBoolean) {
                    CustomToast.showToast(getStringSafe(R.string.delete_success));
                    // Sets state 19 and resets the update length and the success flag, so the
                    // label offers a fresh download with the book size.
                    ClickReadDataManager.getInstance().setResourceDownloadState(19);
                    ClickReadDataManager.getInstance().getOfflineExtra().setUpdateResourceLength(0l);
                    ClickReadDataManager.getInstance().getOfflineExtra().setIsDownloadSuccess(0);
                    downloadButton.setText(getStringSafe(R.string.download_offline_resource) + formatFileSize(ClickReadDataManager.getInstance().getClickReadDTO().getLength()));
                } else {
                    CustomToast.showToast(getStringSafe(R.string.delete_fail));
                }
            }
        });
    }

    public void release() {
        // Stops the timer before unregistering; after this call the fragment receives no order or
        // download events.
        stopProgressTimer();
        EventBus.unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in release, which onDestroy runs.
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Implemented by the host: onClickReturn for the return icon, goSectionPage for tab picks and
     * for the return after a purchase.
     */
    public interface OperationCallback {
        void onClickReturn();

        void goSectionPage(ClickReadPage clickReadPage);
    }

    /**
     * Returns null when no book is loaded; used as the label of the download tracking event.
     */
    private String getBookName() {
        ClickReadDTO clickReadDTO = ClickReadDataManager.getInstance().getClickReadDTO();
        return clickReadDTO != null ? clickReadDTO.getBookName() : null;
    }
}
