/*
 * Drives the book catalog and one download button for the current book's offline resources, which
 * ClickReadManager holds. The button's label and click action are picked from the manager's
 * numeric download state. Clicks open dialogs that start, resume, pause, cancel, update or delete
 * the download. startDownload gathers resources on an IO thread and hands them to DownloadManager,
 * and a one-second Timer then polls progress and posts it to a Handler. Results arrive as events
 * handled by the onEvent methods, which are registered in onCreate and unregistered in onDestroy.
 * currentPage keeps the last selected page so that a completed purchase can replay its selection.
 */
package com.valrevio.clickread.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.application.MrApplication;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.clickread.R;
import com.valrevio.clickread.db.OfflineStore;
import com.valrevio.clickread.download.DownloadManager;
import com.valrevio.clickread.download.DownloadTask;
import com.valrevio.clickread.event.DownloadEvent;
import com.valrevio.clickread.event.DownloadRetryEvent;
import com.valrevio.clickread.event.ResourceEvent;
import com.valrevio.clickread.manager.ClickReadManager;
import com.valrevio.clickread.model.ClickReadResource;
import com.valrevio.clickread.widget.ClickReadCatalogView;
import com.valrevio.common.base.BaseFragment;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.dialog.ListDialog;
import com.valrevio.kdtk.dialog.LoadingDialog;
import com.valrevio.kdtk.dialog.OnItemClickListener;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.mediator.ResUtil;
import com.valrevio.mediator.SessionManager;
import com.valrevio.mediator.event.OrderEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

import rx.functions.Func1;
import rx.Subscriber;

/**
 * Implements the catalog view's PageSelectedCallback, installed in initViews, so page taps reach
 * onPageSelected and are forwarded to the host's PageSelectListener.
 */
public class ClickReadCatalogFragment extends BaseFragment implements ClickReadCatalogView.PageSelectedCallback {
    private ClickReadCatalogView catalogView;
    private Button downloadButton;
    private ProgressWheel progressWheel;
    /**
     * Created in initViews and used only by deleteOfflineResource, which removes the book's
     * offline record before it deletes any files.
     */
    private OfflineStore offlineStore;
    /**
     * Read from the activity intent's "bookId" extra, with 0 when the extra is missing, and used
     * only for event tracking.
     */
    private Long bookId;
    private ListDialog dialog;
    private PageSelectListener callback;
    /**
     * Set by onPageSelected and cleared when a purchase or delete dialog is cancelled, when an
     * order fails, or when the fragment becomes invisible. A successful order replays whatever
     * page is held here when the delayed runnable runs.
     */
    private ClickReadPage currentPage;
    /**
     * Both timer fields are null while no polling is running, and stopProgressTimer resets both
     * together.
     */
    private Timer progressTimer;
    private TimerTask progressTimerTask;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and progress ticks from the Timer thread are handled there.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj == null) {
                return;
            }
            // Applies a tick only while the state is still 20, so a tick queued just before a
            // pause or failure cannot overwrite the label those paths set.
            if (ClickReadManager.getInstance().getDownloadState() == 20) {
                // The Timer task stores task.getProgress() as a Float, so a value of 0.456 gives
                // the download label followed by "（45%）".
                downloadButton.setText(ResUtil.getString(R.string.download_ing) +
                        formatPercent((Float) msg.obj));
            }
        }
    };

    public void setCallback(PageSelectListener callback) {
        this.callback = callback;
    }

    public void startProgressTimer() {
        // Stopping first keeps repeated calls from leaving several timers posting ticks at once.
        stopProgressTimer();
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // Runs on the Timer's own thread, looks up the task by the current book id, and
                // sends no message while no task exists.
                DownloadTask task = DownloadManager.getInstance().getTask(ClickReadManager.getInstance().getClickRead().getId());

                if (task != null) {
                    message.obj = task.getProgress();
                    progressHandler.sendMessage(message);
                }
            }
        };
        // A daemon timer, whose first tick comes one second after scheduling and then once per
        // second.
        progressTimer = new Timer(true);
        progressTimer.schedule(progressTimerTask, 1000, 1000);
    }

    public void stopProgressTimer() {
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Sets the button label from the download state and returns early when no book is loaded,
     * because every branch reads that book. States other than 17 to 21 leave the label unchanged.
     */
    public void refreshButtonState() {
        if (ClickReadManager.getInstance().getClickRead() == null) {
            return;
        }
        switch (ClickReadManager.getInstance().getDownloadState()) {
            case 17:
                downloadButton.setText(ResUtil.getString(R.string.delete_offline_resource) +
                        formatFileSize(ClickReadManager.getInstance().getClickRead().getLength()));
                break;
            case 18:
                // The downloaded size is appended only when it is positive; otherwise the bare
                // update label is shown.
                if (ClickReadManager.getInstance().getDownloadInfo().getDownloadedSize() > 0) {
                    downloadButton.setText(ResUtil.getString(R.string.update_) +
                            formatFileSize(ClickReadManager.getInstance().getDownloadInfo().getDownloadedSize()));
                } else {
                    downloadButton.setText(ResUtil.getString(R.string.update_));
                }
                break;
            case 19:
                downloadButton.setText(ResUtil.getString(R.string.download_offline_resource) +
                        formatFileSize(ClickReadManager.getInstance().getClickRead().getLength()));
                break;
            // When a downloaded size is recorded, this restarts the download and then zeroes the
            // size, so the next refresh in state 20 only restarts polling. The label set at the
            // end of this case replaces the blank label that startDownload sets.
            case 20:
                if (ClickReadManager.getInstance().getDownloadInfo().getDownloadedSize() >  0) {
                    startDownload();
                    ClickReadManager.getInstance().getDownloadInfo().setDownloadedSize(0L);
                } else {
                    startProgressTimer();
                }
                downloadButton.setText(ResUtil.getString(R.string.download_ing) +
                        formatPercent(ClickReadManager.getInstance().getDownloadInfo().getProgress()));
                break;
            case 21:
                downloadButton.setText(ResUtil.getString(R.string.has_pause) +
                        formatPercent(ClickReadManager.getInstance().getDownloadInfo().getProgress()));
                break;
            default:
                break;
        }
    }

    /**
     * Truncates rather than rounds, so 0.999 shows "（99%）". The full-width brackets match those
     * used by formatFileSize.
     */
    private String formatPercent(float progress) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("（")
                .append((int)(progress * 100))
                .append("%）");
        return stringBuffer.toString();
    }

    /**
     * Returns an empty string for a null or non-positive size, so the label then shows no size.
     * Otherwise it wraps the platform's readable size for the activity's locale in brackets.
     */
    private String formatFileSize(Long size) {
        StringBuffer stringBuffer = new StringBuffer();
        if (size != null && size > 0) {
            stringBuffer.append("（")
                    .append(android.text.format.Formatter.formatFileSize(getActivity(), size))
                    .append("）");
        }
        return stringBuffer.toString();
    }

    public void refreshCatalog() {
        catalogView.refresh();
    }

    public void clearCatalog() {
        catalogView.loadCatalog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bookId = getActivity().getIntent().getLongExtra("bookId", 0);
    }

    /**
     * Shows a three-item action list for states 20, 21 and 18 and nothing for any other state. The
     * last item, cancel, falls to the default branch and runs no action.
     */
    private void showDownloadOptions(int downloadState) {
        if (getActivity() == null) {
            return ;
        }
        if (downloadState == 20) {
            dialog = new ListDialog(getActivity());

            // Item positions follow this array: 0 pauses, 1 cancels, and 2 does nothing.
            int []array = new int[]{R.string.pause_download, R.string.cancel_download, R.string.cancel};
            dialog.setItems(array);
            dialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            pauseDownload();
                            break;
                        case 1:
                            cancelDownload();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        } else if (downloadState == 21) {
            dialog = new ListDialog(getActivity());

            int []array = new int[]{R.string.continue_download, R.string.cancel_download, R.string.cancel};
            dialog.setItems(array);
            dialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            // Resuming goes through checkAndStartDownload, so the purchase and
                            // mobile-network checks run again.
                            checkAndStartDownload();
                            break;
                        case 1:
                            cancelDownload();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        } else if (downloadState == 18) {
            dialog = new ListDialog(getActivity());

            // Uses strings rather than resource ids because the delete item carries the book's
            // size.
            ArrayList<String> options = new ArrayList<>();
            options.add(ResUtil.getString(R.string.update_now));
            options.add(ResUtil.getString(R.string.delete_offline_resource) +
                    formatFileSize(ClickReadManager.getInstance().getClickRead().getLength()));
            options.add(ResUtil.getString(R.string.cancel));

            dialog.setItems(options);
            dialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            // An update also passes through checkAndStartDownload. startDownload
                            // passes true as the update flag when the state is 18 at the moment
                            // resources are delivered.
                            checkAndStartDownload();
                            break;
                        case 1:
                            deleteOfflineResource();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Refuses to start without a connection. Otherwise it tracks the click, resets the download
     * through the manager, disables the button, shows the spinner and stops polling. Polling
     * restarts only once a successful DownloadEvent arrives.
     */
    public void startDownload() {
        if (NetworkType.isNetworkNoConnection()) {
            CustomToast.showToast(ResUtil.getString(R.string.network_is_not_vaild));
            return;
        }

        EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREAD_DOWNLOAD,
                bookId, getCurrentBookName());

        ClickReadManager.getInstance().initDownload();
        showDownloadingState();
        downloadButton.setText("");
        // Stops any old timer so that no progress ticks overwrite the blank label while resources
        // are prepared.
        stopProgressTimer();

        final List<ClickReadResource> resources = new ArrayList<ClickReadResource>();
        // the list is emitted as one item, not element by element
        rx.Observable.<List<ClickReadResource>>just(resources).map(new Func1<List<ClickReadResource>, List<ClickReadResource>>() {
            @Override
            public List<ClickReadResource> call(List<ClickReadResource> resources) {
                // prepareResources must run before the two getters read the page and other
                // resource lists. The result is page resources first, then the others, in one
                // list.
                ClickReadManager.getInstance().prepareResources();
                resources.addAll(ClickReadManager.getInstance().getPageResources());
                resources.addAll(ClickReadManager.getInstance().getOtherResources());
                return resources;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Subscriber<List<ClickReadResource>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the state becomes 21, so the next click offers continue or
                        // cancel, and the button is enabled again.
                        downloadButton.setText(ResUtil.getString(R.string.download_fail));
                        ClickReadManager.getInstance().setDownloadState(21);
                        hideDownloadingState();
                    }

                    @Override
                    public void onNext(List<ClickReadResource> clickReadResources) {
                        // The button stays disabled after this call until a DownloadEvent or
                        // ResourceEvent calls hideDownloadingState.
                        DownloadManager.getInstance().download(
                                ClickReadManager.getInstance().getClickRead().getId(),
                                SessionManager.getInstance().getUserId(),
                                ClickReadManager.getInstance().getDownloadState() == 18,
                                clickReadResources);
                    }
                });
    }

    /**
     * Like startDownload, this does nothing without a connection. DownloadRetryEvent also routes
     * here.
     */
    public void pauseDownload() {
        if (NetworkType.isNetworkNoConnection()) {
            CustomToast.showToast(ResUtil.getString(R.string.network_is_not_vaild));
            return;
        }

        DownloadManager.getInstance().stopTask(ClickReadManager.getInstance().getClickRead().getId());
        // The state changes before the label is set, so a handler tick already queued sees a state
        // other than 20 and leaves the paused label in place.
        ClickReadManager.getInstance().setDownloadState(21);
        stopProgressTimer();
        downloadButton.setText(ResUtil.getString(R.string.has_pause) +
                formatPercent(DownloadManager.getInstance().getTask(ClickReadManager.getInstance().getClickRead().getId()).getProgress()));
    }

    /**
     * Stops the task first so no more data is written, then removes the record and files. On
     * success deleteOfflineResource sets state 19.
     */
    public void cancelDownload() {
        DownloadManager.getInstance().stopTask(ClickReadManager.getInstance().getClickRead().getId());
        deleteOfflineResource();
    }

    /**
     * A book whose auth type needs purchase and is not yet bought gets the purchase dialog
     * instead. When determineNetworkType returns 2, a tip toast is shown and no download starts.
     */
    public void checkAndStartDownload() {
        if (ClickReadManager.getInstance().getClickRead().getAuthType() != ClickReadDTO.CLICKREAD_AUTHTYPE_NEED_NO
                && !ClickReadManager.getInstance().isPurchased()) {
            showDownloadPurchaseDialog();
        } else {
            if (NetworkType.determineNetworkType(getActivity())
                    == 2) {
                CustomToast.showToast(ResUtil.getString(R.string.mobile_net_operation_tips));
                return;
            } else {
                startDownload();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_click_read_catalog;
    }

    /**
     * Stores the page and forwards it before any purchase check, so the host sees the page even
     * when the purchase dialog then opens. The page must not be null because its id is read.
     */
    @Override
    public void onPageSelected(ClickReadPage page) {
        currentPage = page;
        if (callback != null) {
            callback.onCatalogPageSelected(page);
        }
        if (page.getId().equals(ClickReadManager.PREVIEW_PAGE_ID)
                && !ClickReadManager.getInstance().isPurchased()) {
            showPurchaseDialog();
        }
    }

    public void updateCatalog(ClickReadPage clickReadPage) {
        catalogView.highlightPage(clickReadPage);
    }

    /**
     * Returns without a dialog when isNetworkAvailable is false. A purchase is reported back
     * through onEvent(OrderEvent), and a cancel clears currentPage so that no later order replays
     * it.
     */
    private void showPurchaseDialog() {
        if (!isNetworkAvailable()) {
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ClickReadManager.getInstance().purchase(getActivity());
            }
        });
        confirmDialog.setButtons(ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.purchase));
        confirmDialog.setMessage(ResUtil.getString(R.string.tip_view_clickread_after_pay));
        confirmDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                currentPage = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * Works like showPurchaseDialog but with the download tip, and is reached from
     * checkAndStartDownload.
     */
    private void showDownloadPurchaseDialog() {
        if (!isNetworkAvailable()) {
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        confirmDialog.setButtons(ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.purchase));
        confirmDialog.setMessage(ResUtil.getString(R.string.tip_download_after_pay));
        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                ClickReadManager.getInstance().purchase(getActivity());
            }
        });
        confirmDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                currentPage = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * Reached from a button click in state 17. Confirming deletes the resources with no network
     * check.
     */
    private void showDeleteConfirm() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), true);
        confirmDialog.setButtons(ResUtil.getString(R.string.cancel), ResUtil.getString(R.string.delete));
        confirmDialog.setMessage(ResUtil.getString(R.string.tip_delete_offline_resource));
        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteOfflineResource();
            }
        });
        confirmDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                currentPage = null;
            }
        });
        confirmDialog.show();
    }

    /**
     * Only orders of the click-read purchase type are handled. Status 1 marks the book purchased
     * and changed, refreshes the catalog, and replays currentPage after 200 ms on the main thread.
     * Any other status clears currentPage.
     */
    public void onEvent(OrderEvent event) {
        if (event.getOrderType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD.intValue()) {
            if (event.getStatus() == 1) {
                ClickReadManager.getInstance().setPurchased(true);
                ClickReadManager.getInstance().setPurchaseChanged(true);
                if (callback != null) {
                    MrApplication.getInstance().mainThreadHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // currentPage is read when the runnable runs, 200 ms later, so it can
                            // be cleared in between and the callback then receives null.
                            callback.onCatalogPageSelected(currentPage);
                        }
                    }, 200);
                }
                refreshCatalog();
            } else {
                currentPage = null;
            }
        }
    }

    /**
     * Ignores events for other books. Success sets state 20, shows the event's progress and starts
     * polling. Failure sets state 21. Both outcomes re-enable the button.
     */
    public void onEvent(DownloadEvent event) {
        if (event.bookId.equals(ClickReadManager.getInstance().getClickRead().getId())) {
            if (!event.success) {
                // 其它失败情况
                downloadButton.setText(ResUtil.getString(R.string.download_fail));
                ClickReadManager.getInstance().setDownloadState(21);
            } else {
                ClickReadManager.getInstance().setDownloadState(20);
                downloadButton.setText(ResUtil.getString(R.string.download_ing) +
                        formatPercent(event.progress));
                startProgressTimer();
            }
            hideDownloadingState();
        }
    }

    /**
     * The event's content is not read. Pausing stops the task and sets state 21, unless there is
     * no connection.
     */
    public void onEvent(DownloadRetryEvent event) {
        pauseDownload();
    }

    /**
     * Disabling the button keeps further clicks from starting a second preparation while resources
     * are gathered.
     */
    private void showDownloadingState() {
        downloadButton.setEnabled(false);
        progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideDownloadingState() {
        downloadButton.setEnabled(true);
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            currentPage = null;
        }
    }

    public interface PageSelectListener {
        public void onCatalogPageSelected(ClickReadPage page);
    }

    /**
     * Both guards run on the posting thread, and the view work is pushed to the UI thread. Every
     * branch stops polling and re-enables the button.
     */
    public void onEvent(final ResourceEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (!event.bookId.equals(ClickReadManager.getInstance().getClickRead().getId())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A deleted event sets state 17, resets the downloaded size, and shows the delete
                // label with the book's total length.
                if (event.type == ResourceEvent.TYPE_DELETED) {
                    ClickReadManager.getInstance().setDownloadState(17);
                    ClickReadManager.getInstance().getDownloadInfo().setDownloadedSize(0L);
                    downloadButton.setText(ResUtil.getString(R.string.delete_offline_resource) +
                            formatFileSize(ClickReadManager.getInstance().getClickRead().getLength()));
                } else if (event.type == ResourceEvent.TYPE_NO_SPACE) {
                    ClickReadManager.getInstance().setDownloadState(21);
                    downloadButton.setText(ResUtil.getString(R.string.no_enough_space));
                } else if (event.type == ResourceEvent.TYPE_NETWORK_ERROR) {
                    ClickReadManager.getInstance().setDownloadState(21);
                    downloadButton.setText(ResUtil.getString(R.string.download_fail));
                    CustomToast.showToast(ResUtil.getString(R.string.network_is_not_vaild));
                } else {
                    ClickReadManager.getInstance().setDownloadState(21);
                    downloadButton.setText(ResUtil.getString(R.string.download_fail));
                }
                stopProgressTimer();
                hideDownloadingState();
            }
        });
    }

    /**
     * Shows a loading dialog, then deletes the offline record for this book and user on a new
     * thread. Files are removed only when exactly one record row is deleted. With zero rows it
     * reports success without touching files.
     */
    private void deleteOfflineResource() {

        final LoadingDialog mLoading = new LoadingDialog(getActivity());
        mLoading.setMessage(ResUtil.getString(R.string.delete_ing));
        mLoading.show();

        // getResourceDir is evaluated on the calling thread when just() runs, before the work
        // moves to the new thread.
        rx.Observable.just(ClickReadManager.getInstance().getResourceDir()).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                boolean deleteSuccess = true;
                if (offlineStore.deleteRecord(ClickReadManager.getInstance().getClickRead().getId(), String.valueOf(SessionManager.getInstance().getUserId())) == 1) {
                    try {
                        // A failure inside forceDelete turns into a false result, not onError, so
                        // the user sees the delete-failed toast while the record is already gone.
                        FileUtils.forceDelete(new File(s));
                    } catch (Exception e) {
                        deleteSuccess = false;
                    }
                }
                return deleteSuccess;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoading.dismiss();
                        CustomToast.showToast(ResUtil.getString(R.string.delete_fail));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        mLoading.dismiss();
                        if (aBoolean) {
                            CustomToast.showToast(ResUtil.getString(R.string.delete_success));
                            // On success the state becomes 19 and the size and version are zeroed,
                            // so the button offers a fresh download with the full length.
                            ClickReadManager.getInstance().setDownloadState(19);
                            ClickReadManager.getInstance().getDownloadInfo().setDownloadedSize(0L);
                            ClickReadManager.getInstance().getDownloadInfo().setVersion(0);
                            downloadButton.setText(ResUtil.getString(R.string.download_offline_resource) +
                                    formatFileSize(ClickReadManager.getInstance().getClickRead().getLength()));
                        } else {
                            CustomToast.showToast(ResUtil.getString(R.string.delete_fail));
                        }
                    }
                });
    }

    /**
     * Stops polling as well as unregistering, so no ticks post to a handler whose views are gone.
     * It is public so the host can call it before onDestroy does.
     */
    public void unregisterEvents(){
        stopProgressTimer();
        ActivityUtil.unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment so that its onEvent methods receive events. onDestroy undoes
        // this through unregisterEvents.
        ActivityUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
    }

    @Override
    protected void initViews() {
        // Binds the views and sets the click routing: state 19 starts a checked download, 17 asks
        // to delete, and any other state goes to showDownloadOptions, which shows nothing outside
        // 18, 20 and 21.
        catalogView = (ClickReadCatalogView) rootView.findViewById(R.id.catalog_view);
        catalogView.setOperationCallback(this);
        downloadButton = (Button) rootView.findViewById(R.id.btn_cache_whole_book);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.download_loading_progress);
        offlineStore = new OfflineStore();

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickReadManager.getInstance().getDownloadState() == 19) {
                    checkAndStartDownload();
                } else if (ClickReadManager.getInstance().getDownloadState() == 17) {
                    showDeleteConfirm();
                } else {
                    showDownloadOptions(ClickReadManager.getInstance().getDownloadState());
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Returns null when no book is loaded, and that null is passed on to the tracker.
     */
    private String getCurrentBookName() {
        ClickReadDTO clickReadDTO = ClickReadManager.getInstance().getClickRead();
        if (clickReadDTO != null) {
            return clickReadDTO.getBookName();
        }
        return null;
    }
}
