/*
 * Lets a service receive the RPCEngine it sends requests through.
 */
package com.valrevio.base.sdk;

/**
 * SDK里需要服务实现的接口
 * 
 */
public interface IRPCService {
	public void setEngine(RPCEngine engine);
}
