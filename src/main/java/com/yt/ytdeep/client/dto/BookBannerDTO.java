package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

/**
 * A banner shown on a book's detail page.
 */
public class BookBannerDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Integer BOOKBANNER_LOCATION_BOOKRECOMMEND = 51; // 图书详情页推荐
}
