package com.valrevio.book;

import com.yt.ytdeep.client.dto.BookChapter;
import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;

import java.util.List;

/**
 * Turns a book's data into what the book screens and caches use.
 */
public class BookConverter {

    /**
     * Prefix of the key under which a book's detail is cached (CacheDAO).
     */
    static final String BOOK_DETAIL_CACHE_KEY_PREFIX = "book_detail_";

    private BookConverter() {
    }

    /**
     * The key of the cached detail of the book bookId, e.g. "book_detail_1878".
     */
    public static String makeBookDetailCacheKey(Long bookId) {
        return BOOK_DETAIL_CACHE_KEY_PREFIX + bookId;
    }

    /**
     * The position of the chapter chapterId among the catalog's chapters; -1 when chapterId is null
     * or not among them.
     */
    public static int getGroupPositionByChapterIdForCatalog(Long chapterId, List<BookChapter> chapters) {
        if (chapterId == null || chapters == null) {
            return -1;
        }
        for (int i = 0; i < chapters.size(); i++) {
            BookChapter chapter = chapters.get(i);
            if (chapter != null && chapter.getChapter() != null && chapterId.equals(chapter.getChapter().getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The answer of a successful code lookup for a section of the catalog, so the section opens as
     * its code would.
     */
    public static CRCodeResult makeCrCodeResult(CrCodeDTO section) {
        CRCodeResult result = new CRCodeResult();
        result.setErrorCode(CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS);
        result.setCrcode(section);
        return result;
    }
}
