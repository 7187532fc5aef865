package com.valrevio.base.sqlite.entity;

import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.yt.ytdeep.client.dto.UserNetDetailDTO;

import java.util.List;

/**
 * A request that failed with an HTTP error, kept locally (RequestManager.storeNetFailedRequest)
 * until it is reported to the server.
 */
@TableEntity(tableName = "user_net_detail", tableDesc = "网络请求失败记录")
public class UserNetDetailEntity implements ITableEntity {

	@TableColumn(isPrimaryKey = true)
	private Long dbid;

	@TableColumn
	private String url;

	@TableColumn
	private String params;

	/**
	 * HTTP status code as text.
	 */
	@TableColumn
	private String state;

	@TableColumn
	private String msg;

	@TableColumn
	private Long userId;

	@TableColumn
	private Long gmtCreate;

	@TableColumn
	private Long gmtModified;

	/**
	 * Every failure is a new row, so there is no logic id.
	 */
	@Override
	public Long getLogicId() {
		return null;
	}

	@Override
	public String getLogicIdColmun() {
		return null;
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	/**
	 * The report form of a stored failure: the DTO gets the properties of the same name (url,
	 * params, state, msg, userId, gmtCreate, gmtModified); the local dbid is not sent.
	 */
	public static UserNetDetailDTO fromUserNetDetail(UserNetDetailEntity entity) {
		return SerializableTool.deserialize(SerializableTool.serialize(entity), UserNetDetailDTO.class);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Long getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Long gmtModified) {
		this.gmtModified = gmtModified;
	}
}
