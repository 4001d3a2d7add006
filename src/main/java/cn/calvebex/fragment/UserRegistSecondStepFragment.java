/*
 * Second registration step. The resend button stays locked during a 60-second countdown, driven
 * one tick per second by a main-thread Handler. A click passes either a resend request or the
 * entered code to the host activity as a Bundle. The countdown restarts each time the fragment
 * starts, and its pending tick is dropped when it stops.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import apk.lib.activity.AbstractFragment;
import apk.lib.utils.ToastUtil;
import cn.calvebex.R;
import cn.calvebex.activity.UserRegistActivity;

/**
 * 注册第二步：输入短信验证码；验证码刚发出，60秒后才可重发
 */
public class UserRegistSecondStepFragment extends AbstractFragment implements View.OnClickListener {

	private static final int BASE_TIME = 60;
	private EditText vcode;
	private TextView txtResend;
	private int time;
	private final Handler handler = new Handler();
	private final Runnable countDown = new Runnable() {
		public void run() {
			// Ticks show 60 down to 1 with the button disabled. The call after the tick that shows
			// 1 finds time at 0 and re-enables the button, about 60 seconds after the start.
			if (time > 0) {
				txtResend.setText(String.format(getResources().getString(R.string.user_regist_reget_vcode), time));
				txtResend.setEnabled(false);
				time--;
				handler.postDelayed(this, 1000);
			} else {
				txtResend.setText(getResources().getString(R.string.user_regist_send_code));
				txtResend.setEnabled(true);
			}
		}
	};

	@Override
	protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
		vcode = findViewById(R.id.vcode);
		txtResend = findViewById(R.id.txtResend);
		txtResend.setOnClickListener(this);
		((View) findViewById(R.id.btnNext)).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		startCountDown();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing the pending tick stops the chain from updating views while the fragment is
		// stopped.
		handler.removeCallbacks(countDown);
	}

	private void startCountDown() {
		// Dropping any queued tick first keeps a single chain running, so a restart does not make
		// the count run twice as fast.
		handler.removeCallbacks(countDown);
		time = BASE_TIME;
		// Running the first tick at once shows 60 without waiting a second.
		countDown.run();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		if (v.getId() == R.id.txtResend) {
			bundle.putInt(UserRegistActivity.OPER_KEY, UserRegistActivity.OPER_SEND_CODE);
			// The countdown restarts before the activity is told to send the code.
			startCountDown();
		} else {
			String code = vcode.getText().toString().trim();
			if (code.isEmpty()) {
				ToastUtil.showShortToastByString(getActivity(), "请输入验证码");
				return;
			}
			bundle.putInt(UserRegistActivity.OPER_KEY, UserRegistActivity.OPER_NEXT);
			bundle.putString(UserRegistActivity.KEY_VALID_CODE, code);
		}
		((FragmentAction) getActivity()).action(this, v, FragmentAction.TYPE_CLICK, bundle);
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.fragment_regist_step_second;
	}
}
