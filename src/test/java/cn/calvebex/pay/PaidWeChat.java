package cn.calvebex.pay;

import cn.calvebex.application.AppTestSupport;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test only: the WeChat stand-in answering paid, after WeChat's notice of the payment reached the stand-in server. */
@Implements(WXAPIFactory.WXApi.class)
public class PaidWeChat {

	/** The sign of the last payment WeChat was asked for. */
	public static String sign;

	@Implementation
	protected int payResult(BaseReq req) throws Exception {
		sign = ((PayReq) req).sign;
		AppTestSupport.post("pay_notify", "prepay_id", ((PayReq) req).prepayId);
		return BaseResp.ErrCode.ERR_OK;
	}
}
