/*
 * Starts a WeChat payment from prepay fields passed as intent extras. startActivity copies each
 * entry of weixinParams into a string extra and closes the caller. onCreate registers the app id
 * with the WeChat API and builds a PayReq from those extras, using a fixed package value and the
 * sign exactly as received. A single full-screen button sends that request and logs whether
 * sendReq accepted it.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.StringCoder;
import apk.lib.coder.Typer;

import cn.calvebex.entity.OfflineStorePayInfo;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * <B>对接微信支付</B>
 */
public class WeixinPayActivity extends DragLeftBackActivity{

	/**
	 * Created for the "appid" extra in onCreate and used to send the PayReq.
	 */
	private IWXAPI api;
	/**
	 * Guards startWeixinPay so it sends its request at most once per instance.
	 */
	private boolean isReqPay;
	
	private PayReq payReq;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appid = getIntent().getStringExtra("appid");
		api = WXAPIFactory.createWXAPI(this, appid);
		api.registerApp(appid);
		isReqPay = false;
		
		// The extra names must match the keys of weixinParams: appid, partnerId, prepay_id,
		// nonce_str, timeStamp and sign. A missing key leaves that field null.
		payReq = new PayReq();
	 	payReq.appId			= getIntent().getStringExtra("appid");
	 	payReq.partnerId		= getIntent().getStringExtra("partnerId");
	 	payReq.prepayId			= getIntent().getStringExtra("prepay_id");
	 	payReq.packageValue		= "Sign=WXPay";
	 	payReq.nonceStr			= getIntent().getStringExtra("nonce_str");
	 	payReq.timeStamp		= getIntent().getStringExtra("timeStamp");
	 	
	 	List<String> params = new ArrayList<String>();
	 	params.add("appid=" + payReq.appId);
	 	params.add("noncestr=" + payReq.nonceStr);
	 	params.add("package=" + payReq.packageValue);
	 	params.add("partnerid=" + payReq.partnerId);
	 	params.add("prepayid=" + payReq.prepayId);
	 	params.add("timestamp=" + payReq.timeStamp);
	 	// signed by the server, which keeps the merchant key
	 	payReq.sign				= getIntent().getStringExtra("sign");
	 	Button button = new Button(this);
		button.setText("我日微信支付");
		setContentView(button);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The logged value only says whether the request was handed to WeChat, not whether
				// payment succeeded.
				boolean b = api.sendReq(payReq);
				logger.e(b);
			}
		});
		
	}
	
	/**
	 * Sorts the name=value pairs, joins each with a trailing '&', appends key=, and returns the
	 * uppercase MD5. For example, [b=2, a=1] with key k hashes "a=1&b=2&key=k". Sorting reorders
	 * the caller's list in place.
	 */
	private String getWeixinSign(List<String> params, String key) {
		Collections.sort(params);
		StringBuilder builder = new StringBuilder();
		for (String param : params) {
			builder.append(param).append("&");
		}
		builder.append("key=").append(key);
		String sign = StringCoder.MD5(builder.toString()).toUpperCase();
		return sign;
	}
	
	/**
	 * <B>启动微信支付的方法，携带参数</B><br>
	 * 
	 * @param weixinParams
	 * 					properties: appid,partnerId,prepay_id,nonce_str,timeStamp,sign
	 */
	public final static void startActivity(Activity activity, OfflineStorePayInfo info, ArrayMap<String, Typer> weixinParams) {
		Intent intent = new Intent(activity, WeixinPayActivity.class);
		Set<String> keys = weixinParams.keySet();
		for (String key : keys) {
			// Every value is stored as its string form, so the pay screen reads all fields with
			// getStringExtra.
			intent.putExtra(key, weixinParams.get(key).getString());
		}
		
		intent.putExtra("info", info);
		activity.startActivity(intent);
		// The calling activity finishes right after starting this one, so leaving the pay screen
		// does not return to it.
		activity.finish();
	}
	
	/**
	 * <B>微信支付的启动方法</B><br>
	 */
	protected void startWeixinPay() {
		super.onStart();
		// The first call sets the flag and sends; any later call does nothing.
		if(!isReqPay) {
			isReqPay = true;
			PayReq payReq = new PayReq();
		 	payReq.appId			= getIntent().getStringExtra("appid");
		 	payReq.partnerId		= getIntent().getStringExtra("partnerId");
		 	payReq.prepayId			= getIntent().getStringExtra("prepay_id");
		 	payReq.packageValue		= "Sign=WXPay";
		 	payReq.nonceStr			= getIntent().getStringExtra("nonce_str");
		 	payReq.timeStamp		= getIntent().getStringExtra("timeStamp");
		 	payReq.sign				= getIntent().getStringExtra("sign");
		 	api.sendReq(payReq);
		}
	}
}
