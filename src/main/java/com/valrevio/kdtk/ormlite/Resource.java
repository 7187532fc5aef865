/*
 * Holds one resource as a row of the Resource table and converts it to and from ResourceDTO. Every
 * field is a nullable wrapper or object column, and the primary key is taken from the DTO's id
 * rather than generated. fromResourceDto and toResourceDto copy the same 33 fields one setter call
 * at a time. The other two fields, idSign and userAuthVal, are filled only through their setters
 * or when a stored row is read.
 */
package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.Date;

/**
 * 资源
 */
@DatabaseTable(tableName = "Resource")
public class Resource {

    /**
     * id = true means the key is never generated. It must be set, normally from the DTO, before
     * the row is created, and creating a Resource whose id already exists conflicts on the primary
     * key unless an update or createOrUpdate is used instead.
     */
    @DatabaseField(id = true)
    private Long    id;

    /**
     * Wrapper types such as this Integer let a column stay null when the source leaves a value
     * unset, instead of turning it into 0 or false.
     */
    @DatabaseField
    private Integer type;

    /**
     * Neither conversion method sets idSign, so it holds a value only after setIdSign or when a
     * stored row is read.
     */
    @DatabaseField
    private String  idSign;

    @DatabaseField
    private String  description;

    @DatabaseField
    private String  title;

    @DatabaseField
    private String  content;

    @DatabaseField
    private Long    times;

    @DatabaseField
    private Long    fkId;

    @DatabaseField
    private Date    gmtCreate;

    @DatabaseField
    private Date    gmtModified;

    @DatabaseField
    private Integer status;

    @DatabaseField
    private Integer isDelete;

    @DatabaseField
    private Long    length;

    @DatabaseField
    private String  thumbnails;

    @DatabaseField
    private Long    pv;

    @DatabaseField
    private String  authVal;

    @DatabaseField
    private Integer authType;

    /**
     * 用户对此资源的授权情况
     */
    @DatabaseField
    private Integer userAuthVal;

    /**
     * 上传者的cr id
     */
    @DatabaseField
    private Long    crId;

    /**
     * 创建者
     */
    @DatabaseField
    private Long    createUser;

    @DatabaseField
    private String  crIdSign;

    @DatabaseField
    private String  tags;

    /**
     * 上传前cr id
     */
    @DatabaseField
    private Long    pcrId;

    /**
     * 上传前cr名称
     */
    @DatabaseField
    private String  pcrName;

    @DatabaseField
    private Long    dirId;

    /**
     * 教程ID
     */
    @DatabaseField
    private Long    bookId;

    @DatabaseField
    private String attachment;

    @DatabaseField
    private String attachmentName;

    @DatabaseField
    private String downUrl;

    /**
     * 是否可以下载
     */
    @DatabaseField
    private Boolean canDown;

    /**
     * Stored as a nullable Boolean, so a Resource built from a DTO with no canShare value keeps
     * null rather than false.
     */
    @DatabaseField
    private Boolean canShare;

    @DatabaseField
    private Integer viewCount;

    @DatabaseField
    private Integer userViewCount;

    @DatabaseField
    private Integer mediaType;

    @DatabaseField
    private Integer flag;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdSign() {
        return idSign;
    }

    public void setIdSign(String idSign) {
        this.idSign = idSign;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimes() {
        return times;
    }

    public void setTimes(Long times) {
        this.times = times;
    }

    public Long getFkId() {
        return fkId;
    }

    public void setFkId(Long fkId) {
        this.fkId = fkId;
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

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public Long getPv() {
        return pv;
    }

    public void setPv(Long pv) {
        this.pv = pv;
    }

    public String getAuthVal() {
        return authVal;
    }

    public void setAuthVal(String authVal) {
        this.authVal = authVal;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    /**
     * Stays null after fromResourceDto, since neither conversion copies userAuthVal.
     */
    public Integer getUserAuthVal() {
        return userAuthVal;
    }

    public void setUserAuthVal(Integer userAuthVal) {
        this.userAuthVal = userAuthVal;
    }

    public Long getCrId() {
        return crId;
    }

    public void setCrId(Long crId) {
        this.crId = crId;
    }

    public Long getCreateUser() {
        return createUser;
    }

    public void setCreateUser(Long createUser) {
        this.createUser = createUser;
    }

    public String getCrIdSign() {
        return crIdSign;
    }

    public void setCrIdSign(String crIdSign) {
        this.crIdSign = crIdSign;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getPcrId() {
        return pcrId;
    }

    public void setPcrId(Long pcrId) {
        this.pcrId = pcrId;
    }

    public String getPcrName() {
        return pcrName;
    }

    public void setPcrName(String pcrName) {
        this.pcrName = pcrName;
    }

    public Long getDirId() {
        return dirId;
    }

    public void setDirId(Long dirId) {
        this.dirId = dirId;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    /**
     * Returns the wrapper; unboxing it with if (getCanDown()) throws NullPointerException when the
     * DTO or the column left it null.
     */
    public Boolean getCanDown() {
        return canDown;
    }

    public void setCanDown(Boolean canDown) {
        this.canDown = canDown;
    }

    public Boolean getCanShare() {
        return canShare;
    }

    public void setCanShare(Boolean canShare) {
        this.canShare = canShare;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getUserViewCount() {
        return userViewCount;
    }

    public void setUserViewCount(Integer userViewCount) {
        this.userViewCount = userViewCount;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * resourceDto must not be null, since the first call dereferences it. Each copied field has
     * its own line, so a field added to Resource stays null here until a matching line is added.
     * idSign and userAuthVal are the two fields this method leaves unset.
     */
    public static Resource fromResourceDto(ResourceDTO resourceDto) {
        Resource resource = new Resource();
        // The DTO id becomes the table key, so converting the same DTO twice gives two objects
        // that map to one row.
        resource.setId(resourceDto.getId());
        resource.setAttachment(resourceDto.getAttachment());
        resource.setAttachmentName(resourceDto.getAttachmentName());
        resource.setAuthType(resourceDto.getAuthType());
        resource.setAuthVal(resourceDto.getAuthVal());
        resource.setBookId(resourceDto.getBookId());
        resource.setCanDown(resourceDto.getCanDown());
        resource.setCanShare(resourceDto.getCanShare());
        resource.setContent(resourceDto.getContent());
        resource.setCreateUser(resourceDto.getCreateUser());
        resource.setCrId(resourceDto.getCrId());
        resource.setCrIdSign(resourceDto.getCrIdSign());
        resource.setDescription(resourceDto.getDescription());
        resource.setDirId(resourceDto.getDirId());
        resource.setDownUrl(resourceDto.getDownUrl());
        resource.setFkId(resourceDto.getFkId());
        resource.setFlag(resourceDto.getFlag());
        resource.setTitle(resourceDto.getTitle());
        resource.setGmtCreate(resourceDto.getGmtCreate());
        resource.setGmtModified(resourceDto.getGmtModified());
        resource.setIsDelete(resourceDto.getIsDelete());
        resource.setLength(resourceDto.getLength());
        resource.setMediaType(resourceDto.getMediaType());
        resource.setPcrId(resourceDto.getPcrId());
        resource.setPcrName(resourceDto.getPcrName());
        resource.setPv(resourceDto.getPv());
        resource.setStatus(resourceDto.getStatus());
        resource.setTags(resourceDto.getTags());
        resource.setThumbnails(resourceDto.getThumbnails());
        resource.setTimes(resourceDto.getTimes());
        resource.setType(resourceDto.getType());
        resource.setUserViewCount(resourceDto.getUserViewCount());
        resource.setViewCount(resourceDto.getViewCount());

        return resource;
    }

    /**
     * Mirrors fromResourceDto for the same 33 fields in the same order, and resource must not be
     * null. A round trip from DTO to Resource and back keeps those fields. A stored idSign or
     * userAuthVal is not written to the DTO.
     */
    public static ResourceDTO toResourceDto(Resource resource) {
        ResourceDTO dto = new ResourceDTO();
        dto.setId(resource.getId());
        dto.setAttachment(resource.getAttachment());
        dto.setAttachmentName(resource.getAttachmentName());
        dto.setAuthType(resource.getAuthType());
        dto.setAuthVal(resource.getAuthVal());
        dto.setBookId(resource.getBookId());
        dto.setCanDown(resource.getCanDown());
        dto.setCanShare(resource.getCanShare());
        dto.setContent(resource.getContent());
        dto.setCreateUser(resource.getCreateUser());
        dto.setCrId(resource.getCrId());
        dto.setCrIdSign(resource.getCrIdSign());
        dto.setDescription(resource.getDescription());
        dto.setDirId(resource.getDirId());
        dto.setDownUrl(resource.getDownUrl());
        dto.setFkId(resource.getFkId());
        dto.setFlag(resource.getFlag());
        dto.setTitle(resource.getTitle());
        dto.setGmtCreate(resource.getGmtCreate());
        dto.setGmtModified(resource.getGmtModified());
        dto.setIsDelete(resource.getIsDelete());
        dto.setLength(resource.getLength());
        dto.setMediaType(resource.getMediaType());
        dto.setPcrId(resource.getPcrId());
        dto.setPcrName(resource.getPcrName());
        dto.setPv(resource.getPv());
        dto.setStatus(resource.getStatus());
        dto.setTags(resource.getTags());
        dto.setThumbnails(resource.getThumbnails());
        dto.setTimes(resource.getTimes());
        dto.setType(resource.getType());
        dto.setUserViewCount(resource.getUserViewCount());
        dto.setViewCount(resource.getViewCount());

        return dto;
    }
}
