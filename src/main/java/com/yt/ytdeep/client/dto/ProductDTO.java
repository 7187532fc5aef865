/*
 * Holds one product record as a mutable bean: its identity, owner, a String code and several
 * Integer-coded attributes (type, billing mode, validity window, repeat-purchase flag, status,
 * sale type and packaging type). Each coded attribute has a group of public constants giving its
 * allowed numbers, and the PRODUCT_CODE_ constants give the code strings. No method checks a value
 * against these groups. The getters and setters only store and return fields, so callers keep the
 * fields consistent with each other.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

public class ProductDTO extends BaseDTO implements Serializable {

    /**
     * Fixed at 1L. Changing it makes instances serialized under the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /********产品类型************/
    public final static Integer PRODUCT_TYPE_AUTHOR_BOOK = 1; //作者单本购买
    /**
     * The type constants are boxed Integer objects, so compare them with equals against the
     * Integer type field. For example, PRODUCT_TYPE_AUTHOR.equals(dto.getType()) is true for 2 and
     * false for null, while dto.getType().equals(...) would throw on a null field.
     */
    public final static Integer PRODUCT_TYPE_AUTHOR = 2; //购买作者会员
    public final static Integer PRODUCT_TYPE_USER_BOOK = 3; //用户单本内容购买
    public final static Integer PRODUCT_TYPE_AUTHOR_SHOP = 4; //作者购买的产品
    /***********产品计费模式**********/
    public final static Integer PRODUCT_USAGETYPE_CALCNUM = 1; //计次
    /**
     * Besides count-based billing (1) and cycle-based billing (2), value 3 marks consumption
     * billing. usageType accepts any Integer, so nothing rejects other numbers.
     */
    public final static Integer PRODUCT_USAGETYPE_CYCLE = 2; //周期
    public final static Integer PRODUCT_USAGETYPE_CONSUME = 3; //消耗
    /********有效时限*********/
    public static final Integer PRODUCT_USAGELIMITTYPE_UN_LIMIT = 0; //不限制
    /**
     * Values 1 and 2 mean the validity window restarts each day or each month after the product is
     * added, and 0 means no time limit. usageLimitType only carries the chosen mode number.
     */
    public static final Integer PRODUCT_USAGELIMITTYPE_LIMIT_DAY = 1; //添加后每天
    public static final Integer PRODUCT_USAGELIMITTYPE_LIMIT_MONTH = 2; //添加后每月
    /*******是否可以重复购买*******/
    public static final Integer PRODUCT_REPEATBUY_UNREPEAT = 0; //不能重复购买
    /**
     * Stored as 0 or 1 Integers rather than a boolean, so repeatBuy may also be null, which
     * matches neither constant.
     */
    public static final Integer PRODUCT_REPEATBUY_REPEAT = 1; //可以重复购买
    /******产品状态*******/
    public static final Integer PRODUCT_STATUS_INIT = 0; //初始
    /**
     * Status numbers run from 0 to 4: init, online, offline, awaiting confirmation and confirmed.
     * setStatus accepts any value and enforces no order of transitions among them.
     */
    public static final Integer PRODUCT_STATUS_ONLINE = 1; //上线
    public static final Integer PRODUCT_STATUS_OFFLINE = 2; //下线
    public static final Integer PRODUCT_STATUS_CONFIRM = 3; //待确认
    public static final Integer PRODUCT_STATUS_CONFIRMOK = 4; //已确认
    /*****产品销售类型******/
    public static final Integer PRODUCT_SELLTYPE_SINGLESELL = 1; //单品销售
    /**
     * The sell-type group and the packaging-type group below use the same numbers, 1 for a single
     * item and 2 for a package, which lets packageType mirror sellType.
     */
    public static final Integer PRODUCT_SELLTYPE_PROD_PACKGE_SELL = 2; //打包销售
    /*****产品打包包装类型******/
    public static final Integer PRODUCT_PACAKGETYPE_SIGNLE = 1; //单品
    public static final Integer PRODUCT_PACAKGETYPE_PACKAGE = 2; //打包

    /*****产品的CODE******/
    public static final String PRODUCT_CODE_PROD_BOOKRES_BATCHDOWN = "PROD_BOOKRES_BATCHDOWN"; //单品批量下载
    /**
     * Code strings are matched exactly, and case-sensitively, against the code field with
     * String.equals. Most begin with PROD_, but the CRM package code begins with CRM_, so a prefix
     * check on PROD_ would miss it.
     */
    public static final String PRODUCT_CODE_WX_PUBLIC = "PROD_WX_PUBLIC";//微信公众号
    public static final String PRODUCT_CODE_SUGGESTION_WX = "PROD_SUGGESTION_WX";//主打书推送给微信公众号用户
    public static final String PRODUCT_CODE_PROD_USER_SUGGESTOIN = "PROD_USER_SUGGESTION";//主打书推送给读者用户
    public static final String PRODUCT_CODE_PROD_CHILD_ACCOUNT = "PROD_CHILD_ACCOUNT";//子账号
    public static final String PRODUCT_CODE_PROD_UPLOAD_LIMIT = "PROD_UPLOAD_LIMIT";//分类章节限制
    public static final String PRODUCT_CODE_PROD_MARKET = "PROD_MARKET";//自主营销
    public static final String PRODUCT_CODE_PROD_MSG_SEND = "PROD_MSG_SEND";//批量发短信
    public static final String PRODUCT_CODE_PROD_CRM_PACKAGE = "CRM_PROD_PACKAGE";//CRM套餐包
    public static final String PRODUCT_CODE_PROD_SHOP = "PROD_SHOP"; //软件商城；
    public static final String PRODUCT_CODE_PROD_DISK = "PROD_DISK";//扩容
    public static final String PRODUCT_CODE_PROD_RATE = "PROD_RATE";//加速
    public static final String PRODUCT_CODE_PROD_SHOP_DEFINE_PAGE = "PROD_SHOP_DEFINE_PAGE"; //软件商城自定义页面；
    public static final String PRODUCT_CODE_PROD_SHOP_TEMPLET = "PROD_SHOP_TEMPLET"; //模板；
    public static final String PRODUCT_CODE_PROD_SHOP_INDEX_FORCUS = "PROD_SHOP_INDEX_FORCUS"; //模板焦点图；
    public static final String PRODUCT_CODE_SHOP_COUPON = "PROD_SHOP_COUPON"; //优惠券；
    public static final String PRODUCT_CODE_PROD_EXAM_STATISTICS = "PROD_EXAM_STATISTICS"; //后台试卷统计；
    public static final String PRODUCT_CODE_PROD_EXAM_PAPER = "PROD_EXAM_PAPER"; //教材同步分类新建试卷功能 ；
    public static final String PRODUCT_CODE_PROD_DATA_SUMMARY = "PROD_DATA_SUMMARY";//"用户统计资源数据"
    public static final String PRODUCT_CODE_PROD_DATA_SELF = "PROD_DATA_SELF";//"自建用户统计资源"
    public static final String PRODUCT_CODE_PROD_DATA_USERS = "PROD_DATA_USERS";//"用户活跃度统计数据"
    public static final String PRODUCT_CODE_PROD_DATA_COMPETITIONS = "PROD_DATA_COMPETITIONS";//"竞品统计数据"
    public static final String PRODUCT_CODE_PROD_DATA_INDUSTRYREPORT = "PROD_DATA_INDUSTRYREPORT";//"行业报告数据"

    /*****产品相关类型******/
    private Long id;
    private String name;//名称
    private String code;//代码
    /**
     * Holds one of the PRODUCT_TYPE_ numbers. The constants define 1 to 4, with 4 for products an
     * author buys.
     */
    private Integer type; //类型：1作者内容合集，2作者会员（CRM或者围绕作者的类目下的销售产品） 3用户单本内容购买
    private String icon;//图片
    private Integer usageType; //计费模式：1计次 2周期
    private String description;//描述
    private Integer repeatBuy; //是否可重复购买 0 不可重复购买 1可以重复购买
    /**
     * userId and userOrg are independent fields; either may be null without affecting the other.
     */
    private Long userId;//所属用户
    private String userOrg; //所属机构
    private Integer status; //状态  0 初始化 1 上线 2下线
    /**
     * Date is mutable, and the getter and setter hand over the same object. Changing a returned
     * Date therefore changes this record's timestamp.
     */
    private Date gmtCreate;
    private Date gmtModified;
    private Integer sellType; //销售类型：1单品销售 2打包销售
    /**
     * setSellType and setPackageType are independent, so the pairing described beside this field
     * holds only if callers set both. For example, sellType 2 needs packageType 2.
     */
    private Integer packageType;//打包包装类型：1单品 2 打包  sellType为单品销售则packageType为单品，sellType为打包销售则packageType为打包
    private Integer usageLimitType; //有限时限类型：0 不限制 1 添加后每天 2 添加后每月
    private String content; //绑定内容；

    public Long getId() {
        return id;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getUsageType() {
        return usageType;
    }

    public void setUsageType(Integer usageType) {
        this.usageType = usageType;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(Integer usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the boxed value. Unboxing it into an int, or testing it directly in a condition,
     * throws NullPointerException when the field was never set.
     */
    public Integer getRepeatBuy() {
        return repeatBuy;
    }

    public void setRepeatBuy(Integer repeatBuy) {
        this.repeatBuy = repeatBuy;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserOrg() {
        return userOrg;
    }

    public void setUserOrg(String userOrg) {
        this.userOrg = userOrg;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Integer getSellType() {
        return sellType;
    }

    public void setSellType(Integer sellType) {
        this.sellType = sellType;
    }

    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }

    /**
     * Returns null until setContent is called, since no default is assigned.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
