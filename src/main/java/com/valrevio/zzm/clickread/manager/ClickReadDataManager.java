package com.valrevio.zzm.clickread.manager;

import android.content.Context;

import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.ormlite.ClickReadBookDownload;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.OrderNavigationUtil;
import com.valrevio.zzm.clickread.model.DownloadResource;
import com.valrevio.zzm.clickread.store.ClickReadStore;
import com.yt.ytdeep.client.dto.ClickReadCatalogDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.ClickReadTrackinfo;
import com.yt.ytdeep.client.dto.UserOrderDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The click-read book that is open, shared by the reader, its catalog, the player service and the
 * buy views: the book (ClickReadDTO), its pages in reading order, how many leading pages can be read
 * before buying, whether the user bought it, and the state of its offline package.
 * <p>
 * Download states: 17 downloaded, 18 downloaded but the package changed since (an update is
 * waiting), 19 not downloaded, 20 downloading, 21 stopped part way or failed.
 */
public class ClickReadDataManager {

    private static final String TAG = "ClickReadDataManager";

    /**
     * Id given to the page that stands for "buy to read on": the first page after the free ones,
     * shown with the buy tips while the book is not bought.
     */
    public static final Long BUY_PAGE_ID = -1L;
    /**
     * Id the catalog sees on a page that can only be opened after buying; it is the buy page.
     */
    public static final Long PURCHASE_PAGE_ID = BUY_PAGE_ID;

    public static final int STATE_DOWNLOADED = 17;
    public static final int STATE_UPDATE = 18;
    public static final int STATE_NOT_DOWNLOADED = 19;
    public static final int STATE_DOWNLOADING = 20;
    public static final int STATE_PAUSED = 21;

    private static ClickReadDataManager instance;

    private final ClickReadStore repository = new ClickReadStore();

    private ClickReadDTO clickReadDTO;
    private List<ClickReadPage> pages = new ArrayList<ClickReadPage>();
    private int freeEndPageIndex;
    private boolean isBuy;
    private String srcChannel;
    private boolean hasShowCellularPlayTips;
    private int downloadState = STATE_NOT_DOWNLOADED;
    private ClickReadBookDownload offlineExtra;
    private List<DownloadResource> imgResources = new ArrayList<DownloadResource>();
    private List<DownloadResource> audioResources = new ArrayList<DownloadResource>();

    /**
     * Told on the main thread when dealResource has prepared the book.
     */
    public interface DealCallback {
        void onSuccess();

        void onError();
    }

    private ClickReadDataManager() {
    }

    public static synchronized ClickReadDataManager getInstance() {
        if (instance == null) {
            instance = new ClickReadDataManager();
        }
        return instance;
    }

    /**
     * The book the reader opened; the pages and states stay those of the previous book until
     * dealResource has run.
     */
    public void setResource(ClickReadDTO clickReadDTO) {
        this.clickReadDTO = clickReadDTO;
    }

    public ClickReadDTO getClickReadDTO() {
        return clickReadDTO;
    }

    /**
     * Puts the book's pages in reading order (chapter by chapter, section by section), works out
     * the free pages, and reads back what the device keeps for it (bought, offline package). The
     * work runs off the main thread; the callback comes on it.
     */
    public void dealResource(final DealCallback callback) {
        final ClickReadDTO dto = clickReadDTO;
        final Long userId = UserManager.getInstance().getUserId();
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                prepare(dto, userId);
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "click-read book not prepared", error);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    private synchronized void prepare(ClickReadDTO dto, Long userId) {
        List<ClickReadPage> ordered = new ArrayList<ClickReadPage>();
        List<Boolean> trial = new ArrayList<Boolean>();
        if (dto != null && dto.getChapters() != null) {
            for (ClickReadCatalogDTO chapter : dto.getChapters()) {
                boolean chapterTrial = isTrial(chapter.getAuthType());
                addPages(chapter.getPages(), chapterTrial, ordered, trial);
                if (chapter.getSections() != null) {
                    for (ClickReadCatalogDTO section : chapter.getSections()) {
                        addPages(section.getPages(), chapterTrial || isTrial(section.getAuthType()), ordered, trial);
                    }
                }
            }
        }
        // Only a book that must be bought has free pages: the run of trial pages it starts with.
        int freeEnd = 0;
        if (dto != null && ClickReadDTO.CLICKREAD_AUTHTYPE_NEED_BUY.equals(dto.getAuthType())) {
            while (freeEnd < trial.size() && trial.get(freeEnd)) {
                freeEnd++;
            }
        }
        pages = ordered;
        freeEndPageIndex = freeEnd;
        isBuy = dto != null && repository.getIsBuy(dto.getId(), userId);
        hasShowCellularPlayTips = false;
        imgResources = new ArrayList<DownloadResource>();
        audioResources = new ArrayList<DownloadResource>();
        readDownloadState(dto, userId);
    }

    private static void addPages(List<ClickReadPage> from, boolean trialPages, List<ClickReadPage> to, List<Boolean> trial) {
        if (from == null) {
            return;
        }
        for (ClickReadPage page : from) {
            to.add(page);
            trial.add(trialPages || isTrial(page.getAuthType()));
        }
    }

    private static boolean isTrial(Integer authType) {
        return ClickReadCatalogDTO.CRCODE_AUTH_CODE_BOOK_SHIDUCRCODE.equals(authType);
    }

    /**
     * The state of the book's offline package for the user, from its download record: downloaded
     * by this user (17, or 18 when the package has changed size since), begun (21), or none (19).
     */
    private void readDownloadState(ClickReadDTO dto, Long userId) {
        ClickReadBookDownload record = dto == null ? null : repository.queryDownload(dto.getId());
        if (record == null) {
            record = new ClickReadBookDownload();
            if (dto != null) {
                record.setId(dto.getId());
            }
            record.setDownloadProgress(0f);
            record.setUpdateResourceLength(0L);
            record.setIsDownloadSuccess(0);
            offlineExtra = record;
            downloadState = STATE_NOT_DOWNLOADED;
            return;
        }
        if (record.getDownloadProgress() == null) {
            record.setDownloadProgress(0f);
        }
        if (record.getUpdateResourceLength() == null) {
            record.setUpdateResourceLength(0L);
        }
        boolean mine = record.getUserIds() != null && record.getUserIds().contains(String.valueOf(userId));
        if (record.getIsDownloadSuccess() != null && record.getIsDownloadSuccess() == 1 && mine) {
            Long length = dto.getLength();
            if (length != null && record.getResourceLength() != null && !length.equals(record.getResourceLength())) {
                record.setUpdateResourceLength(length);
                downloadState = STATE_UPDATE;
            } else {
                downloadState = STATE_DOWNLOADED;
            }
        } else if (record.getDownloadProgress() > 0f && (record.getIsDownloadSuccess() == null || record.getIsDownloadSuccess() != 1)) {
            downloadState = STATE_PAUSED;
        } else {
            downloadState = STATE_NOT_DOWNLOADED;
        }
        offlineExtra = record;
    }

    public List<ClickReadPage> getPages() {
        return pages;
    }

    /**
     * How many pages, from the first, can be read without buying; 0 when all can (a free book) or
     * none can.
     */
    public int getFreeEndPageIndex() {
        return freeEndPageIndex;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setIsBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    /**
     * Keeps the purchase for this user and book, so the next opening starts from it.
     */
    public void saveIsBuy(boolean isBuy) {
        if (clickReadDTO != null) {
            repository.saveIsBuy(clickReadDTO.getId(), UserManager.getInstance().getUserId(), isBuy);
        }
    }

    /**
     * Where the reader was opened from; handed to the order screen.
     */
    public void setSrcChannel(String srcChannel) {
        this.srcChannel = srcChannel;
    }

    public String getSrcChannel() {
        return srcChannel;
    }

    /**
     * The folder of the book's offline package.
     */
    public String getResourceDownloadPath() {
        return AudioPathUtil.getClickReadDir() + File.separator + bookKey();
    }

    /**
     * The file of the offline package at the path (which starts with a separator), e.g.
     * "/12345" for the resource 12345.
     */
    public File getResourceDownloadFile(String relativePath) {
        return new File(getResourceDownloadPath() + relativePath);
    }

    /**
     * The folder of the pages and sounds fetched while reading.
     */
    public String getResourceCachePath() {
        return AudioPathUtil.getClickReadCacheDir() + File.separator + bookKey();
    }

    private String bookKey() {
        return clickReadDTO == null || clickReadDTO.getId() == null ? "0" : String.valueOf(clickReadDTO.getId());
    }

    public boolean hasShowCellularPlayTips() {
        return hasShowCellularPlayTips;
    }

    public void setHasShowCellularPlayTips(boolean hasShowCellularPlayTips) {
        this.hasShowCellularPlayTips = hasShowCellularPlayTips;
    }

    /**
     * Opens the order screen for buying the book; does nothing while no book is loaded.
     */
    public void goOrderDetail(Context context) {
        if (clickReadDTO == null || context == null) {
            return;
        }
        OrderNavigationUtil.toOrderDetailActivity(context, clickReadDTO.getId(),
                UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD, srcChannel);
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setResourceDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * The download record of the book as read when it was opened (never null once dealResource
     * ran); the catalog changes it as the download goes on.
     */
    public ClickReadBookDownload getOfflineExtra() {
        if (offlineExtra == null) {
            offlineExtra = new ClickReadBookDownload();
            offlineExtra.setDownloadProgress(0f);
            offlineExtra.setUpdateResourceLength(0L);
            offlineExtra.setIsDownloadSuccess(0);
        }
        return offlineExtra;
    }

    /**
     * Records that the user downloads the book's package: the record keeps the package's size, so
     * a later change of the package shows as an update.
     */
    public void addDownload() {
        if (clickReadDTO == null) {
            return;
        }
        ClickReadBookDownload record = repository.queryDownload(clickReadDTO.getId());
        if (record == null) {
            record = new ClickReadBookDownload();
            record.setId(clickReadDTO.getId());
            record.setDownloadProgress(0f);
            record.setIsDownloadSuccess(0);
        }
        record.setBookId(clickReadDTO.getId());
        record.setResourceLength(clickReadDTO.getLength());
        record.setUpdateResourceLength(0L);
        repository.saveDownload(record);
        ClickReadBookDownload extra = getOfflineExtra();
        extra.setId(record.getId());
        extra.setBookId(record.getBookId());
        extra.setResourceLength(record.getResourceLength());
    }

    /**
     * Lists the files of the offline package: every page's picture and every sound its tracks
     * play, each once, kept under the package folder by resource id. Files without an address
     * are left out.
     */
    public synchronized void parseDownloadResource() {
        List<DownloadResource> images = new ArrayList<DownloadResource>();
        List<DownloadResource> sounds = new ArrayList<DownloadResource>();
        Set<Long> seen = new LinkedHashSet<Long>();
        String folder = getResourceDownloadPath();
        for (ClickReadPage page : pages) {
            if (page.getImgResId() != null && page.getImgUrl() != null && seen.add(page.getImgResId())) {
                images.add(new DownloadResource(page.getImgUrl(), folder + File.separator + page.getImgResId()));
            }
            if (page.getTracks() == null) {
                continue;
            }
            for (ClickReadTrackinfo track : page.getTracks()) {
                if (track.getResId() != null && track.getUrl() != null && seen.add(track.getResId())) {
                    sounds.add(new DownloadResource(track.getUrl(), folder + File.separator + track.getResId()));
                }
            }
        }
        imgResources = images;
        audioResources = sounds;
    }

    public synchronized List<DownloadResource> getImgResources() {
        return imgResources;
    }

    public synchronized List<DownloadResource> getAudioResource() {
        return audioResources;
    }

    /**
     * Where the reading position and the download records are kept.
     */
    public ClickReadStore getRepository() {
        return repository;
    }
}
