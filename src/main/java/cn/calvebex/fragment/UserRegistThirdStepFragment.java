/*
 * Last registration step. The submit button's label comes from the host activity as a
 * StepTextProvider. A click checks the two password fields and then hands the first one to the
 * host as a FragmentAction, so the host must implement both.
 */
package cn.calvebex.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import apk.lib.activity.AbstractFragment;
import apk.lib.utils.ToastUtil;
import cn.calvebex.R;
import cn.calvebex.activity.UserRegistActivity;

/**
 * 注册第三步：设置密码并确认
 */
public class UserRegistThirdStepFragment extends AbstractFragment implements View.OnClickListener {

	private EditText password1;
	private EditText password2;

	@Override
	protected void createPageView(ViewGroup container, Bundle savedInstanceState) {
		password1 = findViewById(R.id.newPassword1);
		password2 = findViewById(R.id.newPassword2);
		Button submit = findViewById(R.id.btnSubmit);
		submit.setText(((StepTextProvider) getActivity()).getSubmitString());
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Passwords are compared exactly, without trimming, so a trailing space makes them differ.
		String p1 = password1.getText().toString();
		if (p1.isEmpty()) {
			ToastUtil.showShortToastByString(getActivity(), "密码不能为空");
		} else if (!p1.equals(password2.getText().toString())) {
			ToastUtil.showShortToastByString(getActivity(), "两次密码输入不一致");
		} else {
			// The Bundle holds only the password; unlike the earlier steps, no operation code is
			// set.
			Bundle bundle = new Bundle();
			bundle.putString(UserRegistActivity.KEY_PASSWORD, p1);
			((FragmentAction) getActivity()).action(this, v, FragmentAction.TYPE_CLICK, bundle);
		}
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.fragment_regist_step_third;
	}
}
