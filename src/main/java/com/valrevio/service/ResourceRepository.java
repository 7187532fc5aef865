package com.valrevio.service;

import android.util.Pair;

import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.book.BookConverter;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.sqlite.dao.CacheDAO;
import com.valrevio.kdtk.sqlite.dao.CacheDAOImpl;
import com.valrevio.kdtk.vo.DownloadVO;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;

import java.util.List;

/**
 * A book's catalogue (its detail with chapters, sections and resources) and what is made of it.
 * The detail comes from the server (BookService.queryBookDetail); each one fetched is kept in the
 * local cache (CacheDAO, under BookConverter.makeBookDetailCacheKey), which answers when asked for
 * the cached copy or when the server can't be reached.
 */
public class ResourceRepository {

    private static final String TAG = "ResourceRepository";

    private static final ResourceRepository INSTANCE = new ResourceRepository();

    private ResourceRepository() {
    }

    public static ResourceRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The book's detail. isCache: a copy kept on the device answers at once (the server is not
     * asked); otherwise the server is asked and the copy renewed. When the server fails, a kept
     * copy answers in its place.
     */
    public void getBookDetailById(final long bookId, boolean isCache, final BizCallback<UserBookDetailDTO> callback) {
        callback.onBizLoading();
        if (isCache) {
            UserBookDetailDTO cached = readCache(bookId);
            if (cached != null) {
                callback.onBizSuccess(cached);
                return;
            }
        }
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.queryBookDetail(bookId, null, false, new INetDataHandler<UserBookDetailDTO>() {
            @Override
            public void bizSuccess(UserBookDetailDTO detail) {
                if (detail == null) {
                    callback.onBizFailed("没有这本书");
                    return;
                }
                writeCache(bookId, detail);
                callback.onBizSuccess(detail);
            }

            @Override
            public boolean bizFail(RPCResult<UserBookDetailDTO> result, NetResponse<UserBookDetailDTO> response) {
                UserBookDetailDTO cached = readCache(bookId);
                if (cached != null) {
                    callback.onBizSuccess(cached);
                } else {
                    callback.onBizFailed(messageOf(result, response));
                }
                return true;
            }
        });
    }

    /**
     * The batch-download rows of the book (or of one of its chapters or sections, sectionId; null:
     * the whole book), from its detail (BookConverter.makeBatchDownloadVO).
     */
    public void makeBatchDownloadVO(Long bookId, final Long sectionId,
                                    final BizCallback<Pair<Integer, List<DownloadVO>>> callback) {
        if (bookId == null) {
            callback.onBizFailed("没有这本书");
            return;
        }
        getBookDetailById(bookId, false, new BizCallback<UserBookDetailDTO>() {
            @Override
            public void onBizLoading() {
                callback.onBizLoading();
            }

            @Override
            public void onBizSuccess(UserBookDetailDTO detail) {
                callback.onBizSuccess(BookConverter.makeBatchDownloadVO(detail, sectionId));
            }

            @Override
            public void onBizFailed(String errorMsg) {
                callback.onBizFailed(errorMsg);
            }
        });
    }

    private static CacheDAO cache() {
        return (CacheDAO) BeanManager.getBean(CacheDAOImpl.class);
    }

    private static UserBookDetailDTO readCache(long bookId) {
        try {
            Object stored = cache().getCache(BookConverter.makeBookDetailCacheKey(bookId));
            if (stored instanceof String) {
                UserBookDetailDTO detail = SerializableTool.deserialize((String) stored, UserBookDetailDTO.class);
                return detail != null && detail.getBookDTO() != null ? detail : null;
            }
        } catch (RuntimeException e) {
            Logger.w(TAG, "cached detail of book " + bookId + " not read: " + e);
        }
        return null;
    }

    private static void writeCache(long bookId, UserBookDetailDTO detail) {
        try {
            cache().putCache(BookConverter.makeBookDetailCacheKey(bookId), detail);
        } catch (RuntimeException e) {
            Logger.w(TAG, "detail of book " + bookId + " not cached: " + e);
        }
    }

    private static String messageOf(RPCResult<?> result, NetResponse<?> response) {
        if (result != null && result.getMsg() != null) {
            return result.getMsg();
        }
        return response != null && response.getMsg() != null ? response.getMsg() : "网络不给力，请稍后再试";
    }
}
