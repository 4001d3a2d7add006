/*
 * Shows the result of an offline-store payment passed in as a serialized OfflineStorePayInfo under
 * the "info" extra. onCreate fills the amount, cash, score, detail and order id from that object
 * and stamps the device's current time as the order time. It marks the payment as successful, then
 * posts to get_random_score to learn how many tea beans were granted and updates txtGetTeaBean
 * when the reply or failure arrives. startActivity launches this screen and finishes the calling
 * activity.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.OfflineStorePayInfo;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class InsidePayActivity extends DragLeftBackActivity
{
	/**
	 * 应用级别的上下文
	 */
	private AppContext ctx;
	/**
	 * 支付的信息
	 */
	private OfflineStorePayInfo info;
	/**
	 * 顶部的工具栏
	 */
	private Toolbar baseToolbar;
	private TextView txtPayResult;
	private TextView txtAmount;
	private TextView txtUseCash;
	private TextView txtUseScore;
	private TextView txtDetail;
	private TextView txtOrderid;
	private TextView txtOrderStatus;
	private TextView txtOrderTime;
	private TextView txtGetTeaBean;
	/**
	 * 货币前面的符合
	 */
	private String rmb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pay_result);
		// Used as a format pattern: the text from AmountUtils.intToString fills it for both the
		// amount and the cash lines.
		rmb = getString(R.string.rmb);
		// The extra must be present; every following line reads from info.
		info = (OfflineStorePayInfo) this.getIntent().getSerializableExtra("info");
		txtPayResult = findViewObject(R.id.txtPayResult);
		txtAmount = findViewObject(R.id.txtAmount);
		txtAmount.setText(String.format(rmb, AmountUtils.intToString(info.getCommitAmount())));
		txtUseCash = findViewObject(R.id.txtUseCash);
		txtUseCash.setText(String.format(rmb, AmountUtils.intToString(info.getCurrency())));
		txtUseScore = findViewObject(R.id.txtUseScore);
		// Concatenating with an empty string turns the numeric score into text.
		txtUseScore.setText("" + info.getScore());
		txtDetail = findViewObject(R.id.txtDetail);
		txtDetail.setText(info.getDetail());
		txtOrderid = findViewObject(R.id.txtOrderid);
		txtOrderid.setText(info.getOrderid());
		txtOrderStatus = findViewObject(R.id.txtOrderStatus);
		txtOrderTime = findViewObject(R.id.txtOrderTime);
		// The time shown comes from the device clock when the screen opens, not from the payment
		// data.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		txtOrderTime.setText(sdf.format(new Date()));
		txtGetTeaBean = findViewObject(R.id.txtGetTeaBean);
		ctx = AppContext.getInstance();
		setToolbar();
		// Both labels read success unconditionally; only the tea bean line waits on the request.
		txtPayResult.setText("支付成功");
		txtOrderStatus.setText("支付成功");
		txtGetTeaBean.setText("正在随机获取系统赠送的茶豆,请稍后...");
		doGetRandomTeaBean();
	}

	/**
	 * 请求本次支付随机赠送的茶豆
	 */
	private void doGetRandomTeaBean()
	{
		// The order id and the account from the app context identify the payment whose tea bean
		// grant is requested.
		final HttpPost getRandomScore = new HttpPost(ctx.getFullUrl("get_random_score"));
		getRandomScore.addRequestParameter("orderid", info.getOrderid());
		getRandomScore.addRequestParameter("accountid", ctx.getAccount());
		this.ctx.getHttpExecutor().doRequest(getRandomScore, new JsonResponseListener()
		{

			@Override
			protected void onSuccess(ArrayMap<String, Typer> t)
			{
				// A reply without a "score" key shows the apology text; otherwise its string value
				// fills the count in the message.
				if (t.get("score") != null)
				{
					txtGetTeaBean.setText(String.format("本次支付您已经幸运的领取到%s个茶豆", t.get("score").getString()));
				}
				else
					txtGetTeaBean.setText(String.format("抱歉!本次支付未能领取到茶豆"));
			}

			@Override
			public void fail(String url, Map<String, Typer> params, Exception e)
			{
				// The base failure handling runs first, then the label tells the user to check the
				// tea bean details later.
				super.fail(url, params, e);
				txtGetTeaBean.setText("系统繁忙,请稍后至个人中心茶豆明细中查看");
			}
		});
	}

	/**
	 * 设置顶部工具栏
	 */
	private void setToolbar()
	{
		baseToolbar = findViewObject(R.id.baseToolbar);
		baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
		WidgetUtils.setBaseToolbarTitle(baseToolbar, "订单支付");
		WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);
		RippleRelativeLayout btnToBack = findViewObject(baseToolbar, R.id.btnToBack);
		// finish is called when the ripple animation completes, not on the raw click.
		btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleRelativeLayout rippleView)
			{
				finish();
			}
		});
	}

	public static final void startActivity(Activity activity, OfflineStorePayInfo info)
	{
		Intent intent = new Intent(activity, InsidePayActivity.class);
		intent.putExtra("info", info);
		activity.startActivity(intent);
		// The caller is finished right after the start request.
		activity.finish();
	}
}
