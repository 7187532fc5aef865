/*
 * Handles the result of a Weibo share. onCreate builds and registers the share API, then hands the
 * launch intent to handleWeiboResponse with this activity as the handler; onNewIntent does the
 * same for any later intent. onResponse gives feedback according to the error code and closes the
 * activity in every case, including a null response.
 */
package com.valrevio.zzm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.util.AppPaths;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {

	private IWeiboShareAPI shareApi = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		shareApi.registerApp();

		//检测 Intent 是否不为 null，防止无意义的运行
		if (getIntent() != null) {
			shareApi.handleWeiboResponse(getIntent(), WBShareActivity.this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareApi.handleWeiboResponse(intent, WBShareActivity.this);

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			// Code 0 awards share points when AppPaths.sharePointEnabled is set, and otherwise
			// shows a success toast. Code 2 shows a failure toast. Any other code closes silently.
			switch (baseResp.errCode) {
			case 0: //分享成功
				if(AppPaths.sharePointEnabled){
					ShareBaseActivity.receiveSharePoint();
				}else {
					CustomToast.showToast(R.string.share_success);
				}
				break;
			case 2:	//分享失败
				CustomToast.showToast(R.string.share_failed);
				break;
			default:
				break;
			}
		}
		finish();
	}
}
