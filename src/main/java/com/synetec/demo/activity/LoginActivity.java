/*
 * Signs a user in by phone number and password and opens MainActivity, or goes straight there when
 * ShareUtil reports auto-login. A login click validates the input and shows loadingDialog. A
 * worker thread then queues a Volley POST to shareUtil.url + "/login". The response listener
 * parses the reply into RegisterEntity, saves account id, token and the auto-login flag in
 * ShareUtil, and posts a result code to mHandler. mHandler dismisses the dialog and shows a toast
 * or starts MainActivity. requestQueue and loadingDialog are created in onCreate and must exist
 * before any click or message arrives.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.RegisterEntity;
import com.synetec.demo.utils.CheckNetAvailable;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.StringUtils;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.login_edit_phone)
	private EditText edit_phone;

	@ViewInject(R.id.login_edittext_password)
	private EditText edittext_password;

	@ViewInject(R.id.login_forget_password)
	private TextView forget_password;

	@ViewInject(R.id.login_regist_new_user)
	private TextView regist_new_user;

	@ViewInject(R.id.login_bt_login)
	private Button button_login;
	
	@ViewInject(R.id.login_bt_suibian)
	private Button mBtLook;
	
	private ProgressDialog progressDialog;
	private ShareUtil shareUtil;
	private WaitingDialog loadingDialog;
	private RequestQueue requestQueue;
	/**
	 * Result codes for mHandler; handleMessage switches on them, so each value must stay distinct.
	 */
	private static final int ERROR_REQUEST_ERROR = 0;// 请求未响应
	private static final int ERROR_JIEXI = 1;// 数据解析出错
	private static final int ERROR_NAMEORPWD = 2;
	private static final int SUCCESS = 3;
	private static final int NET_ERROR = 4;
	private RegisterEntity entity;
	/**
	 * Token of the most recent login press; the same value is appended to times.
	 */
	private String time;
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch dialogs and views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:

				loadingDialog.dismiss();
				ToastUtil.toast(LoginActivity.this, "请求未响应");
				break;

			// Every answer to the login request dismisses loadingDialog.
			case ERROR_JIEXI:

				loadingDialog.dismiss();
				ToastUtil.toast(LoginActivity.this, "读取数据出错");
				break;
			case ERROR_NAMEORPWD:
				loadingDialog.dismiss();
				ToastUtil.toast(LoginActivity.this,"登陆失败请检查用户名或密码是否正确");
				break;
			case SUCCESS:
				loadingDialog.dismiss();
				// time and the last entry of times are both written by the latest login press;
				// MainActivity opens only when they match.
				if(times.get(times.size()-1).equals(time))
				{
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				intent.putExtra("login", "login");
				// Same flags and "login" extra as the auto-login path in onCreate.
				shareUtil.setNeedNet(false);
				shareUtil.setIsFirstGetFriend(true);
				startActivity(intent);
				finish();
				}
				break;
			// Leaves loadingDialog shown; this code is sent only when the second network check in
			// onClick fails.
			case NET_ERROR:
				ToastUtil.toast(LoginActivity.this, "网络未连接");
			default:
				break;
			}
		};
	};

	/**
	 * Grows by one entry on every login press, including presses that validation then rejects;
	 * nothing here removes entries.
	 */
	private List<String> times = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_activity);
		ViewUtils.inject(this); // 注入view和事件

		shareUtil = new ShareUtil(LoginActivity.this);
		// finish() does not end onCreate, so the queue and dialog below are still created on the
		// auto-login path.
		if (shareUtil.isAutologin()) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("login", "login");
			shareUtil.setNeedNet(false);
			shareUtil.setIsFirstGetFriend(true);
			startActivity(intent);
			finish();
		}
		requestQueue = Volley.newRequestQueue(LoginActivity.this);
		loadingDialog = new WaitingDialog(LoginActivity.this, "登录中请稍后...",
				true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue means requests still pending are not processed once the activity is
		// gone.
		requestQueue.stop();
	}

	@OnClick({ R.id.login_forget_password, R.id.login_regist_new_user,
			R.id.login_bt_login, R.id.login_bt_suibian })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_password:
			Intent intent2 = new Intent(this, FindPasswordActivity.class);
			startActivity(intent2);
			break;
		case R.id.login_bt_login:
			// The token is recorded before validation, so a press with an empty phone still
			// appends to times.
			time = ""+SystemClock.currentThreadTimeMillis();
			times.add(time);
			final String phone = edit_phone.getText().toString().trim();
			final String password = edittext_password.getText().toString()
					.trim();
			// Checks run in this order: empty phone, phone format, empty password, network. The
			// first failure toasts and breaks out before loadingDialog is shown.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if(!StringUtils.isMobile(phone)){
				ToastUtil.toast(getApplicationContext(), "电话号码格式错误");
				break;
			}
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if (!CheckNetAvailable.isNetworkAvailable(LoginActivity.this)) {

				ToastUtil.toast(LoginActivity.this, "亲，您的网络不太顺畅喔~");
				break;
			}
			else
			{
				loadingDialog.show();
			}
			
				// If connectivity dropped since the check above, NET_ERROR is posted and the
				// dialog stays up.
				if (CheckNetAvailable.isNetworkAvailable(LoginActivity.this)) {
					// The thread only builds and queues the request; Volley does the network work
					// and delivers both listeners on the main thread.
					new Thread() {

						public void run() {
							StringRequest stringRequest = new StringRequest(
									Request.Method.POST, shareUtil.url + "/login",
									new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											// A null or empty body gives ERROR_REQUEST_ERROR and a
											// null parse gives ERROR_JIEXI. SUCCESS needs both the
											// outer status and response.status to equal "ok";
											// anything else gives ERROR_NAMEORPWD.
											if (response != null
													&& !response.equals("")) {
												entity = JSON.parseObject(
														response,
														RegisterEntity.class);
												if (entity != null) {
													if (entity.getStatus()
															.equals("ok")
															&& entity
																	.getResponse()
																	.getStatus()
																	.equals("ok")) {
														// MainActivity later reads this account id and token
														// to fetch /account/<id> with a token cookie.
														shareUtil
																.setAccount_id(entity
																		.getResponse()
																		.getAccount_id());
														shareUtil
																.setToken(entity
																		.getResponse()
																		.getToken());
														shareUtil.setAutologin(true);
														mHandler.sendEmptyMessage(SUCCESS);
													} else {
														mHandler.sendEmptyMessage(ERROR_NAMEORPWD);
													}
												} else {
													mHandler.sendEmptyMessage(ERROR_JIEXI);
												}
											} else {
												mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
											}
										}

									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											// A transport or HTTP error is no answer on the
											// credentials: the server refuses them with a 200 reply.
											mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);

										}
									}) {
										@Override
										protected Map<String, String> getParams()
												throws AuthFailureError {
											// Volley form-encodes this map as the POST body; phone
											// and password are the trimmed values captured by the
											// click.
											Map<String, String> map = new HashMap<String, String>();
											map.put("phone", phone);
											map.put("password", password);
											return map;
										}
									};
									requestQueue.add(stringRequest);
						};
					}.start();
				} else {
					mHandler.sendEmptyMessage(NET_ERROR);
				}
			
			break;
		case R.id.login_regist_new_user:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.login_bt_suibian:
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.putExtra("look", "look");
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	long exitTime = 0;
	/**
	 * The first back press only records exitTime, and a second one within 1500 ms finishes.
	 * Example: with exitTime 0, a press at 100000 gives a gap over 1500, so the time is stored; a
	 * press at 100900 gives a gap of 900, so finish() runs. Unlike MainActivity, no toast is
	 * shown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - exitTime) > 1500) {

				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume paired with onPause.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
