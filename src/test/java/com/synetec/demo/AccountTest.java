/*
 * Runs the account screens end to end under Robolectric against the ApiServer that AppTestBase
 * starts: the launcher and auto-login, login, two-step registration with an SMS code, password
 * reset, and the WeChat callback screen. Tests fill fields with type, press buttons with tap, then
 * wait for a toast or for the next started activity while worker threads talk to the server.
 * Accounts are made directly with register, and server.lastCode supplies the code the server
 * issued. The last test uses fakeServer to produce failing and unreadable replies.
 */
package com.synetec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.synetec.demo.activity.FindPasswordActivity;
import com.synetec.demo.activity.LoginActivity;
import com.synetec.demo.activity.MainActivity;
import com.synetec.demo.activity.RegisterActivity;
import com.synetec.demo.activity.RegisterNameActivity;
import com.synetec.demo.activity.WXEntryActivity;
import com.synetec.demo.utils.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Start, log in, register, reset a password, the WeChat callback; and the
 * checks they rest on.
 */
public class AccountTest extends AppTestBase {

	private LoginActivity login() {
		// setup() runs the activity through create and resume, so onCreate work such as auto-login
		// has already run when this returns.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.login_edit_phone, phone);
		type(login, R.id.login_edittext_password, password);
		tap(login, R.id.login_bt_login);
	}

	@Test
	public void launcherIsLoginWhichGoesStraightOnWithAutoLogin() {
		// The launch intent comes from the manifest's launcher entry, so this checks that
		// LoginActivity is the entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.synetec.demo");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		// signIn stores the id, token and auto-login flag before the screen is built.
		// LoginActivity then skips the form, starts MainActivity with the "login" extra, and
		// finishes.
		signIn(register("13800000001", "小明"));
		LoginActivity login = login();
		assertEquals("login", waitForNext(login, MainActivity.class).getStringExtra("login"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInWithPhoneAndPassword() {
		String[] account = register("13800000001", "小明");
		LoginActivity login = login();
		logIn(login, "13800000001", "secret");
		waitForNext(login, MainActivity.class);
		// A new ShareUtil reads what the login stored. The GET with that token must return ok,
		// which proves the saved token is accepted by the server.
		ShareUtil shareUtil = new ShareUtil(login);
		assertEquals(account[0], shareUtil.getAccount_id());
		assertTrue(shareUtil.isAutologin());
		assertEquals("ok", call("GET", "/account/" + account[0], null, shareUtil.getToken()).getString("status"));
	}

	@Test
	public void logInRefusesEachBadInput() {
		register("13800000001", "小明");
		LoginActivity login = login();
		// Each bad input is tried on the same screen, and its toast is waited for before the next
		// attempt. "1380000000" has only ten digits, so it fails the format check.
		logIn(login, "", "secret");
		waitForToast("电话号码不能为空");
		logIn(login, "1380000000", "secret");
		waitForToast("电话号码格式错误");
		logIn(login, "13800000001", "");
		waitForToast("密码不能为空");
		// The wrong password is refused by the server, and auto-login stays off.
		logIn(login, "13800000001", "wrong");
		waitForToast("登陆失败请检查用户名或密码是否正确");
		assertFalse(new ShareUtil(login).isAutologin());
	}

	/** Asks for a code on the register screen, checks it, and returns the name screen it opens. */
	private RegisterNameActivity codeChecked(String phone) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.regist_edit_phone, phone);
		tap(register, R.id.regist_time);
		waitForToast("发送成功!请注意接收短信");
		// Once the code has been sent, the countdown has made the button unclickable.
		assertFalse(register.findViewById(R.id.regist_time).isClickable());
		type(register, R.id.regist_yanzhenma, server.lastCode(phone));
		tap(register, R.id.regist_register);
		Intent next = waitForNext(register, RegisterNameActivity.class);
		// The name screen is built from the started intent, so it receives the phone and code
		// extras.
		return Robolectric.buildActivity(RegisterNameActivity.class, next).setup().get();
	}

	private void name(RegisterNameActivity names, String nickname, String password, String password2) {
		type(names, R.id.regist_name_edit_name, nickname);
		type(names, R.id.regist_name_pwd, password);
		type(names, R.id.regist_name_secondpwd, password2);
		tap(names, R.id.regist_name_login);
	}

	@Test
	public void registerWithSmsCodeThenNameAndPassword() {
		RegisterNameActivity names = codeChecked("13900000002");
		name(names, "小红", "pw1234", "pw1234");
		waitForNext(names, MainActivity.class);
		String token = new ShareUtil(names).getToken();
		assertEquals("小红", call("GET", "/account/" + new ShareUtil(names).getAccount_id(), null, token)
				.getJSONObject("response").getJSONObject("user").getString("nickname"));
		// Logging in through the API with the new password shows that the password was stored.
		assertEquals("ok", call("POST", "/login", "phone=13900000002&password=pw1234", null).getString("status"));
	}

	@Test
	public void registerRefusesTakenNumberTakenNicknameAndDifferentPasswords() {
		register("13800000001", "小明");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A taken number is already refused at the code step, before the name screen opens.
		type(register, R.id.regist_edit_phone, "13800000001");
		tap(register, R.id.regist_time);
		waitForToast("发送成功!请注意接收短信");
		type(register, R.id.regist_yanzhenma, server.lastCode("13800000001"));
		tap(register, R.id.regist_register);
		waitForToast("对不起，该手机号已注册过");

		RegisterNameActivity names = codeChecked("13900000002");
		name(names, "小红", "pw1234", "pw4321");
		waitForToast("请确保两次密码一致!");
		name(names, "小明", "pw1234", "pw1234");
		waitForToast("对不起，该昵称已注册过");
		// The number gets registered while the name screen is open, so the final submit fails on
		// the phone even though the nickname and passwords are fine.
		register("13900000002", "小刚");
		name(names, "小红", "pw1234", "pw1234");
		waitForToast("对不起，该号码已经注册过了");
	}

	private FindPasswordActivity codeSent(String phone) {
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.find_pwd_edit_phone, phone);
		tap(find, R.id.find_pwd_time_send);
		waitForToast("短信发送成功，请注意查收");
		return find;
	}

	private void reset(FindPasswordActivity find, String code, String password, String password2) {
		type(find, R.id.find_pwd_yanzhenma, code);
		type(find, R.id.find_pwd_pwd, password);
		type(find, R.id.find_pwd_secondpwd, password2);
		tap(find, R.id.find_pwd_surepwd);
	}

	@Test
	public void resetForgottenPasswordThenLogInWithIt() {
		register("13800000001", "小明");
		FindPasswordActivity find = codeSent("13800000001");
		reset(find, server.lastCode("13800000001"), "newpw", "newpw");
		waitForToast("修该密码成功");
		// A successful reset moves to LoginActivity, and the new password is then used to log in.
		waitForNext(find, LoginActivity.class);
		LoginActivity login = login();
		logIn(login, "13800000001", "newpw");
		waitForNext(login, MainActivity.class);
	}

	@Test
	public void resetRefusesBadInputAndWrongCode() {
		register("13800000001", "小明");
		FindPasswordActivity find = codeSent("13800000001");
		String code = server.lastCode("13800000001");
		reset(find, code, "", "");
		waitForToast("密码不能为空!");
		reset(find, code, "newpw", "other");
		waitForToast("请确保两次密码一致!");
		reset(find, "", "newpw", "newpw");
		waitForToast("验证码不能为空!");
		// Picks a code that is sure to differ from the issued one. The server's refusal of a wrong
		// code is shown with the unregistered-number toast.
		reset(find, "000000".equals(code) ? "111111" : "000000", "newpw", "newpw");
		waitForToast("对不起，该手机号未注册");
		// After the failed reset, the new password is still refused.
		assertEquals("error", call("POST", "/login", "phone=13800000001&password=newpw", null).getString("status"));
	}

	@Test
	public void registerAndResetReportAFailedRequestOrAnUnreadableReply() throws Exception {
		// fakeServer reads these entries on every request, so changing them later changes the next
		// answer.
		String[] reply = { "500", "" };
		// Called before any screen is built, so every screen below uses the fake server's URL.
		fakeServer(reply);
		// Builds the name screen directly with the extras that codeChecked would pass.
		RegisterNameActivity names = Robolectric.buildActivity(RegisterNameActivity.class,
				new Intent().putExtra("phone", "13900000002").putExtra("yanzhenma", "123456")).setup().get();
		name(names, "小红", "pw1234", "pw1234");
		// A 500 status with an empty body gives the no-response toast.
		waitForToast("请求未响应");
		// a refusal without a message
		reply[0] = "200";
		// A refusal without a message is reported as a taken nickname.
		reply[1] = "{\"status\":\"error\"}";
		name(names, "小红", "pw1234", "pw1234");
		waitForToast("对不起，该昵称已注册过");

		// an empty reply to the reset
		reply[1] = "";
		// Built after the reply changes, so sending the code gets the same empty 200; its toast is
		// not waited for.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.find_pwd_edit_phone, "13800000001");
		tap(find, R.id.find_pwd_time_send);
		reset(find, "123456", "newpw", "newpw");
		// An empty 200 body at the reset step gives the read-error toast.
		waitForToast("读取数据出错");
	}

	@Test
	public void weChatCallbackScreenOpensAndCloses() {
		// WXEntryActivity finishes itself during setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
