/*
 * Shows an offline-store order summary, runs one Alipay payment for it, then reports the outcome.
 * startActivity puts the order info and a prepared payInfo string into the intent. onCreate fills
 * the order fields from the info, and onStart launches the blocking PayTask on a worker thread.
 * The raw result comes back to the main thread through mHandler. Depending on the status, the
 * handler reveals the result card and asks the server for a random bean reward, shows a dialog
 * that ends the screen, or marks the failure and tells the server to close the payment.
 */
package cn.calvebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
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
import cn.calvebex.pay.AlipayPayResult;
import cn.calvebex.utils.AmountUtils;
import cn.calvebex.utils.AppUtils;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AlipayActivity extends DragLeftBackActivity {
	/**
	 * Message code that mHandler treats as a finished payment; any other what value is ignored.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private TextView txtAmount;
	private TextView txtUseCash;
	private TextView txtUseScore;
	private TextView txtDetail;
	private TextView txtOrderid;
	private TextView txtOrderStatus;
	private TextView txtOrderTime;
	private TextView txtGetTeaBean;
	private Toolbar baseToolbar;
	private String rmb;
	private CardView cardView;
	private TextView txtPayResult;
	private OfflineStorePayInfo info;
	private AppContext ctx;
	/**
	 * Stays false until a payment is started and is never reset, so each instance makes at most
	 * one payment attempt.
	 */
	private boolean isPayed;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Also set when the payment starts, so a later onStart does not launch a second
				// payment for the same order.
				isPayed = true;
				AlipayPayResult payResult = new AlipayPayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// Only a "9000" status counts as paid here; the comparison is on the raw string,
				// so a null status falls through to the other branches.
				if (TextUtils.equals(resultStatus, "9000")) {
					updateView("支付成功", true);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						// For status "8000" the code does not report failure or close the payment;
						// the user gets a non-cancelable dialog whose button closes the screen.
						showErrorAlert("警告-支付失败", "支付宝支付结果返回异常,如订单中无此订单,请联系客户查询", "确定");
					} else {
						updateView("支付失败", false);
						// Any other status is treated as a failed payment, and the server is asked
						// to close it for this order and course; the response content is not used.
						HttpPost closePay = new HttpPost(ctx.getFullUrl("alipay_client_close_payment"));
						closePay.addRequestParameter("orderid", info.getOrderid());
						closePay.addRequestParameter("payCourse", info.getCourse());
						ctx.getHttpExecutor().doRequest(closePay,new JsonResponseListener(){
							@Override
							protected void onSuccess(ArrayMap<String, Typer> t) {
								
							}});
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Reveals the result card hidden in onCreate and writes the status text; on success it also
	 * starts the reward request, whose answer later replaces the waiting message.
	 */
	private void updateView(String txt, boolean isSuccess) {
		cardView.setVisibility(View.VISIBLE);
		if (isSuccess) {
			txtPayResult.setText(txt);
			txtOrderStatus.setText(txt);
			// 随机获取系统赠送的茶豆
			txtGetTeaBean.setText("正在随机获取系统赠送的茶豆,请稍后...");
			doGetRandomTeaBean();
		} else {
			txtOrderStatus.setText(txt);
			txtPayResult.setText(txt);
			txtGetTeaBean.setText("由于支付失败,你未能获取茶豆");
		}
	}

	private void doGetRandomTeaBean() {
		HttpPost getRandomScore = new HttpPost(ctx.getFullUrl("get_random_score"));
		getRandomScore.addRequestParameter("orderid", info.getOrderid());
		getRandomScore.addRequestParameter("accountid", ctx.getAccount());
		ctx.getHttpExecutor().doRequest(getRandomScore, new JsonResponseListener() {
			@Override
			protected void onSuccess(ArrayMap<String, Typer> t) {
				// The reward count is read from the score key of the JSON reply; a reply without
				// it shows the no-reward message instead.
				if (t.get("score") != null) {
					txtGetTeaBean.setText(String.format("本次支付您已经幸运的领取到%s个茶豆", t.get("score").getString()));
				} else {
					txtGetTeaBean.setText(String.format("抱歉!本次支付未能领取到茶豆"));
				}
			}
			
			@Override
			public void fail(String url, Map<String, Typer> params, Exception e) {
				super.fail(url, params, e);
				// When the request fails, the user is pointed to the personal centre to check the
				// reward later.
				txtGetTeaBean.setText("系统繁忙,请稍后至个人中心茶豆明细中查看");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pay_result);
		rmb = this.getString(R.string.rmb);
		isPayed = false;
		// Every field filled below reads from this object, so the intent must carry it.
		info = (OfflineStorePayInfo) getIntent().getSerializableExtra("info");

		cardView = this.findViewObject(R.id.cardView);
		cardView.setVisibility(View.GONE);
		txtPayResult = this.findViewObject(R.id.txtPayResult);
		txtAmount = this.findViewObject(R.id.txtAmount);
		// Amounts arrive as ints, are converted to text by AmountUtils and then placed into the
		// rmb format string.
		txtAmount.setText(String.format(rmb, AmountUtils.intToString(info.getCommitAmount())));

		txtUseCash = this.findViewObject(R.id.txtUseCash);
		txtUseCash.setText(String.format(rmb, AmountUtils.intToString(info.getCurrency())));

		txtUseScore = this.findViewObject(R.id.txtUseScore);
		txtUseScore.setText("" + info.getScore());

		txtDetail = this.findViewObject(R.id.txtDetail);
		txtDetail.setText(info.getDetail());

		txtOrderid = this.findViewObject(R.id.txtOrderid);
		txtOrderid.setText(info.getOrderid());

		txtOrderStatus = this.findViewObject(R.id.txtOrderStatus);
		txtOrderTime = this.findViewObject(R.id.txtOrderTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		// The order time shown is the device clock when the screen opens, not a value taken from
		// the order.
		txtOrderTime.setText(sdf.format(new Date()));
		txtGetTeaBean = this.findViewObject(R.id.txtGetTeaBean);
		// Must be set before onStart, because the handler and the reward request build their URLs
		// through it.
		ctx = AppContext.getInstance();
		setToolbar();
	}

	private void setToolbar() {
		baseToolbar = findViewObject(R.id.baseToolbar);
		baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);

		WidgetUtils.setBaseToolbarTitle(baseToolbar, "订单支付");
		WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);

		RippleRelativeLayout btnToBack = findViewObject(baseToolbar, R.id.btnToBack);
		btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleRelativeLayout rippleView) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isPayed) {
			// Without the payInfo extra no payment can start, and the alert's button closes the
			// screen.
			final String payInfo = getIntent().getStringExtra("payInfo");
			/* 如果参数payInfo==null */
			if (payInfo == null) {
				showErrorAlert("警告", "参数异常,无法执行本次操作", "确定");
			} else {
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(AlipayActivity.this);
						// PayTask.pay blocks until the payment flow ends, which is why this runs
						// on its own thread and hands the result back through mHandler.
						String result = alipay.pay(payInfo, true);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				// Set before the thread starts, so an onStart that runs while the payment is still
				// in progress does not start a second one.
				isPayed = true;
				payThread.start();
			}
		}
	}

	/**
	 * Each alert built here is non-cancelable and its only button finishes the activity, so it is
	 * used only where this screen cannot continue.
	 */
	private void showErrorAlert(String title, String message, String buttonText) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Finishes the calling activity after launching, so going back from the payment result skips
	 * the screen that created the order.
	 */
	public static final void startActivity(Activity activity, OfflineStorePayInfo info, String payInfo) {
		Intent intent = new Intent(activity, AlipayActivity.class);
		intent.putExtra("payInfo", payInfo);
		intent.putExtra("info", info);
		activity.startActivity(intent);
		activity.finish();
	}
}
