/*
 * Carries one lesson's data: identity, category, chapters, description, teacher, access rule,
 * online and recommend flags, view and join counts, owner, status, live-stream figures and
 * promotion settings. The class has plain getters and setters only. Beside them it defines integer
 * code constants that several fields are compared against. catDTOList has no access modifier, so
 * classes in this package can also reach it directly, without its accessors.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LessonDTO extends BaseDTO implements Serializable {


	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes for authType. They are 0, 2 and 4; no code is defined here for 1 or 3.
	 */
	public static final Integer LESSON_AUTHTYPE_FREE = 0;
	public static final Integer LESSON_AUTHTYPE_NEED_LEARN_CARD = 2;
    public static final Integer LESSON_AUTHTYPE_NEED_PRICE = 4 ;
    
    /**
     * Codes for the online field.
     */
    public static final  Integer LESSON_ONLINE_OFFLINE = 0; // 线下课程
    public static final  Integer LESSON_ONLINE_ONLINE = 1; // 线上课程
    
    /**
     * Codes for recommendStatus.
     */
    public static final Integer LESSON_RECOMMENDSTATUS_UNRECOMMEND = 0; //未被推荐
    public static final Integer LESSON_RECOMMENDSTATUS_RECOMMENDED = 1; // 被推荐
    
    /**
     * Codes for type; they match the field comment on type below.
     */
    public static final Integer LESSON_TYPE_COMM = 0;
    public static final Integer LESSON_TYPE_LIVE = 1;
    
    /**
     * Codes for promotion. Unlike the other constants these are primitive int, so comparing one
     * with the Integer promotion field unboxes the field, which then must be non-null.
     */
    public static final int PROMOTION_NOT_PROMOTED = 0;
    public static final int PROMOTION_PROMOTED = 1;


    private Long id;
    private String name;
    private Long catId;
    private List<LessonCatalogDTO> chapters;
    private String description;
    private String teacher;
    /**
     * Holds one of the LESSON_AUTHTYPE_* codes, with authVal as its companion string value.
     */
    private Integer authType;
    private String authVal;
    private String thumbnails;
    private Integer online;
    /**
     * Holds one of the LESSON_RECOMMENDSTATUS_* codes.
     */
    private Integer recommendStatus;
    private Integer viewNum;
    private Long userId;
    private String userName;
    private Integer status;
    /**
     * Kept as a flag so a record can be marked deleted without being removed.
     */
    private Integer isDelete; // 逻辑删除
    private Date gmtCreate;
    private Date gmtModified;
    private String h5url; // 课程对应的h5url

    private String organization; // 设计院
    private String photo; // 图片
    
    private Integer type; // 0 普通视频课程, 1 直播
    /**
     * Several ids held in one string; this class neither splits nor checks them.
     */
    private String liveTeacherIds;
    private String liveEmceeIds;
    private Long livingNums;
    private Long liveSubUsers;
    private Integer liveStatus;

    private Integer joinCount; // 参与人数
    /**
     * Holds PROMOTION_NOT_PROMOTED or PROMOTION_PROMOTED, and it is null when unset.
     */
    private Integer promotion; //是否为宣推课程
    private Integer commissionRate; //宣推课程佣金比例

    private Date promotionTime; //课程宣推时间
    /**
     * Boolean, so null is a third state beside true and false.
     */
    private Boolean joined;
    private Long puserid;
    private Long orderCount;


    public Long getId() {
        return id;
    }

    public Long getLiveSubUsers() {
        return liveSubUsers;
    }

    public void setLiveSubUsers(Long liveSubUsers) {
        this.liveSubUsers = liveSubUsers;
    }

    public Long getLivingNums() {
        return livingNums;
    }

    public void setLivingNums(Long livingNums) {
        this.livingNums = livingNums;
    }

    public Integer getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(Integer liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LessonCatalogDTO> getChapters() {
        return chapters;
    }

    public void setChapters(List<LessonCatalogDTO> chapters) {
        this.chapters = chapters;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public String getAuthVal() {
        return authVal;
    }

    public void setAuthVal(String authVal) {
        this.authVal = authVal;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public Integer getOnline() {
        return online;
    }

    public void setOnline(Integer online) {
        this.online = online;
    }

    public Integer getRecommendStatus() {
        return recommendStatus;
    }

    public void setRecommendStatus(Integer recommendStatus) {
        this.recommendStatus = recommendStatus;
    }

    public Integer getViewNum() {
        return viewNum;
    }

    public void setViewNum(Integer viewNum) {
        this.viewNum = viewNum;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }


    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLiveTeacherIds() {
        return liveTeacherIds;
    }

    public void setLiveTeacherIds(String liveTeacherIds) {
        this.liveTeacherIds = liveTeacherIds;
    }

    public String getLiveEmceeIds() {
        return liveEmceeIds;
    }

    public void setLiveEmceeIds(String liveEmceeIds) {
        this.liveEmceeIds = liveEmceeIds;
    }

    public Integer getPromotion() {
        return promotion;
    }

    public void setPromotion(Integer promotion) {
        this.promotion = promotion;
    }

    public Long getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(Long orderCount) {
        this.orderCount = orderCount;
    }

    public Integer getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(Integer commissionRate) {
        this.commissionRate = commissionRate;
    }

    public Boolean getJoined() {
        return joined;
    }

    public void setJoined(Boolean joined) {
        this.joined = joined;
    }


    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Declared after its accessors; the order of fields does not matter in Java.
     */
    private String prompt;

    public Long getCatId()
    {
        return catId;
    }

    public void setCatId(Long catId)
    {
        this.catId = catId;
    }

    public Date getPromotionTime() {
        return promotionTime;
    }

    public void setPromotionTime(Date promotionTime) {
        this.promotionTime = promotionTime;
    }

    /**
     * Package-private, unlike the other fields, so it can also be read and written directly from
     * classes in the same package.
     */
    List<CatDTO> catDTOList;

    public List<CatDTO> getCatDTOList() {
        return catDTOList;
    }

    public void setCatDTOList(List<CatDTO> catDTOList) {
        this.catDTOList = catDTOList;
    }

    public Integer getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(Integer joinCount) {
        this.joinCount = joinCount;
    }

	public Long getPuserid() {
		return puserid;
	}

	public void setPuserid(Long puserid) {
		this.puserid = puserid;
	}
    
    
}
