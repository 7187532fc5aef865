/*
 * Outcome of an access check on a code entry: a numeric error code, an optional custom message and
 * the CrCodeDTO that was resolved. Two getters turn the code into user-facing text, one for in-app
 * display and one with wording for web pages. The error code starts at success, so a freshly built
 * result means access was granted.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.tool.StringUtil;

import java.io.Serializable;

public class CRCodeResult implements Serializable {

	private static final long serialVersionUID = -8899162978912546967L;

	/**
	 * Error codes run from 0 to 10. Note that 5 is the generic failure and 6 the restricted-user
	 * case, so the numeric order differs from the declaration order.
	 */
	public static final Integer CRCODE_AUTH_ERROR_CODE_SUCCESS=0;
	
	public static final Integer CRCODE_AUTH_ERROR_CODE_NEED_LOGIN=1;
	
	public static final Integer CRCODE_AUTH_ERROR_CODE_NEED_BOOKAUTH=2;
	
	public static final Integer CRCODE_AUTH_ERROR_CODE_RESOURCE_NOEXIST=3;
	
	public static final Integer CRCODE_AUTH_ERROR_CODE_CRCODE_NOEXIST=4;

	public static final Integer CRCODE_AUTH_ERROR_CODE_CRCODE_SPECIL_USER=6;
	
	public static final Integer CRCODE_AUTH_ERROR_CODE_FAIL=5;

	public static final Integer CRCODE_AUTH_ERROR_CODE_UNKDTKCODE=7;

	public static final Integer CRCODE_AUTH_ERROR_CODE_NEED_APPLY=8;

	public static final Integer CRCODE_AUTH_ERROR_CODE_NEED_BUY=9;

	public static final Integer CRCODE_AUTH_ERROR_CODE_NEED_BOOKBUY=10;

	/**
	 * Defaults to success (0), so only failures need a call to setErrorCode.
	 */
	private Integer errorCode=CRCODE_AUTH_ERROR_CODE_SUCCESS;

	private String errorMsg;

	private CrCodeDTO crcode;

	/**
	 * A non-blank custom errorMsg wins. Otherwise the code is matched against each constant with
	 * equals and mapped to a fixed message. For example, errorCode 9 with no custom message gives
	 * the must-buy text. Success, null or any unlisted code yields an empty string.
	 */
	public String getErrorMsg() {
		return StringUtil.isNotBlank(errorMsg) ? errorMsg : CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(errorCode) ? "" :
				CRCODE_AUTH_ERROR_CODE_NEED_LOGIN.equals(errorCode) ? "需要登录才能访问该内容" :
				CRCODE_AUTH_ERROR_CODE_NEED_BOOKAUTH.equals(errorCode) ? "该内容需绑定学习卡查看 是否前去绑定？" :
				CRCODE_AUTH_ERROR_CODE_RESOURCE_NOEXIST.equals(errorCode) ? "暂未添加资源或资源已下架" :
				CRCODE_AUTH_ERROR_CODE_CRCODE_NOEXIST.equals(errorCode) ? "内容不存在或已经下线" :
				CRCODE_AUTH_ERROR_CODE_FAIL .equals(errorCode) ? "认证失败,未知错误" :
				CRCODE_AUTH_ERROR_CODE_CRCODE_SPECIL_USER.equals(errorCode) ? "您没有访问权限！" :
				CRCODE_AUTH_ERROR_CODE_UNKDTKCODE.equals(errorCode) ? "非官方二维码！" :
				CRCODE_AUTH_ERROR_CODE_NEED_APPLY.equals(errorCode) ? "需要申请后访问！" :
				CRCODE_AUTH_ERROR_CODE_NEED_BUY.equals(errorCode) ? "需要购买后访问！" :
				CRCODE_AUTH_ERROR_CODE_NEED_BOOKBUY.equals(errorCode) ? "书籍需要购买后访问！" :
						"";
	}

	/**
	 * Ignores any custom errorMsg and always derives the text from the code. The login, buy and
	 * card-binding cases tell the user to get the mobile app, and code 7 is shown as a network
	 * loading error instead of the unofficial-code text. Null or unlisted codes give an empty
	 * string.
	 */
	public String getWebErrorMsg() {
		return  CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(errorCode) ? "" :
				CRCODE_AUTH_ERROR_CODE_NEED_LOGIN.equals(errorCode) ? "需要登录才能访问该内容，请下载书链App，登录后访问" :
				CRCODE_AUTH_ERROR_CODE_NEED_BOOKBUY.equals(errorCode) ? "当前页面暂不支持购买体验，为保护您完整的付费体验，请下载书链App后，再次扫码购买后观看" :
				CRCODE_AUTH_ERROR_CODE_NEED_BOOKAUTH.equals(errorCode) ? "该资源需绑定学习卡，请下载上方书链App，扫描书内二维码绑定学习卡后再访问" :
				CRCODE_AUTH_ERROR_CODE_RESOURCE_NOEXIST.equals(errorCode) ? "暂未添加资源或资源已下架" :
				CRCODE_AUTH_ERROR_CODE_CRCODE_NOEXIST.equals(errorCode) ? "内容不存在或已经下线" :
				CRCODE_AUTH_ERROR_CODE_FAIL.equals(errorCode) ? "认证失败,未知错误" :
				CRCODE_AUTH_ERROR_CODE_CRCODE_SPECIL_USER.equals(errorCode) ? "您没有访问权限！" :
				CRCODE_AUTH_ERROR_CODE_UNKDTKCODE.equals(errorCode) ? "网络加载出错，请稍后重试" :
				CRCODE_AUTH_ERROR_CODE_NEED_BUY.equals(errorCode) ? "当前页面暂不支持购买体验，为保护您完整的付费体验，请下载书链App后，再次扫码购买后观看" :
				CRCODE_AUTH_ERROR_CODE_NEED_APPLY.equals(errorCode) ? "需要申请后访问" :
						"";
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public CrCodeDTO getCrcode() {
		return crcode;
	}

	public void setCrcode(CrCodeDTO crcode) {
		this.crcode = crcode;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * No check against the constants. An unlisted value makes both message getters return an empty
	 * string, unless getErrorMsg has a custom message to return.
	 */
	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}
	
}
