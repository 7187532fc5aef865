/*
 * Maps one row of the ClickReadBookDownload table through ORMLite annotations, keyed by an id the
 * caller supplies; plain getters and setters are its only behavior.
 */
package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "ClickReadBookDownload")
public class ClickReadBookDownload {
    /**
     * Marked id = true rather than generatedId, so ORMLite never assigns a value: each object's id
     * must be set before its row is created, and creating a second object with the same id
     * conflicts with the existing primary key.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private Long dataVersion;
    @DatabaseField
    private Long bookId;
    @DatabaseField
    private Long resourceLength;
    @DatabaseField
    private Long updateResourceLength;
    @DatabaseField
    private Float downloadProgress;

    private List<String> userIds;

    @DatabaseField
    private String userIdsStr;

    /**
     * The column is created with default 0, while the Integer wrapper lets the field itself be
     * null until it is set or loaded.
     */
    @DatabaseField(defaultValue = "0")
    private Integer isDownloadSuccess;

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(Long dataVersion) {
        this.dataVersion = dataVersion;
    }

    public Long getResourceLength() {
        return resourceLength;
    }

    public void setResourceLength(Long resourceLength) {
        this.resourceLength = resourceLength;
    }

    public Long getUpdateResourceLength() {
        return updateResourceLength;
    }

    public void setUpdateResourceLength(Long updateResourceLength) {
        this.updateResourceLength = updateResourceLength;
    }

    public Float getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(Float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getUserIdsStr() {
        return userIdsStr;
    }

    public void setUserIdsStr(String userIdsStr) {
        this.userIdsStr = userIdsStr;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIsDownloadSuccess() {
        return isDownloadSuccess;
    }

    public void setIsDownloadSuccess(Integer isDownloadSuccess) {
        this.isDownloadSuccess = isDownloadSuccess;
    }
}
