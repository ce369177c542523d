/*
 * Receives WeChat SDK callbacks through Umeng's WXCallbackActivity, overriding onReq and onResp
 * with empty bodies, so both callbacks are ignored.
 */
package com.quarora.ui.wxapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
	}

}
