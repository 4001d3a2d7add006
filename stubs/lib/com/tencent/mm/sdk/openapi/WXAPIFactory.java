/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (billing: not served, not rebuilt). There is no
 * WeChat app here: the API reports no support, and a payment request is answered, to the handler
 * the screen gave handleIntent, with a not-paid error code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi();
	}

	public static class WXApi implements IWXAPI {

		private IWXAPIEventHandler handler;

		public boolean registerApp(String appId) {
			return false;
		}

		public int getWXAppSupportAPI() {
			return 0;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			this.handler = handler;
			return false;
		}

		public boolean sendReq(BaseReq req) {
			final IWXAPIEventHandler target = handler;
			if (target == null) return false;
			final BaseResp resp = new BaseResp();
			resp.errCode = payResult(req);
			resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? null : "WeChat is not installed";
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.onResp(resp);
				}
			});
			return true;
		}

		/** The answer to every payment: not paid. */
		public int payResult(BaseReq req) {
			return BaseResp.ErrCode.ERR_COMM;
		}
	}
}
