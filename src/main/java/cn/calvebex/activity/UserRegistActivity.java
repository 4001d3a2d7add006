/*
 * Runs a three-step phone registration in which each step fragment reports user actions back
 * through action(), which routes by the calling fragment and the OPER_KEY value in its bundle.
 * Step one asks "user_exist" whether the phone is taken. If it is not, the reply's sign is kept
 * and "send_pvc" is asked for a code, and the code it returns is stored before the page moves on.
 * Step two compares the typed code with that stored one, and step three posts phone, password,
 * code and sign to "user_regist" and saves the returned login. The fields phoneNumber, sign and
 * code are filled in that order, and currPage plus the step labels track which fragment is shown.
 */
package cn.calvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import apk.lib.activity.AbstractActivity;
import apk.lib.activity.BrowserActivity;
import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.entity.Account;
import cn.calvebex.fragment.FragmentAction;
import cn.calvebex.fragment.StepTextProvider;
import cn.calvebex.fragment.UserRegistOneStepFragment;
import cn.calvebex.fragment.UserRegistSecondStepFragment;
import cn.calvebex.fragment.UserRegistThirdStepFragment;
import cn.calvebex.utils.AppUtils;

import java.util.Map;

/**
 * 用户注册界面
 */
public class UserRegistActivity extends DragLeftBackActivity implements FragmentAction,StepTextProvider{

    /**
     * OPER_KEY is the bundle key under which a fragment passes its operation code (OPER_NEXT,
     * OPER_OPEN_BROWSER or OPER_SEND_CODE) to action(), and the KEY_ constants name the bundle
     * entries carrying each step's value.
     */
    public static final String OPER_KEY = "0";
    public static final int OPER_NEXT = 1000;
    public static final int OPER_OPEN_BROWSER = 1001;
    public static final String KEY_PHONE_NUMBER = "1";
    public static final String KEY_VALID_CODE = "2";
    public static final String KEY_PASSWORD = "3";
    public static final int OPER_SEND_CODE = 1002;
    
    private Toolbar toolbar;
    /**
     * The three header step labels in order; selectRegistStep paints the one whose id matches in
     * the primary colour and the other two grey.
     */
    private TextView textRegistSteps[];
    private FragmentManager fm;
    private UserRegistOneStepFragment stepOne;
    private UserRegistSecondStepFragment stepSecond;
    private UserRegistThirdStepFragment stepThird;
    /**
     * Shared state filled across the steps: phoneNumber at step one, sign from the "user_exist"
     * reply, code from the "send_pvc" reply; passwordSuccess sends all three, so it relies on the
     * earlier steps having completed.
     */
    protected String phoneNumber;
    protected String code;
    protected AppContext ctx;
    protected String sign;
    /**
     * Where to go after a successful registration, read from the extras written by openActivity;
     * either may be null, and a null class means the screen just closes.
     */
    private Bundle bakBundle;
    private Class<?> bakClassName;
    /**
     * Sent to "user_regist" only when it is neither null nor empty.
     */
    private String recommender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_user_regist);
        ctx = AppContext.getInstance();
        toolbar = findViewObject(R.id.toolbar);
        WidgetUtils.setElevation(toolbar, AppUtils.ELEVATION);
        
        RippleRelativeLayout btnBack = (RippleRelativeLayout) findViewById(R.id.btnBack);
        
        btnBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                finish();
            }
        });
        
        TextView title = findViewObject(R.id.step_title);
        title.setText(getTitleString());
        textRegistSteps = new TextView[] {
            findViewObject(R.id.textRegistStep1),
            findViewObject(R.id.textRegistStep2),
            findViewObject(R.id.textRegistStep3)
        };
        
        // Only the third label takes its text from StepTextProvider; the first two keep the
        // layout's text.
        textRegistSteps[2].setText(getStepThirdString());
        selectRegistStep(R.id.textRegistStep1);
        fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // All three fragments are created up front so action() can recognise the caller by
        // comparing references with these fields; only step one is placed in the container now.
        stepOne = new UserRegistOneStepFragment();
        stepSecond = new UserRegistSecondStepFragment();
        stepThird = new UserRegistThirdStepFragment();
        tran.replace(R.id.fragmentContent, stepOne);
        tran.commit();
        // Pages count from 1; nextPage raises this to at most 3.
        currPage = 1;
        
        bakBundle = getIntent().getBundleExtra("bakBundle");
        bakClassName = (Class<?>) getIntent().getSerializableExtra("bakClassName");
    }
    
    
    /**
     * Starts registration and records which activity to open once it succeeds; the Class is stored
     * as a Serializable extra, and the bundle is added only when non-null.
     */
    public final static void openActivity(Activity activity, Class<?> className, Bundle bundle) {
        Intent intent = new Intent(activity, UserRegistActivity.class);
        intent.putExtra("bakClassName", className);
        if (bundle != null) {
            intent.putExtra("bakBundle", bundle);
        }
        activity.startActivity(intent);
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Runs on every start, so the toolbar background is made opaque each time the screen
        // becomes visible, not only on creation.
        toolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);
    }

    private void selectRegistStep(int id) {
        for (TextView views : textRegistSteps) {
            if (views.getId() == id) {
                views.setTextColor(getResourceColorById(R.color.primary));
            } else {
                views.setTextColor(getResourceColorById(R.color.grey_600));
            }
        }
    }


    @Override
    public void action(Fragment fragment, View view, int type, Bundle bundle) {
        // Dispatches first by fragment reference, then by operation code. An unmatched code is
        // ignored, and for step three any call is treated as a password submit. The bundle is read
        // directly, so callers must always pass one.
        if (fragment == stepOne) {
            //第一步监听
        	if (bundle.getInt(OPER_KEY) == OPER_OPEN_BROWSER) {
                readUserProtol();
        	} else if (bundle.getInt(OPER_KEY) == OPER_NEXT) {
                String phone = bundle.getString(KEY_PHONE_NUMBER);
                phoneSuccess(phone);
            }
        } else if (fragment == stepSecond) {
            //第二步监听
			if (bundle.getInt(OPER_KEY) == OPER_SEND_CODE) {
                // A manual resend passes false, so a new code replaces the stored one without
                // changing the page.
                resendCode(false);
            } else if (bundle.getInt(OPER_KEY) == OPER_NEXT) {
                String code = bundle.getString(KEY_VALID_CODE);
                codeSuccess(code);
            }
        } else if (fragment == stepThird) {
            String passwd = bundle.getString(KEY_PASSWORD);
            passwordSuccess(passwd);
        }
    }
    
    private int currPage;
    
    /**
     * Moves page 1 to 2 and page 2 to 3, switching fragment and label together; on page 3 it does
     * nothing, so extra calls after the last step change nothing.
     */
    protected void nextPage() {
        if (currPage == 1) {
            changeStep(stepSecond, R.id.textRegistStep2);
            currPage+=1;
        } else if (currPage == 2) {
            changeStep(stepThird, R.id.textRegistStep3);
            currPage+=1;
        }
    }
    
    /**
     * Needs phoneNumber and sign already set by phoneSuccess. On a "success" result the reply's
     * data becomes the expected code. With next true the page then advances, so step two only
     * appears once a code exists. Offline, no request is sent and only a toast shows.
     */
    protected void resendCode(final boolean next) {
        if(AndroidUtils.isNetworkConnected(this)){
            HttpPost sendCode = new HttpPost(ctx.getFullUrl("send_pvc"));
            sendCode.addRequestParameter("phone", phoneNumber);
            sendCode.addRequestParameter("sign", sign);
            ctx.getHttpExecutor().doRequest(sendCode, new JsonResponseListener () {
                @Override
                protected void onSuccess(ArrayMap<String, Typer> t) {
                    if (t.get("result_code").getString().equals("success")) {
                        code = t.get("data").getString();
                        if (next) {
                            nextPage();
                        }
                    } else {
                        ToastUtil.showShortToastByString(UserRegistActivity.this, "服务器繁忙,请稍后再试");
                    }
                }
                
                @Override
                public void fail(String url, Map<String, Typer> params, Exception e) {
                    super.fail(url, params, e);
                    ToastUtil.showShortToastByString(UserRegistActivity.this, "服务器繁忙,请稍后再试");
                }
            });
        
        } else {
            ToastUtil.showShortToastByString(this, "网络不可用");
        }
    }
    
    protected void readUserProtol() {
        BrowserActivity.startActivity(this, ctx.getFullUrl("read_user_protocl"));
    }
    
    /**
     * The phone is stored even when offline. The loading dialog stays up until either callback
     * dismisses it. A result_code of "true" means the number is already registered. Any other
     * value carries the sign in data, and a code is then requested with next true.
     */
    protected void phoneSuccess(String phoneNumber) {
        //第二步
        this.phoneNumber = phoneNumber;
        if(AndroidUtils.isNetworkConnected(this)){

    		final Dialog loading = DialogUtils.showLoadingDialog(UserRegistActivity.this, "正在处理请稍后...");
    		loading.show();
    		HttpPost userExist = new HttpPost(ctx.getFullUrl("user_exist"));
    		userExist.addRequestParameter("name", phoneNumber);
    		ctx.getHttpExecutor().doRequest(userExist, new JsonResponseListener() {
    			@Override
    			protected void onSuccess(ArrayMap<String, Typer> json) {
    				loading.dismiss();
    				if (json.get("result_code").getString().equals("true")) {
    					// The dialog's listener opens ForgetPasswordActivity without finishing
    					// this screen, so going back returns to registration.
    					DialogUtils.createToButtonDialog(UserRegistActivity.this, "消息", "手机号码已注册,是否找回密码?", "取消", "找回密码", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								 AbstractActivity.fastStartActivity(UserRegistActivity.this, ForgetPasswordActivity.class);
							}
						}).show();
    				} else {
                        sign = json.get("data").getString();
                        // Chained rather than advancing directly: the page moves only after
                        // "send_pvc" succeeds, and a send failure leaves the user on step one.
                        resendCode(true);
    				}
    			}

    			@Override
    			public void fail(String url, Map<String, Typer> params, Exception e) {
    				super.fail(url, params, e);
    				loading.dismiss();
    				ToastUtil.showShortToastByString(UserRegistActivity.this, "服务器繁忙请稍后重试");
    			}
    		});
            
        } else {
            ToastUtil.showShortToastByString(this, "网络不可用,请链接后重试");
        }
    }
    
    /**
     * Checked locally against the code from "send_pvc" with no request. If no code has arrived
     * yet, code is null, the equals test fails and the error toast shows.
     */
    protected void codeSuccess(String vcode) {
        //第三步
        if (vcode.equals(code)) {
            nextPage();
        } else {
            ToastUtil.showShortToastByString(this, "验证码输入错误");
        }
    }
    
    protected void passwordSuccess(String passwd) {
        if (AndroidUtils.isNetworkConnected(this)) {
    		// Dismissed in both the success and fail callbacks, so it never outlives the request.
    		final Dialog loading = DialogUtils.showLoadingDialog(this, "正在处理请稍后...");
    		loading.show();
            HttpPost regist = new HttpPost(ctx.getFullUrl("user_regist"));
            regist.addRequestParameter("username", phoneNumber);
            regist.addRequestParameter("password", passwd);
            // the code typed at step two (codeSuccess let only the sent one through) and the sign,
            // for the server to check that the phone is the user's
            regist.addRequestParameter("vcode", code);
            regist.addRequestParameter("sign", sign);
            // An empty string is treated the same as null, so no empty recommender parameter is
            // sent.
            if(recommender != null && !recommender.equals("")) {
            	regist.addRequestParameter("recommender", recommender);
            }
            ctx.getHttpExecutor().doRequest(regist, new JsonResponseListener() {
                
                @Override
                protected void onSuccess(ArrayMap<String, Typer> json) {
					loading.dismiss();
                    String rcode = json.get("result_code").getString();
                    if (rcode.equals("success")) {
                    // The login is saved and the account set on ctx before the dialog appears, so
                    // the user stays logged in even if the dialog is cancelled instead of
                    // confirmed.
                    ArrayMap<String, Typer> account = json.get("account").getSignleResult();
                    Account.saveLogin(account.get("account").getString()
                    		, account.get("headImage").getString()
                    		, account.get("alias").getString()
                    		, account.get("accountRole").getInt(1));
                    
                    ctx.setAccount(account.get("account").getString());
                        new AlertDialog.Builder(UserRegistActivity.this).setTitle("消息")
                                .setMessage("用户已成功注册")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        
                                        // Confirming opens bakClassName with bakBundle's extras
                                        // and then finishes. Cancelling only finishes and skips
                                        // that redirect.
                                        if (bakClassName != null) {
                                            Intent intent = new Intent(UserRegistActivity.this, bakClassName);
                                            if (bakBundle != null) {
                                                intent.putExtras(bakBundle);
                                            }
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .create().show();
                    } else {
                        // On any non-"success" result the server's fail_code text is shown as it
                        // is.
                        ToastUtil.showShortToastByString(UserRegistActivity.this, json.get("fail_code").getString());
                    }
                }
                
                @Override
                public void fail(String url, Map<String, Typer> params, Exception e) {
                    super.fail(url, params, e);
					loading.dismiss();
					ToastUtil.showShortToastByString(UserRegistActivity.this, "服务器繁忙请稍后重试");
                }
            });
        } else {
            ToastUtil.showShortToastByString(this, "网络不可用,请链接后重试");
        }
    }
    
    /**
     * Uses replace, so the container holds one step at a time. Because no back stack entry is
     * added, the back key leaves the activity rather than returning to the previous step.
     */
    protected void changeStep(Fragment step, int textRegistStepId) {
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(R.id.fragmentContent, step);
        tran.commit();
        selectRegistStep(textRegistStepId);
    }
    


    /**
     * The title and third-step texts are applied in onCreate.
     */
    @Override
    public String getTitleString() {
        return "用户注册";
    }
    
    @Override
    public String getStepThirdString() {
        return "设置密码";
    }

    @Override
    public String getSubmitString() {
        return "提交注册";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The executor is the application-wide one from AppContext, so stopRun acts on that shared
        // executor rather than one owned by this screen.
        ctx.getHttpExecutor().stopRun();
    }
}
