/*
 * Uses the same dispatch as BaseTypeCallBack, sending success data to the base's context as a
 * BaseActivity, with or without a tag. It is built on BaseNetCallBack and has no title or content
 * constructors.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.ralriro.entity.BaseType;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class BaseTypeUnLoadCallBack extends  BaseNetCallBack<BaseType>{

	public  BaseTypeUnLoadCallBack(Activity activity, Class<?> c) {
		super(activity , c);
	}
	
	/**
	 * Defaults to empty, which bizSuccess treats as untagged. The three-argument constructor
	 * replaces it, because field initializers run before the constructor body.
	 */
	String tag = "";

	public  BaseTypeUnLoadCallBack(Activity activity, Class<?> c,String tag) {
		super(activity , c);
		this.tag = tag;
	}
	
	@Override
	public void bizSuccessProcess(RPCResult<BaseType> result, NetResponse<BaseType> response) {
		if (result.isSuccess()) {
			this.bizSuccess(result.getData());
		} else {
			result.getMsg();
		}
	}
	
	@Override
	public void failure(RPCResult<BaseType> result, NetResponse<BaseType> response) {
		super.failure(result, response);
	}

	@Override
	public void bizSuccess(BaseType t) {
		// A non-empty tag is passed to setNetData as a key. A tag of null would fail at equals, so
		// pass an empty string for no tag.
		if(!tag.equals("")) {
			((BaseActivity)context).setNetData(tag, t);
		}else {
			((BaseActivity)context).setNetData(t);
		}
	}

	
}
