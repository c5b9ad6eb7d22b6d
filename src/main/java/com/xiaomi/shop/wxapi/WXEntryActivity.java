/*
 * Activity that receives share results from the WX open SDK and the Weibo share SDK. Each create
 * or new intent hands the intent to both SDK handlers. The callback that fires sets an activity
 * result and posts a ShareCallBackEvent with type 1 for WX or 2 for Weibo, plus the SDK's error
 * code, and then finishes.
 */
package com.xiaomi.shop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.shop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.event.ShareCallBackEvent;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,IWeiboHandler.Response {
	private IWXAPI api;
	private IWeiboShareAPI weibo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_entry_activity);
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initData reads getIntent(), so without setIntent the earlier intent would be handled
		// again.
		setIntent(intent);
		initData();
	}

	private void initData() {
		api = ShopApp.getInstanceWXAPI();
		// The same intent goes to both SDKs, whose callbacks are onResp and onResponse below.
		api.handleIntent(getIntent(), this);

		weibo = ShopApp.getInstanceWEIBO();
		weibo.handleWeiboResponse(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(final BaseResp resp) {
		// The result extras and the event carry the same pair: type 1 for this callback and the
		// SDK's errCode. finish() closes the activity once both are sent.
		Intent intent = new Intent();
		intent.putExtra("share_response_type", 1);
		intent.putExtra("share_response_code", resp.errCode);
		setResult(RESULT_OK, intent);

		final ShareCallBackEvent event = new ShareCallBackEvent();
		event.type = 1;
		event.code = resp.errCode;
		EventBus.getDefault().post(event);
		finish();
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Same pattern as onResp, with type 2.
		Intent intent = new Intent();
		intent.putExtra("share_response_type", 2);
		intent.putExtra("share_response_code", baseResponse.errCode);
		setResult(RESULT_OK, intent);

		final ShareCallBackEvent event = new ShareCallBackEvent();
		event.type = 2;
		event.code = baseResponse.errCode;
		EventBus.getDefault().post(event);

		finish();
	}
}
