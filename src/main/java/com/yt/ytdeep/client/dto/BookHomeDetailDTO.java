/*
 * Bundles a book, its click-read data and the list of user service instances linked to that book
 * into one object. Each field is set on its own and may be null.
 */
package com.yt.ytdeep.client.dto;

import java.util.List;

public class BookHomeDetailDTO {
	private BookDTO bookDTO;
	private ClickReadDTO clickRead;

	/*图书关联的服务信息*/
	private List<UserServiceInstanceDTO> serviceList;

	public List<UserServiceInstanceDTO> getServiceList() {
		return serviceList;
	}

	public void setServiceList(List<UserServiceInstanceDTO> serviceList) {
		this.serviceList = serviceList;
	}

	public BookDTO getBookDTO() {
		return bookDTO;
	}
	public void setBookDTO(BookDTO bookDTO) {
		this.bookDTO = bookDTO;
	}

	public ClickReadDTO getClickRead() {
		return clickRead;
	}
	public void setClickRead(ClickReadDTO clickRead) {
		this.clickRead = clickRead;
	}
}
