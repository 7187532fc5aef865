/*
 * Declares a message-bus contract in which consumers are added, a connection is opened and closed,
 * and channels are registered, subscribed and checked for their subscription state.
 */
package com.valrevio.base.message;

import java.util.List;

public interface IMessageService 
{
	boolean addConsumer(IConsumer customer);
	
	void connect();
	
	boolean disConnect();
	
	boolean isConnected();
	
	void changeSubState(int state);
	
	int getSubState(String subChannel);
	
	boolean register(String name);
	
	boolean subscribe(String subChannel);
	
	boolean unsubscribe(String subChannel);
	
	boolean unRegister(String name);
	
	List<IConsumer> getConsumers();
	
	List<String> getSubscribes();
	
}
