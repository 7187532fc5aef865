/*
 * Receives a BaseType and, on success, hands it to the base class's context as a BaseActivity. The
 * value goes either untagged or keyed by a tag that the caller chooses.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.ralriro.entity.BaseType;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class BaseTypeCallBack extends  BaseNetLoadCallBack<BaseType>{

	public  BaseTypeCallBack(Activity activity, Class<?> c) {
		super(activity , c);
	}
	
	/**
	 * The title and content go only to the base constructor, and tag stays empty.
	 */
	public BaseTypeCallBack(Activity activity, Class<?> c, String title, String content) {
		super(activity, c, title, content);
	}

	public BaseTypeCallBack(Activity activity, Class<?> c, String title, String content, String tag) {
		super(activity, c, title, content);
		this.tag = tag;
	}

	public BaseTypeCallBack(Activity activity, Class<?> c,String tag) {
		super(activity , c);
		this.tag = tag;
	}
	
	/**
	 * This initializer runs after super() and before a constructor body, so a tag assigned in a
	 * constructor replaces the empty default.
	 */
	String tag = "";
	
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
		// An empty tag selects the one-argument setNetData, and any other tag, such as "city", is
		// passed as the key. The context must be a BaseActivity for the cast to succeed.
		if(!tag.equals("")) {
			((BaseActivity)context).setNetData(tag, t);
		}else {
			((BaseActivity)context).setNetData(t);
		}
		
	}
	
}
