/*
 * First registration step. Tapping the protocol link, or entering a valid phone number and
 * pressing next, builds a Bundle with an operation code and its data. That Bundle goes to the host
 * activity's action method, so the host must implement FragmentAction.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import apk.lib.activity.AbstractFragment;
import apk.lib.utils.ToastUtil;
import cn.calvebex.R;
import cn.calvebex.activity.UserRegistActivity;

/**
 * 注册第一步：输入手机号码，阅读用户协议
 */
public class UserRegistOneStepFragment extends AbstractFragment implements View.OnClickListener {

	private EditText phone;

	@Override
	protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
		phone = findViewById(R.id.phoneNumber);
		((View) findViewById(R.id.btnNext)).setOnClickListener(this);
		((View) findViewById(R.id.txtProtocol)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		if (v.getId() == R.id.txtProtocol) {
			bundle.putInt(UserRegistActivity.OPER_KEY, UserRegistActivity.OPER_OPEN_BROWSER);
		} else {
			String number = phone.getText().toString().trim();
			// The whole trimmed text must be 1 followed by ten digits. For example, 12345678901
			// passes, while a ten-digit number or one with spaces inside fails.
			if (!number.matches("1\\d{10}")) {
				ToastUtil.showShortToastByString(getActivity(), "请输入正确的手机号码");
				return;
			}
			bundle.putInt(UserRegistActivity.OPER_KEY, UserRegistActivity.OPER_NEXT);
			bundle.putString(UserRegistActivity.KEY_PHONE_NUMBER, number);
		}
		((FragmentAction) getActivity()).action(this, v, FragmentAction.TYPE_CLICK, bundle);
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.fragment_regist_step_one;
	}
}
