/*
 * Receives WeChat payment results and relays them inside the app as local broadcasts. The SDK's
 * handleIntent parses the launching or re-delivered Intent and calls back onResp. A pay response
 * becomes a broadcast whose action is the outcome, after which the activity finishes. The progress
 * dialog opened in onResp is closed in onDestroy.
 */
package com.valvozo.greenbus.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;

/**
 * 微信支付结果回调页
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that later getIntent calls see this new result rather than the
		// Intent that first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		showProgressDialog("加载中……");
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
			// Result codes map to broadcast actions: 0 (success) sends "0", while -1 (error) and
			// -2 (user cancel) both send "-1". Any other code sends nothing but still finishes the
			// activity.
			if(resp.errCode==0){
				Intent itn = new Intent();
				itn.setAction("0");
				LocalBroadcastManager.getInstance(this).sendBroadcast(itn);
			}else if(-1==resp.errCode){
				Intent itn = new Intent();
				itn.setAction("-1");
				LocalBroadcastManager.getInstance(this).sendBroadcast(itn);
			}else if(-2==resp.errCode){
				Intent itn = new Intent();
				itn.setAction("-1");
				LocalBroadcastManager.getInstance(this).sendBroadcast(itn);
			}
			activity.finish();
		}
	}


	@Override
	public void getDate() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeProgressDialog();
	}
}
