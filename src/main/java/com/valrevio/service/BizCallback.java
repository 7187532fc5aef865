package com.valrevio.service;

/**
 * The answer of a business call (BookApi, the repositories): onBizLoading() when the request goes
 * out, then either onBizSuccess() with its result or onBizFailed() with the server's message.
 */
public interface BizCallback<T> {

    void onBizLoading();

    void onBizSuccess(T result);

    void onBizFailed(String errorMsg);
}
