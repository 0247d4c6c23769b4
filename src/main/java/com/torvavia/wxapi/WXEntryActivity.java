/*
 * Handles WeChat SDK callbacks: the intent that starts or reuses this activity goes to
 * api.handleIntent, which calls back onReq or onResp. A response becomes a success or failure
 * event, and both callbacks close the page.
 */
package com.torvavia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.pc.ioc.event.EventBus;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvavia.R;
import com.torvavia.ShareFaild;
import com.torvavia.ShareSuccess;

/**
 * 微信分享结果回调页：把结果以ShareSuccess/ShareFaild通知到分享的页面，然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wxentry);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls in step with the one being
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any code other than ERR_OK counts as a failure.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			EventBus.getDefault().post(new ShareSuccess());
		} else {
			EventBus.getDefault().post(new ShareFaild());
		}
		finish();
	}
}
