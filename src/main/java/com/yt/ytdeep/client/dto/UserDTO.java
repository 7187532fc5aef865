/*
 * Carries one user's record as a serializable bean whose boxed fields stay null until their setter
 * runs, each with a plain getter and setter. Static helpers test a user ID against fixed ID lists
 * and build the list of user type codes with display labels. Constant codes cover sex, client
 * type, login type, status, user type and management levels. toString prints the fields with
 * sensitive ones masked.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.EnumDTOs;
import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

/**
 *
 *  用户信息表
 */
public class UserDTO extends BaseDTO  implements Serializable {
	/**
	 * Fixed so that Java serialization accepts streams written before fields were added; changing
	 * it makes previously serialized users fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 用户ID
	 */
	private Long userId;

	/**
	 * 用户名称
	 */
	private String name;

	/**
	 * 密码
	 */
	private String pwd;

	/**
	 * 用户昵称
	 */
	private String nick;

	/**
	 * 性别 sex 1 m 2 f
	 */
	private Integer sex;

	/**
	 * 用户邮箱
	 */
	private String email;

	/**
	 * 用户手机号
	 */
	private String mobile;

	/**
	 * ios 1  android 2 web 3  ipad 4  微信小程序 5
	 */
	private Integer appType;

	/**
	 * 用户登录类型
	 */
	private Integer loginType;

	/**
	 * 身份证
	 */
	private String idCard;


	/**
	 * 标识重生后，新用户ID
	 */
	private String ttpId;

	/**
	 * 用户生成唯一码 移动设备
	 */
	private String uuid;

	/**
	 * sessionId
	 */
	private String sessionId;

	/**
	 * 用户等级 等于k币等级
	 */
	private Long level;

	/**
	 * 头像
	 */
	private String smallPhoto;

	/**
	 * 大头像
	 */
	private String bigPhoto;

	/**
	 * 用户状态 0未激活，1 激活 2冻结
	 */
	private Integer status;

	/**
	 * 注册IP
	 */
	private String registerIp;

	/**
	 * 登录IP
	 */
	private String lastLoginIp;

	/**
	 * 最后一次次登录时间
	 */
	private Date lastLoginTime;

	/**
	 * 推送设备标识
	 */
	private String clientId;

	/**
	 * 用户类型 1 普通2 后台3 老师 4 匿名 5 僵尸 6出版社
	 */
	private Integer type;

	/**
	 * 创建时间
	 */
	private Date gmtCreate;

	/**
	 * 修改时间
	 */
	private Date gmtModified;

	/**
	 * Boxed, so a latitude that was never set stays null rather than 0.0, and toString prints
	 * null.
	 */
	private Double lat;

	private Double lon;

	/**
	 * 新密码
	 */
	private String npwd;

	/**
	 * 验证码
	 */
	private String validCode;

	private String channel;

	//真实姓名
	private String realName;

	private String wxOpenId;

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified (Date gmtModified) {
		this.gmtModified = gmtModified;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getBigPhoto() {
		return bigPhoto;
	}

	public void setBigPhoto(String bigPhoto) {
		this.bigPhoto = bigPhoto;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getRegisterIp() {
		return registerIp;
	}

	public void setRegisterIp(String registerIp) {
		this.registerIp = registerIp;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	/**
	 * Returns the raw value; only toString masks it.
	 */
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getTtpId() {
		return ttpId;
	}

	public void setTtpId(String ttpId) {
		this.ttpId = ttpId;
	}

	public Long getLevel() {
		return level;
	}

	public void setLevel(Long level) {
		this.level = level;
	}

	public String getSmallPhoto() {
		return smallPhoto;
	}

	public void setSmallPhoto(String smallPhoto) {
		this.smallPhoto = smallPhoto;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * May return null, and both isTester and isAppleTester throw on a null ID, so check before
	 * passing it on.
	 */
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getAppType() {
		return appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}



	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public String getNpwd() {
		return npwd;
	}

	public void setNpwd(String npwd) {
		this.npwd = npwd;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * Matches eleven fixed IDs. Each == unboxes userId and compares numbers, so isTester(167L) is
	 * true even for a separately built Long, and a null userId throws NullPointerException.
	 */
	public static boolean isTester(Long userId) {
		return 167l == userId || 45232l == userId || 165072l == userId || 167286l == userId
				|| 1225422l == userId ||  1225423l == userId || 1225425l == userId
				|| 1225427l == userId || 1354346l == userId || 1354349l == userId || 1354350l == userId ;
	}

	/**
	 * equals compares against boxed longs by value. The literals need their l suffix, since
	 * Long.equals returns false for an Integer argument. ID 167 also appears in isTester, so it
	 * passes both checks. A null userId throws NullPointerException.
	 */
	public static boolean isAppleTester(Long userId){
		return  userId.equals(90914l) || userId.equals(167l);
	}

	/**
	 * 用户类型及其显示名称
	 */
	public static EnumDTOs userTypes() {
		// Builds a fresh EnumDTOs on each call, so a caller that changes the result does not
		// affect later calls.
		EnumDTOs list = new EnumDTOs();
		// Entries keep the order added: codes 1, 2, 3, 6, 9, 4, 5, 7, 8, not ascending. The
		// deprecated code 9 is still included.
		list.add(USER_TYPE_COMMON, "\u666e\u901a\u7528\u6237");
		list.add(USER_TYPE_ADMIN, "\u7cfb\u7edf\u7ba1\u7406\u5458");
		list.add(USER_TYPE_TEACHER, "\u6559\u5e08");
		list.add(USER_TYPE_PRESS, "\u4f5c\u8005");
		list.add(USER_TYPE_PRESS_MANAGER, "\u51fa\u7248\u793e");
		list.add(USER_TYPE_ANYMOUSE, "\u6e38\u5ba2");
		list.add(USER_TYPE_DEAD, "\u50f5\u5c38");
		list.add(USER_TYPE_SELLER, "\u5546\u5bb6");
		list.add(USER_TYPE_PART_TIME, "\u517c\u804c");
		return list;
	}

	/**
	 * A masked field that holds any non-null value, even an empty string, prints as ***, so its
	 * length and content never appear.
	 */
	@Override
	public String toString() {
		// Prints every instance field except wxOpenId; pwd, idCard, npwd and validCode are masked.
		// Null fields show as "null".
		return "UserDTO{" +
				"userId=" + userId +
				", name='" + name + '\'' +
				", pwd='" + (pwd == null ? null : "***") + '\'' +
				", nick='" + nick + '\'' +
				", sex=" + sex +
				", email='" + email + '\'' +
				", mobile='" + mobile + '\'' +
				", appType=" + appType +
				", loginType=" + loginType +
				", idCard='" + (idCard == null ? null : "***") + '\'' +
				", ttpId='" + ttpId + '\'' +
				", uuid='" + uuid + '\'' +
				", sessionId='" + sessionId + '\'' +
				", level=" + level +
				", smallPhoto='" + smallPhoto + '\'' +
				", bigPhoto='" + bigPhoto + '\'' +
				", status=" + status +
				", registerIp='" + registerIp + '\'' +
				", lastLoginIp='" + lastLoginIp + '\'' +
				", lastLoginTime=" + lastLoginTime +
				", clientId='" + clientId + '\'' +
				", type=" + type +
				", gmtCreate=" + gmtCreate +
				", gmtModified=" + gmtModified +
				", lat=" + lat +
				", lon=" + lon +
				", npwd='" + (npwd == null ? null : "***") + '\'' +
				", validCode='" + (validCode == null ? null : "***") + '\'' +
				", channel='" + channel + '\'' +
				", realName='" + realName + '\'' +
				'}';
	}
	/**性别男**/
	public static final Integer USER_SEX_MAN = 1;
	/**性别女**/
	public static final Integer USER_SEX_WOMAN = 2;
	/**ios**/
	public static final Integer USER_APPTYPE_IOS = 1;
	/**android**/
	public static final Integer USER_APPTYPE_ANDROID = 2;
	/**web**/
	public static final Integer USER_APPTYPE_WEB = 3;
	/**ipad**/
	public static final Integer USER_APPTYPE_IPAD = 4;
	/**微信小程序**/
	public static final Integer USER_APPTYPE_WXMINIAPP = 5;
	/**用户登录类型 用户名-1 email-2 手机-4 qq-5 微信-6 新浪-7**/
	public static final Integer USER_LOGINTYPE_NAME=1;
	public static final Integer USER_LOGINTYPE_EMAIL=2;
	/**
	 * Code 3, session-id login, is missing from the comment above and sits between email and
	 * mobile.
	 */
	public static final Integer USER_LOGINTYPE_SESSIONID=3;
	public static final Integer USER_LOGINTYPE_MOBILE=4;
	public static final Integer USER_LOGINTYPE_QQ=5;
	public static final Integer USER_LOGINTYPE_WEIXIN=6;
	public static final Integer USER_LOGINTYPE_SINNA=7;
	/**二维码扫描登录**/
	public static final Integer USER_LOGINTYPE_QRCODE=8;

	/**
	 * Values for the status field, in the same order as that field's comment.
	 */
	public static final Integer USER_STATUS_UNACTIVATE = 0;
	public static final Integer USER_STATUS_ACTIVATE = 1;
	public static final Integer USER_STATUS_FROZEN = 2;

	/**
	 * Boxed codes for the type field. Compare them with equals, since == between two Integer
	 * objects compares references. The int copies below carry the same numbers for use as switch
	 * case labels, which need compile-time constants that these Integer fields are not.
	 */
	public static final Integer USER_TYPE_COMMON = 1;
	public static final Integer USER_TYPE_ADMIN = 2;
	public static final Integer USER_TYPE_TEACHER = 3;
	/**
	 * Declaration order differs from numeric order here: 6 and 9 come before 4 and 5.
	 */
	public static final Integer USER_TYPE_PRESS = 6;
	/**废弃**/
	@Deprecated
	public static final Integer USER_TYPE_PRESS_MANAGER=9;
	public static final Integer USER_TYPE_ANYMOUSE=4;
	public static final Integer USER_TYPE_DEAD=5;
	public static final Integer USER_TYPE_SELLER=7;
	/**兼职**/
	public static final Integer USER_TYPE_PART_TIME=8;

	/**普通用户**/
	public final static int USER_TYPE_INT_COMMON = 1;
	/**后台管理员**/
	public final static int USER_TYPE_INT_ADMIN = 2;
	/**教师**/
	public final static int USER_TYPE_INT_TEACHER = 3;
	/**匿名用户ID=4**/
	public final static int USER_TYPE_INT_ANYMOUSE = 4;
	/**僵尸用户ID=5**/
	public final static int USER_TYPE_INT_DEAD = 5;
	/**出版社**/
	public final static int USER_TYPE_INT_PRESS = 6;
	/**卖家用户**/
	public final static int USER_TYPE_INT_SELLER = 7;
	/**人为添加的兼职**/
	public final static int USER_TYPE_INT_PART_TIME = 8;
	/**人为添加的出版社管理员**/
	public final static int USER_TYPE_INT_PRESS_MANAGER = 9;

	/**问卷管理层级**/
	public static final Integer USER_PRESS_LEVEL_PARENT_USER = 1;
	public static final Integer USER_PRESS_LEVEL_CHILD_USER = 2;

	/**后台管理层级**/
	public static final Integer USER_ADMIN_LEVEL_BOOK_CHECK=1;//图书审核
	public static final Integer USER_ADMIN_LEVEL_BOOK_MANAGER=2;//图书管理
	public static final Integer USER_ADMIN_LEVEL_NOTICE_MANAGER=3;//消息管理
	public static final Integer USER_ADMIN_LEVEL_CRM_MANAGER=4;//crm
}
