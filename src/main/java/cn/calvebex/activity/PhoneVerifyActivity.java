/*
 * Asks for the SMS verification code sent to the logged-in account's phone. The number is shown
 * masked, and a resend label is locked behind a 60-second countdown. countdown and the Handler
 * form a loop: each call shows the remaining seconds, decrements time and posts MSG_SUBTRACT one
 * second later. The handler keeps calling countdown until time reaches 0, then unCountdown
 * re-enables the label. The submit button is enabled only while the code field has text.
 * startActivity sends users who are not logged in to the login screen instead.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.adapter.TextWatcherAdapter;
import apk.lib.widget.layout.RippleRelativeLayout;
import apk.lib.widget.view.RoundButton;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.utils.AppUtils;

/**
 * 手机验证码输入页面
 */
public class PhoneVerifyActivity extends DragLeftBackActivity implements View.OnClickListener {
    /**
     * Seconds the resend label stays locked after each start or resend.
     */
    private static final int BASE_TIME = 60;
    private static final int MSG_SUBTRACT = 1;

    private TextView txtHint;
    private EditText vcode;
    private TextView txtResend;

    private String phone;
    private int time;//Btnresend倒计时
    private int textColor, bgColor;

    private RoundButton submitCode;
    private Toolbar baseToolbar;
    private AppContext ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        ctx = AppContext.getInstance();

        setToolbar();

        txtHint = findViewObject(R.id.txtHint);

        String phone = ctx.getAccount();
        // Masks every character except the first three and last three. For example, "12345678901"
        // (11 chars) masks indices 3 to 7, giving "123*****901". Strings of 6 characters or fewer
        // are left as they are.
        char[] chars = phone.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i > 2 && i < chars.length - 3) {
                chars[i] = '*';
            }
        }

        txtHint.setText(String.format("请输入手机号%s收到的短信验证码", new String(chars)));

        txtResend = findViewObject(R.id.txtResend);
        txtResend.setOnClickListener(this);
        time = BASE_TIME;
        // The countdown starts as soon as the page opens, so resend is locked for the first 60
        // seconds too.
        countdown();

        submitCode = findViewObject(R.id.submitCode);

        // The button's initial colors are kept so that clearing the field restores the same
        // disabled look.
        textColor = submitCode.getTextColor();
        bgColor = submitCode.getBgColor();

        submitCode.setOnClickListener(this);
        submitCode.disableButton(textColor, bgColor);

        vcode = findViewObject(R.id.vcode);
        vcode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables submit; length is not checked further.
                if (s.toString().length() > 0) {
                    submitCode.enableButton(getResources().getColor(R.color.grey_white),
                            getResources().getColor(R.color.primary));
                } else {
                    submitCode.disableButton(textColor, bgColor);
                }
            }
        });
    }

    private void setToolbar() {
        baseToolbar = findViewObject(R.id.baseToolbar);
        baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);

        WidgetUtils.setBaseToolbarTitle(baseToolbar, "手机号验证");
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

        if (baseToolbar != null)
            baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
    }

    public static final void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PhoneVerifyActivity.class);
        if (AppContext.getInstance().isAccountLogin()) {
            activity.startActivity(intent);
        } else {
            // With no login, this class is handed to the login screen instead of being opened
            // directly.
            UserLoginActivity.openActivity(activity, "", PhoneVerifyActivity.class, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle = new Bundle();
        // The isEnabled check makes taps during the countdown do nothing; a valid tap restarts the
        // 60-second lock.
        if (id == R.id.txtResend && txtResend.isEnabled()) {
            time = BASE_TIME;
            countdown();
            bundle.putInt("0", 1002);
        } else if (id == R.id.submitCode) {
            bundle.putString("2", vcode.getText().toString());
            bundle.putInt("0", 1000);
        }
    }

    public void unCountdown() {
        txtResend.setText(getResources().getString(R.string.user_regist_send_code));
        txtResend.setBackgroundColor(getResources().getColor(R.color.primary));
        txtResend.setTextColor(getResources().getColor(R.color.grey_white));
        // Drops any pending tick so the finished countdown does not keep running.
        handler.removeMessages(MSG_SUBTRACT);
        txtResend.setEnabled(true);
    }

    public void countdown() {
        txtResend.setEnabled(false);
        String str = getResources().getString(R.string.user_regist_reget_vcode);
        // The label shows time before it is decremented. Starting from 60 it reads 60 down to 1;
        // after the tick that reads 1, time is 0 and the handler calls unCountdown.
        str = String.format(str, time);
        txtResend.setText(str);
        txtResend.setBackgroundColor(getResources().getColor(R.color.grey_400));
        txtResend.setTextColor(getResources().getColor(R.color.grey_700));
        time--;
        handler.sendEmptyMessageDelayed(MSG_SUBTRACT, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes pending ticks so the handler does not update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created without an explicit Looper, so it uses the Looper of the thread that constructs the
     * activity and runs each tick on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUBTRACT) {
                if (time != 0) {
                    countdown();
                } else {
                    unCountdown();
                }
            }
        }
    };
}
