/*
 * Drives the account screens end to end against the StubServer returned by AppTestSupport.start:
 * logging in and its refusals, registration and password reset, logout and password change,
 * profile edits with a header photo, and the daily check-in. Static helpers type into fields, read
 * and press the latest dialog, and log in through the real login screen without waiting. Each test
 * clicks as a user would, then waits on the main looper for a toast, a dialog, a started screen or
 * a change in the server's account record.
 */
package cn.calvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calvebex.R;
import cn.calvebex.Wait;
import cn.calvebex.application.AppContext;
import cn.calvebex.application.AppTestSupport;
import cn.calvebex.entity.Account;
import cn.calvebex.widget.LayoutUpAndDownTextItem;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The account the server already knows. The tests rely on its password 123456, cash 100.00,
	 * score 500 and its stored alias and email.
	 */
	static final String PHONE = "13900000001";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Kept so tests can read the SMS codes the server sent and the account state the app
		// changed.
		server = AppTestSupport.start();
	}

	/** The main screen on its 我的 tab. */
	static UserFrameworkActivity mineTab() {
		UserFrameworkActivity main = Robolectric.buildActivity(UserFrameworkActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tabHome)).performClick();
		return main;
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String dialogText() {
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// Returns an empty string when the latest dialog has no message view, so wait conditions
		// can compare even while a custom-layout dialog is up.
		return message == null ? "" : message.getText().toString();
	}

	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	/** Logs in through the login screen, as the user does. */
	static UserLoginActivity logIn(String phone, String password) throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		// Returns without waiting. Callers wait on isFinishing or on a toast.
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	@Test
	public void logInFromTheMineTabOpensTheTargetAndTheTabShowsTheAccount() throws Exception {
		UserFrameworkActivity main = mineTab();
		// Logged out, the cash item opens the login screen. After login the app goes on to the
		// screen the item targets, as checked below.
		main.findViewById(R.id.lytMyCash).findViewById(R.id.rippleRelativeLayout).performClick();
		final UserLoginActivity login = Wait.opened(UserLoginActivity.class);
		type(login, R.id.username, PHONE);
		type(login, R.id.password, "123456");
		login.findViewById(R.id.loginButton).performClick();
		Wait.until(login::isFinishing);
		assertEquals(VirtualCurrencyFlowActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PHONE, Account.getLoginedUser().getAccount());

		// A new main screen is built so its tab loads the now logged-in account.
		final UserFrameworkActivity again = mineTab();
		final TextView name = again.findViewById(R.id.txtAccountName);
		Wait.until(() -> name.getText().toString().equals(PHONE));
		final LayoutUpAndDownTextItem cash = again.findViewById(R.id.lytMyCash);
		// The figures come from the server after the screen shows, so the test waits for them.
		Wait.until(() -> cash.getTopText().toString().equals("100.00"));
		assertEquals("500", ((LayoutUpAndDownTextItem) again.findViewById(R.id.lytMyScore)).getTopText().toString());
	}

	@Test
	public void aWrongPasswordOrAnUnknownPhoneIsRefused() throws Exception {
		final UserLoginActivity login = logIn(PHONE, "654321");
		Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		logIn("13911111111", "123456");
		Wait.until(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal leaves a logged-in user behind.
		assertNull(Account.getLoginedUser());
	}

	/** Steps one and two: the phone, then the SMS code the server sent. */
	static void phoneAndCode(final UserRegistActivity screen, StubServer server, String phone) throws Exception {
		type(screen, R.id.phoneNumber, phone);
		screen.findViewById(R.id.btnNext).performClick();
		// The code field only exists in step two, so its presence marks the step change;
		// newPassword1 marks step three the same way.
		Wait.until(() -> screen.findViewById(R.id.vcode) != null);
		// server.smsCode gives the code generated for this phone, standing in for the user reading
		// the SMS.
		type(screen, R.id.vcode, server.smsCode(phone));
		screen.findViewById(R.id.btnNext).performClick();
		Wait.until(() -> screen.findViewById(R.id.newPassword1) != null);
	}

	@Test
	public void registerInThreeStepsThenTheNewPasswordLogsIn() throws Exception {
		UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
		type(regist, R.id.phoneNumber, "1391234");
		regist.findViewById(R.id.btnNext).performClick();
		// The toast is asserted right after the click, so the short number is rejected
		// synchronously.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		phoneAndCode(regist, server, "13912345678");
		type(regist, R.id.newPassword1, "abc123");
		type(regist, R.id.newPassword2, "abc124");
		regist.findViewById(R.id.btnSubmit).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.newPassword2, "abc123");
		// After the mismatch the button still shows the submit label, so the screen stayed on step
		// three.
		assertEquals("提交注册", ((TextView) regist.findViewById(R.id.btnSubmit)).getText().toString());
		regist.findViewById(R.id.btnSubmit).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().equals("用户已成功注册"));
		assertEquals("13912345678", AppContext.getInstance().getAccount());

		final UserLoginActivity login = logIn("13912345678", "abc123");
		Wait.until(login::isFinishing);
	}

	@Test
	public void aRegisteredPhoneOffersThePasswordResetInstead() throws Exception {
		final UserRegistActivity regist = Robolectric.buildActivity(UserRegistActivity.class).setup().get();
		type(regist, R.id.phoneNumber, PHONE);
		regist.findViewById(R.id.btnNext).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("手机号码已注册,是否找回密码?", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		Wait.opened(ForgetPasswordActivity.class);
		regist.findViewById(R.id.txtProtocol).performClick();
		Intent protocol = shadowOf(regist).getNextStartedActivity();
		assertEquals("http://127.0.0.1:18765/read_user_protocl", protocol.getStringExtra("url"));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		final ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// Passing a ForgetPasswordActivity where phoneAndCode takes a UserRegistActivity only
		// compiles because it is a subclass, and it walks the same three steps.
		phoneAndCode(forget, server, PHONE);
		type(forget, R.id.newPassword1, "new-pass");
		type(forget, R.id.newPassword2, "new-pass");
		forget.findViewById(R.id.btnSubmit).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().equals("重置密码成功,点击确定返回"));
		// The server record holds the new password.
		assertEquals("new-pass", server.account(PHONE).password);
		assertNull("a reset logs nobody in", Account.getLoginedUser());
	}

	@Test
	public void logOutRestartsTheMainScreenLoggedOut() throws Exception {
		// The receiver of a method reference is evaluated once, so logIn runs a single time and
		// the wait polls that one login screen.
		Wait.until(logIn(PHONE, "123456")::isFinishing);
		final UserFrameworkActivity main = mineTab();
		// The ripple layout inside the item is the clickable target, so the click goes to it
		// rather than to the outer item.
		main.findViewById(R.id.exitLogin).findViewById(R.id.rippleLinearLayout).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("确定要退出登录", dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		Wait.until(main::isFinishing);
		// Logout finishes the main screen and starts a fresh one, which is logged out.
		assertEquals(UserFrameworkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(Account.getLoginedUser());
		assertFalse(AppContext.getInstance().isAccountLogin());
	}

	@Test
	public void changeTheLoginPasswordThenTheOldOneIsRefused() throws Exception {
		Wait.until(logIn(PHONE, "123456")::isFinishing);
		// The isLoginPassword extra selects changing the login password.
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class, new Intent().putExtra("isLoginPassword", true)).setup().get();
		type(change, R.id.oldPassword, "123456");
		type(change, R.id.newPassword1, "654321");
		type(change, R.id.newPassword2, "654320");
		change.findViewById(R.id.btnChangePassword).performClick();
		// The mismatch is caught locally, before any request.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.newPassword2, "654321");
		change.findViewById(R.id.btnChangePassword).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().equals("密码已成功修改,点击确定返回"));

		ChangePassword again = Robolectric.buildActivity(ChangePassword.class, new Intent().putExtra("isLoginPassword", true)).setup().get();
		type(again, R.id.oldPassword, "123456");
		type(again, R.id.newPassword1, "111111");
		type(again, R.id.newPassword2, "111111");
		again.findViewById(R.id.btnChangePassword).performClick();
		Wait.until(() -> dialogText().equals("原密码不正确"));
		// The refused attempt leaves the password set by the first change.
		assertEquals("654321", server.account(PHONE).password);
	}

	@Test
	public void editTheProfileAndUploadAHeaderImage() throws Exception {
		Wait.until(logIn(PHONE, "123456")::isFinishing);
		// The controller is kept so the screen can be recreated later, while the camera is in
		// front.
		ActivityController<AccountResourceActivity> screen = Robolectric.buildActivity(AccountResourceActivity.class).setup();
		final AccountResourceActivity profile = screen.get();
		final TextView alias = profile.findViewById(R.id.btnAlias).findViewById(R.id.txtSubTitle);
		Wait.until(() -> alias.getText().toString().equals("茶客甲"));

		profile.findViewById(R.id.btnAlias).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editText) != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("老茶客");
		// This dialog saves on its negative button, which then sends the alias to the server.
		press(DialogInterface.BUTTON_NEGATIVE);
		Wait.until(() -> "老茶客".equals(server.account(PHONE).alias));

		// Captured so the next wait can tell when a new dialog has replaced it.
		Dialog aliasDialog = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.btnEmail).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != aliasDialog);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("not-an-email");
		press(DialogInterface.BUTTON_NEGATIVE);
		Wait.until(() -> "不是有效的电子邮箱".equals(ShadowToast.getTextOfLatestToast()));
		// The bad address is refused locally, and the server keeps the old email.
		assertEquals("a@tea.example", server.account(PHONE).email);

		// the header: 拍照, the camera writes the photo, the system crop hands it back
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		final Dialog emailDialog = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.btnChangeHeader).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != emailDialog);
		ShadowActivity shadow = shadowOf(profile);
		// The predicate accepts any ListView, so this takes the first list in the chooser dialog.
		// Item 0 is the camera choice.
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, v -> true);
		shadowOf(list).performItemClick(0);
		ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a real JPEG to the EXTRA_OUTPUT path, as the camera would.
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the system recreates the screen while the camera is in front
		shadow = shadowOf(screen.recreate().get());
		shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The upload is done once the server stores a header image name.
		Wait.until(() -> !server.account(PHONE).headImage.isEmpty());
		HttpURLConnection image = (HttpURLConnection) new URL("http://127.0.0.1:18765/image/" + server.account(PHONE).headImage + ".png").openConnection();
		// The served type is JPEG, as written above, even though the url ends in .png.
		assertEquals("image/jpeg", image.getContentType());
	}

	/** The system's media scanner, which Android asks for a photo file's uri before the camera opens. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// Answers any method by turning arg, taken as a file path, into a file uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The first view of the type under root that passes the test, depth first. */
	static <T extends android.view.View> T find(android.view.View root, Class<T> type, java.util.function.Predicate<T> test) {
		// The root is tested before its children, so a matching ancestor wins over its
		// descendants.
		if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are searched in order, and the first match found in any subtree is
				// returned. null means no view matched.
				T found = find(group.getChildAt(i), type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void dailyCheckInGivesBeansOnceADay() throws Exception {
		Wait.until(logIn(PHONE, "123456")::isFinishing);
		UserFrameworkActivity main = mineTab();
		main.findViewById(R.id.signDay).findViewById(R.id.rippleLinearLayout).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("签到领取积分成功,本次签到领取到积分:" + StubServer.CHECK_IN_SCORE, dialogText());
		// The first check-in adds CHECK_IN_SCORE to the starting 500.
		assertEquals(500 + StubServer.CHECK_IN_SCORE, server.account(PHONE).score);
		final Dialog first = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.signDay).findViewById(R.id.rippleLinearLayout).performClick();
		// The wait needs a new AlertDialog, not the first one, before reading the refusal text.
		Wait.until(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("签到领取积分失败,今天已经签到过了", dialogText());
	}
}
