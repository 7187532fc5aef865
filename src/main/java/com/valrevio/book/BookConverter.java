package com.valrevio.book;

import android.util.Pair;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.Resource;
import com.valrevio.kdtk.ormlite.StudyProgress;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.vo.DownloadVO;
import com.yt.ytdeep.client.dto.BookChapter;
import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a book's data into what the book screens and caches use.
 */
public class BookConverter {

    private static final String TAG = "BookConverter";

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

    /**
     * The resource the signed-in user viewed last in the book, as the device keeps it (the book's
     * StudyProgress row of the user and its lastViewRes in the Resource table); null when the
     * device keeps none.
     */
    public static ResourceDTO getCachedLastResource(Long bookId) {
        if (bookId == null) {
            return null;
        }
        StudyProgress key = new StudyProgress();
        key.setUserId(UserManager.getInstance().getUserId());
        key.setBookId(bookId);
        DefaultOrmliteDbHelper dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(),
                DefaultOrmliteDbHelper.class);
        try {
            StudyProgress progress = dbHelper.getStudyProgressDao().queryForId(key.getId());
            if (progress == null || progress.getLastViewRes() == null || progress.getLastViewRes().getId() == null) {
                return null;
            }
            // Only the resource's id is stored with the progress; the resource is a row of its own.
            Resource resource = dbHelper.getResourceDao().queryForId(progress.getLastViewRes().getId());
            return resource == null ? null : Resource.toResourceDto(resource);
        } catch (SQLException e) {
            Logger.e(TAG, "last resource of book " + bookId + " not read", e);
            return null;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The rows of the batch-download list of the book (or of one of its chapters or sections,
     * sectionId; null: the whole book): each chapter, its sections and their downloadable resources
     * (see isDownloadable), with the number of downloadable resources as first. A chapter or section
     * without any is left out.
     */
    public static Pair<Integer, List<DownloadVO>> makeBatchDownloadVO(UserBookDetailDTO detail, Long sectionId) {
        List<DownloadVO> rows = new ArrayList<DownloadVO>();
        int total = 0;
        if (detail == null || detail.getChapters() == null) {
            return new Pair<Integer, List<DownloadVO>>(total, rows);
        }
        for (BookChapter bookChapter : detail.getChapters()) {
            if (bookChapter == null) {
                continue;
            }
            CrCodeDTO chapter = bookChapter.getChapter();
            boolean wholeChapter = sectionId == null || (chapter != null && sectionId.equals(chapter.getId()));
            List<DownloadVO> chapterRows = new ArrayList<DownloadVO>();
            int chapterCount = 0;
            if (wholeChapter && chapter != null) {
                List<DownloadVO> own = resourceRows(chapter.getRess());
                chapterRows.addAll(own);
                chapterCount += own.size();
            }
            if (bookChapter.getSections() != null) {
                for (CrCodeDTO section : bookChapter.getSections()) {
                    if (section == null || !(wholeChapter || sectionId.equals(section.getId()))) {
                        continue;
                    }
                    List<DownloadVO> resources = resourceRows(section.getRess());
                    if (resources.isEmpty()) {
                        continue;
                    }
                    chapterRows.add(new DownloadVO(DownloadVO.TYPE_SECTION, section, resources.size()));
                    chapterRows.addAll(resources);
                    chapterCount += resources.size();
                }
            }
            if (chapterCount > 0) {
                rows.add(new DownloadVO(DownloadVO.TYPE_CHAPTER, chapter, chapterCount));
                rows.addAll(chapterRows);
                total += chapterCount;
            }
        }
        return new Pair<Integer, List<DownloadVO>>(total, rows);
    }

    private static List<DownloadVO> resourceRows(List<ResourceDTO> resources) {
        List<DownloadVO> rows = new ArrayList<DownloadVO>();
        if (resources != null) {
            for (ResourceDTO resource : resources) {
                if (isDownloadable(resource)) {
                    rows.add(new DownloadVO(resource));
                }
            }
        }
        return rows;
    }

    /**
     * A video, audio or document that the server does not forbid to download.
     */
    public static boolean isDownloadable(ResourceDTO resource) {
        if (resource == null || Boolean.FALSE.equals(resource.getCanDown())) {
            return false;
        }
        Integer type = resource.getType();
        return ResourceDTO.RESOURCE_TYPE_VIDEO.equals(type) || ResourceDTO.RESOURCE_TYPE_SOUND.equals(type)
                || ResourceDTO.RESOURCE_TYPE_PDF.equals(type);
    }
}
