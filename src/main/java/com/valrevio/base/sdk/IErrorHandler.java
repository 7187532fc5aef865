/*
 * Pairs an error code with handling of an RPCResult.
 */
package com.valrevio.base.sdk;

/**
 * 错误统一处理接口
 */
public interface IErrorHandler {

    public int getErrorCode();

    public void doHandle(RPCResult result);

}
