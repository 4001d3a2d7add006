/*
 * Collects a password through a grid input view and hands it to a callback object carried in the
 * launching intent. startActivity packs the toolbar title, hint text, callback and a confirmation
 * flag into extras, and onCreate reads them back; a missing "isValidate" extra counts as true.
 * With the flag set, the input listener uses the index field as a two-stage switch: the first
 * finished entry is stored and the grid cleared, and the second must match it before the callback
 * fires. A mismatch resets to the first stage. Without the flag, the first finished entry goes
 * straight to the callback.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.entity.PasswordInputSuccess;
import cn.calvebex.utils.AppUtils;

import com.jungly.gridpasswordview.GridPasswordView;

/**
 * 密码输入界面
 */
public class PasswordSetActivity extends DragLeftBackActivity {
    private String pageTextHint;//页面输入提示
    private TextView txtHint;//输入提示
    private PasswordInputSuccess inputSuccess;//密码输入成功回调
    private boolean isValidate;//true进行二次确认验证  false不进行验证
    /**
     * 0 means the next finished entry is the first one; 1 means it must match inputPassword.
     */
    private int index;//验证标志0:验证第一次输入  1验证第二次输入密码是否一致
    private String inputPassword;//用户第一次输入的密码
    private Toolbar baseToolbar;
    private GridPasswordView gridPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_set);

        setToolbar();

        txtHint = findViewObject(R.id.txtHint);
        pageTextHint = getIntent().getStringExtra("textHint");
        // The callback travels as a Serializable extra under the same key that startActivity
        // writes.
        inputSuccess = (PasswordInputSuccess) getIntent().getSerializableExtra("inputSuccess");
        isValidate = getIntent().getBooleanExtra("isValidate", true);

        txtHint.setText(pageTextHint);

        // Starting at 0 makes the first finished entry the one that is stored, not compared.
        index = 0;

        gridPasswordView = findViewObject(R.id.pswView);
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                if (isValidate) {
                    if (index == 0) {//验证第一次输入的密码
                        index++;

                        // The grid is cleared so the confirmation can be typed into the same view,
                        // while inputPassword keeps the first value.
                        txtHint.setText("请再次确认输入密码");
                        inputPassword = psw;
                        gridPasswordView.clearPassword();
                    } else {
                        // On mismatch, everything returns to stage one, and the toast shows the
                        // page hint text rather than a separate error message.
                        if (!psw.equals(inputPassword)) {
                            index = 0;
                            txtHint.setText(pageTextHint);
                            gridPasswordView.clearPassword();
                            ToastUtil.showShortToastByString(PasswordSetActivity.this, pageTextHint);
                        } else {
                            // index stays at 1 here, so any later finished entry is compared with
                            // the same stored password again; the grid is passed so the callback
                            // can act on the view.
                            inputSuccess.inputSuccess(PasswordSetActivity.this, gridPasswordView, inputPassword);
                        }
                    }
                } else {
                    // Without confirmation, the callback gets the entry as typed.
                    inputSuccess.inputSuccess(PasswordSetActivity.this, gridPasswordView, psw);
                }
            }
        });
    }

    private void setToolbar() {
        baseToolbar = findViewObject(R.id.baseToolbar);
        baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);

        String title = getIntent().getStringExtra("barTitle");

        WidgetUtils.setBaseToolbarTitle(baseToolbar, title);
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

        // Full opacity is set again on every start, not only at creation.
        if (baseToolbar != null)
            baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
    }

    /**
     * isTowValidate is stored under the "isValidate" key that onCreate reads.
     */
    public static final void startActivity(Activity activity, String barTitle, String textHint,
                                           PasswordInputSuccess inputSuccess, boolean isTowValidate) {
        Intent intent = new Intent(activity, PasswordSetActivity.class);
        intent.putExtra("barTitle", barTitle);
        intent.putExtra("textHint", textHint);
        intent.putExtra("inputSuccess", inputSuccess);
        intent.putExtra("isValidate", isTowValidate);
        activity.startActivity(intent);
    }
}
