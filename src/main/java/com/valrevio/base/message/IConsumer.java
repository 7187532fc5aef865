package com.valrevio.base.message;

/**
 * Per the isFilter contract, returning true means consume is skipped for that message.
 */
public interface IConsumer 
{
	
	/** 获取消息的channel信息，同一类消息频道设置相同值 */
	String getMsgType();
	
	/** 接收消息的处理  
	 * @return true 表示会告诉中间件已收到并处理消息，false则表示不进行消息回执*/
	
	boolean consume(String msgType, String msgBody);
	
	/**消息是否进行过滤   
	 *@param msgType   消息类型
	 *@param msgBody    消息体
	 *@return true 则表示不进行消息消费*/
	
	boolean isFilter(String msgType, String msgBody);
	
}
