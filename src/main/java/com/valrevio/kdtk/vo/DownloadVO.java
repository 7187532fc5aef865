package com.valrevio.kdtk.vo;

import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.Serializable;

/**
 * One row of the batch-download list: a chapter or a section of a book's catalogue (with the
 * number of downloadable resources under it) or one resource. Rows are handed between screens as
 * an extra ("downloadVOs"), so the class is Serializable.
 */
public class DownloadVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_CHAPTER = 1;
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_RESOURCE = 3;

    private int type;
    /**
     * The chapter's or section's code id, or the resource's id.
     */
    private Long id;
    private String title;
    private Long bookId;
    /**
     * The code (chapter or section) the row belongs to; for a chapter or section its own id.
     */
    private Long sectionId;
    /**
     * The resource of a resource row; null for a chapter or section.
     */
    private ResourceDTO resource;
    /**
     * The downloadable resources under a chapter or section; 1 for a resource row.
     */
    private int resourceCount;

    public DownloadVO() {
    }

    /**
     * A resource row.
     */
    public DownloadVO(ResourceDTO resource) {
        this.type = TYPE_RESOURCE;
        this.resource = resource;
        if (resource != null) {
            this.id = resource.getId();
            this.title = resource.getTitle();
            this.bookId = resource.getBookId();
            this.sectionId = resource.getCrId();
        }
        this.resourceCount = 1;
    }

    /**
     * A chapter (TYPE_CHAPTER) or section (TYPE_SECTION) row with the number of downloadable
     * resources under it.
     */
    public DownloadVO(int type, CrCodeDTO code, int resourceCount) {
        this.type = type;
        if (code != null) {
            this.id = code.getId();
            this.title = code.getCrName();
            this.bookId = code.getBookId();
            this.sectionId = code.getId();
        }
        this.resourceCount = resourceCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public ResourceDTO getResource() {
        return resource;
    }

    public void setResource(ResourceDTO resource) {
        this.resource = resource;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public boolean isResource() {
        return type == TYPE_RESOURCE;
    }
}
