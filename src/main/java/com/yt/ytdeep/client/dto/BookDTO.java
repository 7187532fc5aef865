/*
 * Serializable book bean extending BaseDTO that carries a book's identity, descriptive text,
 * price, access rules and AR download links between layers. Each field is read and written only
 * through its own getter and setter. None of these validates, copies or derives anything, so the
 * constants here are the only fixed values and callers decide what each field holds.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A book. authType and authVal say what using its resources needs (the values match
 * CrCodeDTO's CRCODE_AUTH_CODE_*; for NEED_PRICE authVal is the price in fen); userAuthVal says
 * whether the current user has bought it.
 */
public class BookDTO extends BaseDTO implements Serializable {

	/**
	 * Fixed at 1, so Java serialization still reads a stream written before a field was added,
	 * leaving that field at its default, but rejects one once a field's type has changed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These are boxed Integer constants, so compare authType with equals. Using == on two Integer
	 * objects compares references, and it only happens to match here because 2 and 4 fall in the
	 * small-value cache that Integer.valueOf shares.
	 */
	public static final Integer BOOK_AUTH_CODE_NEED_BOOK_AUTH = 2; // 需要课本权限(学习卡)
	public static final Integer BOOK_AUTH_CODE_NEED_PRICE = 4; // 需要单独购买
	/**
	 * userAuthVal is checked against these two codes. A null userAuthVal equals neither, so a test
	 * for BUYED alone treats an unset value as not bought.
	 */
	public static final Integer BOOK_AUTH_USERAUTHVAL_UNBUY = 40; // 用户未购买
	public static final Integer BOOK_AUTH_USERAUTHVAL_BUYED = 41; // 用户已购买

	private Long id;
	private String name;
	private String idSign;
	private String description;
	private String author;
	private String publisher;
	private String thumbnails;
	private String buyUrl;
	/**
	 * Whole fen in an Integer, e.g. 1990 is 19.90 yuan. It is null when unset, so unboxing it for
	 * arithmetic needs a null check first.
	 */
	private Integer bookPrice; // 分
	private Integer authType;
	/**
	 * Held as a String, so a price kept here has to be parsed before use, e.g. "1990" becomes 1990
	 * fen. Parsing fails on null or non-numeric text.
	 */
	private String authVal;
	private Integer userAuthVal;
	/**
	 * Primitive, so it reads false until set. spoken, by contrast, is a Boolean that stays null
	 * until set and throws NullPointerException if it is unboxed without a check.
	 */
	private boolean resource; // 是否有图书资源
	private Boolean spoken; // 是否有口语评测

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

	public String getIdSign() {
		return idSign;
	}

	public void setIdSign(String idSign) {
		this.idSign = idSign;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getBuyUrl() {
		return buyUrl;
	}

	public void setBuyUrl(String buyUrl) {
		this.buyUrl = buyUrl;
	}

	public Integer getBookPrice() {
		return bookPrice;
	}

	public void setBookPrice(Integer bookPrice) {
		this.bookPrice = bookPrice;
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

	public Integer getUserAuthVal() {
		return userAuthVal;
	}

	public void setUserAuthVal(Integer userAuthVal) {
		this.userAuthVal = userAuthVal;
	}

	public boolean isResource() {
		return resource;
	}

	public void setResource(boolean resource) {
		this.resource = resource;
	}

	public Boolean getSpoken() {
		return spoken;
	}

	public void setSpoken(Boolean spoken) {
		this.spoken = spoken;
	}

	private Long arVersion; // AR内容的版本
	private String arXmlUrl; // AR识别数据集(xml)
	private String arDataUrl; // AR识别数据集(dat)
	private String arMapUrl; // 识别图与资源的对应
	private String arResUrl; // AR资源包

	public Long getArVersion() {
		return arVersion;
	}

	public void setArVersion(Long arVersion) {
		this.arVersion = arVersion;
	}

	public String getArXmlUrl() {
		return arXmlUrl;
	}

	public void setArXmlUrl(String arXmlUrl) {
		this.arXmlUrl = arXmlUrl;
	}

	public String getArDataUrl() {
		return arDataUrl;
	}

	public void setArDataUrl(String arDataUrl) {
		this.arDataUrl = arDataUrl;
	}

	public String getArMapUrl() {
		return arMapUrl;
	}

	public void setArMapUrl(String arMapUrl) {
		this.arMapUrl = arMapUrl;
	}

	public String getArResUrl() {
		return arResUrl;
	}

	public void setArResUrl(String arResUrl) {
		this.arResUrl = arResUrl;
	}
}
