/*
 * Adapts the loading callback to a NetCallBackBizHandler, optionally tagged with netActionTag so
 * one handler can tell which request answered. Successful data, including data served from the
 * cache, goes to handleSuccess together with the tag. Failures go to handleFail(result, response)
 * when handleFail() returns true, otherwise to the base failure path. Each constructor forwards
 * the dialog options to the matching BaseNetLoadCallBack constructor and stores the handler, plus
 * the tag in the tagged set.
 */
package com.valrevio.base.net;

import android.app.Activity;

import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;

import java.lang.reflect.Type;

public class NetCallBackHandle<T> extends BaseNetLoadCallBack<T> {

	/**
	 * When this is null, success data is dropped and every failure takes the base path.
	 */
	private NetCallBackBizHandler bizHandler;
	
	/**
	 * Stays null for the untagged constructors, so handleSuccess then receives a null tag.
	 */
	private String netActionTag;

	/**
	 * The untagged constructors pass the Activity, data Class or Type, and dialog options through
	 * unchanged.
	 */
	public NetCallBackHandle(Activity context, Class tClass,
			NetCallBackBizHandler bizHandler) {
		super(context, tClass);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity context, Class tClass,
			boolean isRunnUIThread, boolean isShowDialog,
			NetCallBackBizHandler bizHandler) {
		super(context, tClass, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity activity, Class tClass, String tipTitle,
			String tipMsg, boolean isRunnUIThread, boolean isShowDialog,
			NetCallBackBizHandler bizHandler) {
		super(activity, tClass, tipTitle, tipMsg, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity activity, Class tClass, String tipTitle,
			String tipMsg, boolean isRunnUIThread,
			NetCallBackBizHandler bizHandler) {
		super(activity, tClass, tipTitle, tipMsg, isRunnUIThread);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity activity, Class tClass, String tipTitle,
			String tipMsg, NetCallBackBizHandler bizHandler) {
		super(activity, tClass, tipTitle, tipMsg);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity context, Type type, boolean isRunnUIThread,
			boolean isShowDialog, NetCallBackBizHandler bizHandler) {
		super(context, type, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity context, Type type, String tipTitle,
			String tipMsg, boolean isRunnUIThread, boolean isShowDialog,
			NetCallBackBizHandler bizHandler) {
		super(context, type, tipTitle, tipMsg, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity context, Type type, String tipTitle,
			String tipMsg, boolean isRunnUifThread,
			NetCallBackBizHandler bizHandler) {
		super(context, type, tipTitle, tipMsg, isRunnUifThread);
		this.bizHandler = bizHandler;
	}

	public NetCallBackHandle(Activity context, Type type, String tipTitle,
			String tipMsg, NetCallBackBizHandler bizHandler) {
		super(context, type, tipTitle, tipMsg);
		this.bizHandler = bizHandler;
	}



	public NetCallBackHandle(Activity context, Type type,
			NetCallBackBizHandler bizHandler) {
		super(context, type);
		this.bizHandler = bizHandler;
	}


	//带网络tag的回调方法构造
	
	public NetCallBackHandle(Activity context, Class tClass,
			NetCallBackBizHandler bizHandler,String netActionTag) {
		super(context, tClass);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity context, Class tClass,
			boolean isRunnUIThread, boolean isShowDialog,
			NetCallBackBizHandler bizHandler,String netActionTag) {
		super(context, tClass, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity activity, Class tClass, String tipTitle,
			String tipMsg, boolean isRunnUIThread, boolean isShowDialog,
			NetCallBackBizHandler bizHandler,String netActionTag) {
		super(activity, tClass, tipTitle, tipMsg, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity activity, Class tClass, String tipTitle,
			String tipMsg, boolean isRunnUIThread,
			NetCallBackBizHandler bizHandler,String netActionTag) {
		super(activity, tClass, tipTitle, tipMsg, isRunnUIThread);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity activity, Class tClass, String tipTitle,
			String tipMsg, NetCallBackBizHandler bizHandler,String netActionTag) {
		super(activity, tClass, tipTitle, tipMsg);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity context, Type type, boolean isRunnUIThread,
			boolean isShowDialog, NetCallBackBizHandler bizHandler,String netActionTag) {
		super(context, type, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity context, Type type, String tipTitle,
			String tipMsg, boolean isRunnUIThread, boolean isShowDialog,
			NetCallBackBizHandler bizHandler,String netActionTag) {
		super(context, type, tipTitle, tipMsg, isRunnUIThread, isShowDialog);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity context, Type type, String tipTitle,
			String tipMsg, boolean isRunnUifThread,
			NetCallBackBizHandler bizHandler,String netActionTag) {
		super(context, type, tipTitle, tipMsg, isRunnUifThread);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	public NetCallBackHandle(Activity context, Type type, String tipTitle,
			String tipMsg, NetCallBackBizHandler bizHandler,String netActionTag) {
		super(context, type, tipTitle, tipMsg);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}



	/**
	 * Like the other tagged constructors, this uses the default dialog text, shows the dialog, and
	 * stores the tag for handleSuccess.
	 */
	public NetCallBackHandle(Activity context, Type type,
			NetCallBackBizHandler bizHandler,String netActionTag) {
		super(context, type);
		this.bizHandler = bizHandler;
		this.netActionTag = netActionTag;
	}

	@Override
	public void bizSuccessProcess(RPCResult t, NetResponse response) {

		// A non-success result shows its message as a toast on the activity instead of reaching
		// the handler.
		if (t.isSuccess()) {
			bizSuccess(t.getData());
		} else {
			
			CustomToast.showToast(context, t.getMsg());
		}

	}
	
	/**
	 * bizSuccess(T) erases to bizSuccess(Object), so this raw signature overrides it. The same
	 * method gets both cached data from preExecute and fresh data.
	 */
	@Override
	public void bizSuccess(Object t) {
		
		if (bizHandler != null) {
			bizHandler.handleSuccess(this.netActionTag,t);
		}
	}

	
	@Override
	public void failure(RPCResult<T> result, NetResponse<T> response) {
		// handleFail() is checked first. If it returns true, the base path is skipped entirely,
		// including the error handlers.
		if(bizHandler != null && bizHandler.handleFail()){
			bizHandler.handleFail(result, response);
		}else{
			// These constructors never set the base INetDataHandler, so the base path only copies
			// the message and runs any matching error handler.
			super.failure(result, response);
		}
	}
}
