/*
 * Maps one row of the chat_session table, which is a conversation summary holding a name, an icon,
 * the last message, a time, a direction, a new-message count and two user ids. Unlike ChatEntity,
 * its logic id is the primary key dbid. The getters unbox to 0 when a value is unset, and the
 * table is annotated with version 24 and UpgradePolicy.CLEAR.
 */
package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.UpgradePolicy;
import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

@TableEntity(tableName="chat_session", upgragePolicy=UpgradePolicy.CLEAR, version=24)
public class ChatSessionEntity implements ITableEntity {

	/**
	 * These hold the same values as ChatEntity's constants, but here they are not final.
	 */
	public static int MSG_IN = 1;
	public static int MSG_OUT = 2;
	
	@TableColumn(isPrimaryKey=true)
	private Long dbid;
	
	@TableColumn
	private String name;

	@TableColumn
	private String head_icon;

	@TableColumn
	private String last_msg;

	@TableColumn
	private Long gmt_time;

	@TableColumn
	private Integer direction;

	@TableColumn
	private Integer newcnt;

	@TableColumn
	private Long user_id;
	

	@TableColumn
	private Long other_uid;
	

	/**
	 * dbid has no getter or setter, so this method is the only read access to it.
	 */
	@Override
	public Long getLogicId() {
		return dbid;
	}

	@Override
	public String getLogicIdColmun() {
		return "dbid";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	public long getUserId() {
		return user_id != null ? user_id.longValue() : 0;
	}

	public void setUserId(long user_id) {
		this.user_id = user_id;
	}

	public long getOtherUserId() {
		return other_uid != null ? other_uid.longValue() : 0;
	}

	public void setOtherUserId(long other_uid) {
		this.other_uid = other_uid;
	}

	/**
	 * Reads newcnt, returning 0 when it was never set.
	 */
	public int getNewMsgCount() {
		return newcnt != null ? newcnt.intValue():0 ;
	}

	public void setNewMsgCount(int newcnt) {
		this.newcnt = newcnt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadIcon() {
		return head_icon;
	}

	public void setHeadIcon(String iconurl) {
		this.head_icon = iconurl;
	}

	public String getLastMsg() {
		return last_msg;
	}

	public void setLastMsg(String message) {
		this.last_msg = message;
	}

	/**
	 * This getter and its setter read and write the gmt_time column.
	 */
	public long getGmtCreate() {
		return gmt_time != null ? gmt_time.longValue() : 0;
	}

	public void setGmtCreate(long gmtTime) {
		this.gmt_time = Long.valueOf(gmtTime);
	}

	public int getDirection() {
		return direction != null ? direction.intValue() : 0;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

}
