package com.valrevio.zzm.lib.ar;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The check of the signed-in user's AR books, run when the home screen opens: the list of the
 * user's AR books is fetched from the server (BookService.queryMyArBooks) and kept here. While it
 * runs and when it has ended, the registered ARBookScannerListeners are told; a scanner that comes
 * later asks isVersionCheckFinished() instead.
 */
public class BookUpdateManager {

    private static final BookUpdateManager INSTANCE = new BookUpdateManager();

    private final List<ARBookScannerListener> scannerListeners = new CopyOnWriteArrayList<ARBookScannerListener>();
    private volatile boolean checking;
    private volatile boolean versionCheckFinished;
    private volatile List<BookDTO> arBooks = Collections.emptyList();
    private final Map<Long, ARBook> arBookRecords = new ConcurrentHashMap<Long, ARBook>();
    private final ARBookDownloader downloader = new ARBookDownloader();

    private BookUpdateManager() {
    }

    public static BookUpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the user's AR books. A visitor has none, so the check ends at once.
     */
    public synchronized void checkBookUpdate() {
        if (checking) {
            return;
        }
        versionCheckFinished = false;
        for (ARBookScannerListener listener : scannerListeners) {
            listener.onARBookScannerStarted();
        }
        if (UserManager.getInstance().isVisitorNew()) {
            finishCheck(new ArrayList<BookDTO>());
            return;
        }
        checking = true;
        BeanManager.<BookService>getBean(BookService.class).queryMyArBooks(new INetDataHandler<List<BookDTO>>() {
            @Override
            public void bizSuccess(List<BookDTO> books) {
                finishCheck(books != null ? books : new ArrayList<BookDTO>());
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                // The books known from the last check stay; the scanners go on with what they have.
                finishCheck(arBooks);
                return true;
            }
        });
    }

    private void finishCheck(List<BookDTO> books) {
        arBooks = Collections.unmodifiableList(new ArrayList<BookDTO>(books));
        checking = false;
        versionCheckFinished = true;
        for (ARBookScannerListener listener : scannerListeners) {
            listener.onARBookScannerStopped();
        }
    }

    public boolean isVersionCheckFinished() {
        return versionCheckFinished;
    }

    /**
     * The user's AR books as of the last check.
     */
    public List<BookDTO> getArBooks() {
        return arBooks;
    }

    public void registerARBookScannerListener(ARBookScannerListener listener) {
        if (listener != null && !scannerListeners.contains(listener)) {
            scannerListeners.add(listener);
        }
    }

    public void unregisterARBookScannerListener(ARBookScannerListener listener) {
        scannerListeners.remove(listener);
    }

    // ---- the AR content of a book on the device ----

    /**
     * The book's AR content as kept on the device, or null when none is kept.
     */
    public ARBook getARBook(Long bookId) {
        ARBook arBook = arBookRecords.get(bookId);
        if (arBook == null) {
            arBook = ARBook.readFromFile(bookId);
            if (arBook != null) {
                arBookRecords.put(bookId, arBook);
            }
        }
        return arBook;
    }

    public void saveARBook(ARBook arBook) {
        arBookRecords.put(arBook.getId(), arBook);
        arBook.saveToFile(BookUpdateManager.class);
    }

    public void registerDownloadListener(long bookId, ARBookDownloader.DownloadListener listener) {
        downloader.registerListener(bookId, listener);
    }

    public void unregisterDownloadListener(long bookId, ARBookDownloader.DownloadListener listener) {
        downloader.unregisterListener(bookId, listener);
    }

    /**
     * Fetches the files of the book's kept AR content that are not in yet.
     */
    public void startDownloadBookResource(Long bookId) {
        ARBook arBook = getARBook(bookId);
        if (arBook != null) {
            downloader.start(arBook);
        }
    }

    public void stopDownloadBookResource(Long bookId) {
        downloader.stop(bookId);
    }

    public int getDownloadState(long bookId) {
        return downloader.getState(bookId);
    }

    public int getDownloadIndex(long bookId) {
        return downloader.getIndex(bookId);
    }

    public int getDownloadCount(long bookId) {
        return downloader.getCount(bookId);
    }

    public int getCurDownloadResSize(long bookId) {
        return downloader.getCurSize(bookId);
    }

    public int getCurDownloadResTotal(long bookId) {
        return downloader.getCurTotal(bookId);
    }
}
