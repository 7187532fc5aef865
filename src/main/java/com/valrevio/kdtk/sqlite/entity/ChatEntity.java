/*
 * Maps one chat message row in the chat table and defines int constants for message direction,
 * kind and sending state. The getters unbox the stored Long and Integer fields and return 0 for
 * anything unset. The setters take primitives, so a field is non-null once it has been set.
 */
package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

@TableEntity(tableName="chat")
public class ChatEntity  implements ITableEntity
{

	/**
	 * The numbers repeat across the three groups, for example 1 is MSG_IN, MSG_TEXT and
	 * MSG_SENDING. A stored value means something only together with the field it is stored in.
	 */
	public static final int MSG_IN = 1;
	public static final int MSG_OUT = 2;
	
	public static final int MSG_TEXT = 1;
	public static final int MSG_IMAGE = 2;
	public static final int MSG_VOICE = 3;
	
	public static final int MSG_SENDING = 1;
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_FAILURE = 3;
	
	/**
	 * dbid is the primary key, but the logic id below is the separate id column.
	 */
	@TableColumn(isPrimaryKey=true)
	private Long dbid;
	
	@TableColumn
	private Long id;
	
	@TableColumn
	private String content;

	@TableColumn
	private Long userId;
	
	@TableColumn
	private Long otherUserId;
	
	@TableColumn
	private Integer direction;
	
	@TableColumn
	private Integer type;
	
	@TableColumn
	private Integer status;
	
	@TableColumn
	private Long gmtCreate;
	
	@TableColumn
	private Long gmtModified;

	/**
	 * Returns the boxed id, so this is null for a new message while getId() returns 0 for the same
	 * message.
	 */
	@Override
	public Long getLogicId()
	{
		return id;
	}

	@Override
	public String getLogicIdColmun() {
		return "id";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	/**
	 * A 0 result cannot be told apart from a stored 0, and the other primitive getters work the
	 * same way.
	 */
	public long getDbid()
	{
		return dbid != null ? dbid.longValue() : 0;
	}

	public void setDbid(long dbid)
	{
		this.dbid = dbid;
	}

	public long getId()
	{
		return id != null ? id.longValue() : 0;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public long getUserId()
	{
		return userId != null ? userId.longValue() : 0;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public long getOtherUserId()
	{
		return otherUserId != null ? otherUserId.longValue() : 0;
	}

	public void setOtherUserId(long otherUserId)
	{
		this.otherUserId = otherUserId;
	}

	public int getDirection()
	{
		return direction != null ? direction : 0;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public int getType()
	{
		return type != null ? type : 0;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getStatus()
	{
		return status != null ? status : 0;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public long getGmtCreate()
	{
		return gmtCreate != null ? gmtCreate : 0;
	}

	public void setGmtCreate(long gmtCreate)
	{
		this.gmtCreate = gmtCreate;
	}

	public long getGmtModified()
	{
		return gmtModified != null ? gmtModified : 0;
	}

	public void setGmtModified(long gmtModified)
	{
		this.gmtModified = gmtModified;
	}
	
	
}
