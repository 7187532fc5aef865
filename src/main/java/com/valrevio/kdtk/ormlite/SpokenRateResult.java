package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The "SpokenRateResult" table is created on a fresh install and when upgrading from a version
 * below 17.
 */
@DatabaseTable(tableName = "SpokenRateResult")
public class SpokenRateResult {

    /**
     * spokenId is stored in its own column, declared below with the other fields.
     */
    public Long getSpokenId() {
        return spokenId;
    }

    public void setSpokenId(Long spokenId) {
        this.spokenId = spokenId;
    }

    /**
     * SQLite assigns this id on insert. Leave it null before create, and ORMLite writes the
     * generated value back into the field afterwards.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private Long spokenItemId;

    /**
     * Only the path is stored. The recording itself stays on disk outside the database.
     */
    @DatabaseField
    private String recordFilePath;

    /**
     * The rating result is kept as raw XML text and is not parsed here.
     */
    @DatabaseField
    private String resultXml;

    @DatabaseField
    private Long userId;

    @DatabaseField
    private Long spokenId;

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the spokenItemId
     */
    public Long getSpokenItemId() {
        return spokenItemId;
    }

    /**
     * @param spokenItemId the spokenItemId to set
     */
    public void setSpokenItemId(Long spokenItemId) {
        this.spokenItemId = spokenItemId;
    }

    /**
     * @return the recordFilePath
     */
    public String getRecordFilePath() {
        return recordFilePath;
    }

    /**
     * @param recordFilePath the recordFilePath to set
     */
    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    /**
     * @return the resultXml
     */
    public String getResultXml() {
        return resultXml;
    }

    /**
     * @param resultXml the resultXml to set
     */
    public void setResultXml(String resultXml) {
        this.resultXml = resultXml;
    }

    /**
     * @return the userId
     */
    public Long getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }


}
