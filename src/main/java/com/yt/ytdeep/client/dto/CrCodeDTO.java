/*
 * Carries one crCode record and its metadata: book and page, code strings, view counts, tags,
 * creator, attached resources, access rule, review status and pin flag. The static integer
 * constants name the values used for the access, review-status and pin fields. Apart from the
 * field default for uptop and the static isCrCode format check, every member is a plain getter or
 * setter with no validation. Any Integer is accepted by the setters, so nothing here stops a value
 * outside the listed constants.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;
import com.ralriro.tool.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CrCodeDTO extends BaseDTO implements Serializable
{

    private static final long serialVersionUID = 1L;

    public final static Integer CRCODE_AUTH_CODE_NEED_NO = 0;// 不需要任何权限

    public final static Integer CRCODE_AUTH_CODE_NEED_LOGIN = 1;// 需要登录权限

    public final static Integer CRCODE_AUTH_CODE_NEED_BOOK_AUTH = 2; // 需要课本权限

    public final static Integer CRCODE_AUTH_CODE_NEED_SPECIL_USER = 3;// 需要特定权限用户才可以

    public final static Integer CRCODE_AUTH_CODE_NEED_PRICE = 4;// 需要单独购买

    public final static Integer CRCODE_AUTH_CODE_NEED_APPLY = 5;// 用户需要申请

    public final static Integer CRCODE_AUTH_CODE_NEED_LEARN_CARD = 6;// 需要电子学习卡才可使用

    public final static Integer CRCODE_AUTH_CODE_BOOK_NEED_BUY = 7;// 需要购买整本书后才可使用

    /**
     * Value 8 sits among the book access codes but carries no description in this class.
     */
    public final static Integer CRCODE_AUTH_CODE_BOOK_SHIDUCRCODE = 8;

    public final static Integer CRCODE_AUTH_CODE_BOOK_NEED_LEARNCARD = 9; // 需要学习卡权限才能使用

    public final static Integer CRCODE_AUTH_CODE_HIDDEN = 10; // 隐藏

    /**
     * These two codes are numbered separately from the 0 to 10 access range, with 40 for not
     * bought and 41 for bought.
     */
    public final static Integer CRCODE_AUTH_USERAUTHCODE_CR_BUYED = 41; // 用户已买入的crCode

    public final static Integer CRCODE_AUTH_USERAUTHCODE_CR_UNBUY = 40;
    
    /**
     * The review status numbers do not follow workflow order (draft 2, in review 3, submitted 5),
     * so compare statuses by equality and never by greater or less than.
     */
    public final static Integer STATUS_UN_SUBMIT = 2; // crCode提交草稿

    public final static Integer STATUS_SUBMIT_UN_PROCESS = 5; // crCode已经提交审核，待处理

    public final static Integer STATUS_IN_PROCESS = 3;// crCode审核中

    /**
     * Status values 4 and 6 have no description in this class.
     */
    public final static Integer STATUS_UPDATE = 4;

    public final static Integer STATUS_PROCESS_FAIL = 6;
    
    public final static Integer CRCODE_UPTOP_NO = 0;// 不置顶

    public final static Integer CRCODE_UPTOP_YES = 1;// 置顶
    
    private Long id;

    private Date gmtModified;
    
    private Date gmtCreate;

    private String requestParam;
    
    private Integer isDelete;
    
    private String idSign;

    private String prCode;
    
    private Long bookId;

    private String bookName;

    private Integer bookPage;

    private String crCode;

    private String barCode;

    private Integer viewCount;

    private String tags;

    private Integer userViewCount;

    private String crName;// 二维码名字
    
    private String description;

    private String remark;

    /**
     * Resource ids are kept as one string while ress holds resource objects; nothing in this class
     * keeps the two in step.
     */
    private String resIds;
    
    private Long createUserId;
    
    private String createUserName;
    
    private List<ResourceDTO> ress;
    
    private Integer authType;
    
    private Integer status;// 审核状态
    
    /**
     * A new instance starts unpinned (0), not null, so callers that never set uptop still get a
     * valid pin value.
     */
    private Integer uptop=CRCODE_UPTOP_NO;// 是否置顶
    
    private Integer type;
    
    private String authVal;
    
    private Integer userAuthVal;
    
    /**
     * canDown and canShare are Boolean objects and can therefore be null as well as true or false.
     */
    private Boolean canDown;
    
    private Boolean canShare;
    
    private String thumbnails;
    
    private String qrIcon;
    
    public Integer getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}

	public Long getBookId() {
        return bookId;
    }

    public String getIdSign()
    {
        return idSign;
    }

    public void setIdSign(String idSign)
    {
        this.idSign = idSign;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public String getCrName()
    {
        return crName;
    }

    public void setCrName(String crName)
    {
        this.crName = crName;
    }

    public Integer getBookPage()
    {
        return bookPage;
    }

    public void setBookPage(Integer bookPage)
    {
        this.bookPage = bookPage;
    }

    /**
     * 最后更新时间
     * 
     * @return
     */
    public Date getGmtModified()
    {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified)
    {
        this.gmtModified = gmtModified;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * 创建时间
     * 
     * @return
     */

    public Date getGmtCreate()
    {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate)
    {
        this.gmtCreate = gmtCreate;
    }

    public String getPrCode()
    {
        return prCode;
    }

    public void setPrCode(String prCode)
    {
        this.prCode = prCode;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getResIds()
    {
        return resIds;
    }

    public void setResIds(String resIds)
    {
        this.resIds = resIds;
    }

    public String getCrCode()
    {
        return crCode;
    }

    public void setCrCode(String crCode)
    {
        this.crCode = crCode;
    }

    public String getBarCode()
    {
        return barCode;
    }

    public void setBarCode(String barCode)
    {
        this.barCode = barCode;
    }

    public String getBookName()
    {
        return bookName;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    /**
     * Builds its text from only nine fields (gmtModified, id, gmtCreate, prCode, description,
     * resIds, crCode, barCode and bookName), so status, auth, creator and list fields never appear
     * in logs that use it.
     */
    @Override
    public String toString()
    {
        return "CrCodeDO [gmtModified=" + gmtModified + ", id=" + id + ", gmtCreate=" + gmtCreate + ", prCode="
                + prCode + ", description=" + description + ", resIds=" + resIds + ", crCode=" + crCode + ", barCode="
                + barCode + ", bookName=" + bookName + "]";
    }

    public List<ResourceDTO> getRess()
    {
        return ress;
    }

    public void setRess(List<ResourceDTO> ress)
    {
        this.ress = ress;
    }

    public Long getCreateUserId()
    {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId)
    {
        this.createUserId = createUserId;
    }

    public String getCreateUserName()
    {
        return createUserName;
    }

    public void setCreateUserName(String createUserName)
    {
        this.createUserName = createUserName;
    }

    public Integer getViewCount()
    {
        return viewCount;
    }

    public void setViewCount(Integer viewCount)
    {
        this.viewCount = viewCount;
    }

    public Integer getAuthType()
    {
        return authType;
    }

    public void setAuthType(Integer authType)
    {
        this.authType = authType;
    }

    public String getAuthVal()
    {
        return authVal;
    }

    public void setAuthVal(String authVal)
    {
        this.authVal = authVal;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public Integer getUptop()
    {
        return uptop;
    }

    public void setUptop(Integer uptop)
    {
        this.uptop = uptop;
    }

    public String getQrIcon()
    {
        return qrIcon;
    }

    public void setQrIcon(String qrIcon)
    {
        this.qrIcon = qrIcon;
    }
    
    public String getThumbnails()
    {
        return thumbnails;
    }

   
    public void setThumbnails(String thumbnails)
    {
        this.thumbnails = thumbnails;
    }

    public Integer getUserViewCount()
    {
        return userViewCount;
    }

    public void setUserViewCount(Integer userViewCount)
    {
        this.userViewCount = userViewCount;
    }
    
    public String getRequestParam()
    {
        return requestParam;
    }

   
    public void setRequestParam(String requestParam)
    {
        this.requestParam = requestParam;
    }

    public String getTags()
    {
        return tags;
    }

   
    public void setTags(String tags)
    {
        this.tags = tags;
    }
    
    public Integer getUserAuthVal()
    {
        return userAuthVal;
    }

    public void setUserAuthVal(Integer userAuthVal)
    {
        this.userAuthVal = userAuthVal;
    }
    
    /**
     * Checks only the format and not whether the code exists. The length and prefix tests run only
     * after StringUtil.isBlank returns false, because && stops at the first false operand. For
     * example, a 32-character string starting with "1" passes, while a 31-character string or one
     * starting with "2" fails.
     */
    public static boolean isCrCode(String crcode)
    {
        return !StringUtil.isBlank(crcode) && crcode.length() == 32 && crcode.startsWith("1");
    }
    
    public Boolean getCanDown()
    {
        return canDown;
    }

    public void setCanDown(Boolean canDown)
    {
        this.canDown = canDown;
    }

    public Boolean getCanShare()
    {
        return canShare;
    }

    public void setCanShare(Boolean canShare)
    {
        this.canShare = canShare;
    }
}
