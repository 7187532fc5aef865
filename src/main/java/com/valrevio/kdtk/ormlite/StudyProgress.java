/*
 * Holds one book's study progress for one user as an ORMLite row, built from a
 * BookStudyProgressDTO by fromStudyProgressDto. The primary key is not taken from the stored id
 * field; getId derives it from userId and bookId each time it is called, and ORMLite reads the key
 * through that getter. The last viewed resource is a foreign reference, so its DTO is converted to
 * a Resource along with the progress texts.
 */
package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yt.ytdeep.client.dto.BookStudyProgressDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * 学习中心学习进度的数据库persister
 * 
 */
@DatabaseTable(tableName = "StudyProgress")
public class StudyProgress {
    /** 默认id字段 */
    @DatabaseField(columnName = "id", id = true, useGetSet = true)
    private String id;
    /**
     * With foreign = true, ORMLite stores only the referenced Resource's id in this column, so a
     * loaded row holds a Resource with just that id filled in unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private Resource lastViewRes; // 最后的浏览资源
    @DatabaseField
    private String lastViewActionText; // 最近的阅读动作描述
    @DatabaseField
    private Integer lastViewActionType; // 最近的阅读动作类型
    @DatabaseField
    private String studyProgressText; // 学习进度描述
    @DatabaseField
    private String firstStudyDateText;
    @DatabaseField
    private String studyDaysText;
    @DatabaseField
    private String totalHoursText;
    @DatabaseField
    private String progressText;
    @DatabaseField
    private Long bookId;
    @DatabaseField
    private Long userId;

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	/**
     * 获得id的方法，生成规则为：userId/bookId
     * 
     * @return id
     * 
     */
    public String getId() {
		// A missing part becomes -1 in the key: userId 5 and bookId 12 give "5/12", and userId 5
		// with no bookId gives "5/-1". The key is null only when both are null.
		long bid = bookId == null ? -1 : bookId;
		long uid = userId == null ? -1 : userId;
		return (bookId == null && userId == null) ? null : String.format("%d/%d", uid,
				bid);
    }

    /**
     * The value set here lands in the id field, but getId never reads that field, so the key
     * always follows userId and bookId.
     */
    public void setId(String _id) {
        this.id = _id;
    }

    public Resource getLastViewRes() {
        return lastViewRes;
    }

    public void setLastViewRes(Resource lastViewRes) {
        this.lastViewRes = lastViewRes;
    }

    public String getLastViewActionText() {
        return lastViewActionText;
    }

    public void setLastViewActionText(String lastViewActionText) {
        this.lastViewActionText = lastViewActionText;
    }

    public Integer getLastViewActionType() {
        return lastViewActionType;
    }

    public void setLastViewActionType(Integer lastViewActionType) {
        this.lastViewActionType = lastViewActionType;
    }

    public String getStudyProgressText() {
        return studyProgressText;
    }

    public void setStudyProgressText(String studyProgressText) {
        this.studyProgressText = studyProgressText;
    }

    public String getFirstStudyDateText() {
        return firstStudyDateText;
    }

    public void setFirstStudyDateText(String firstStudyDateText) {
        this.firstStudyDateText = firstStudyDateText;
    }

    public String getStudyDaysText() {
        return studyDaysText;
    }

    public void setStudyDaysText(String studyDaysText) {
        this.studyDaysText = studyDaysText;
    }

    public String getTotalHoursText() {
        return totalHoursText;
    }

    public void setTotalHoursText(String totalHoursText) {
        this.totalHoursText = totalHoursText;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public static StudyProgress fromStudyProgressDto(BookStudyProgressDTO progressDTO) {
        // userId is not copied from the DTO, so the result's key reads "-1/<bookId>" until
        // setUserId is called on it.
        StudyProgress result = new StudyProgress();
        result.setLastViewActionText(progressDTO.getLastViewActionText());
        result.setLastViewActionType(progressDTO.getLastViewActionType());
        result.setStudyProgressText(progressDTO.getStudyProgressText());
        result.setFirstStudyDateText(progressDTO.getFirstStudyDateText());
        result.setStudyDaysText(progressDTO.getStudyDaysText());
        result.setTotalHoursText(progressDTO.getTotalHoursText());
        result.setBookId(progressDTO.getBookId());
        result.setProgressText(progressDTO.getProgressText());
        ResourceDTO resourceDTO = progressDTO.getLastViewRes();
        // When the DTO has no resource, lastViewRes stays null and the foreign column is left
        // empty.
        if (resourceDTO != null) {
            result.setLastViewRes(Resource.fromResourceDto(resourceDTO));
        }
        return result;
    }

}
