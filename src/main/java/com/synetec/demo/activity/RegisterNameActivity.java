/*
 * Collects a nickname and a password typed twice, checks them locally, then posts them to the
 * server's register endpoint through a Volley queue, along with the phone number and verification
 * code passed in by the launching intent. The reply is parsed with fastjson. On success the
 * account id and token are stored through ShareUtil and a message goes to the main-thread handler,
 * which opens MainActivity and closes this screen. Every failure path sends one of the other
 * message codes instead, and the handler turns each into a toast while the screen stays open.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.synetec.demo.R;
import com.synetec.demo.entity.RegisterEntity;
import com.synetec.demo.entity.RegisterErrorEntity;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterNameActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.regist_name_edit_name)
	private EditText mUserName;
	@ViewInject(R.id.regist_name_pwd)
	private EditText mPwd;
	@ViewInject(R.id.regist_name_secondpwd)
	private EditText mSecondPwd;
	@ViewInject(R.id.regist_name_cancle)
	private TextView mCancle;
	// 手机号
	private String phone;
	private String yanzhenma;

	private RequestQueue requestQueue;
	private RegisterEntity entity;

	/**
	 * Message codes that the Volley callbacks send to mHandler; each maps to one toast, or for
	 * SUCCESS to leaving the screen.
	 */
	private static final int ERROR_REQUEST_ERROR = 0;
	private static final int ERROR_JIEXI = 1;
	private static final int SUCCESS = 2;
	private static final int HAS_REGISTER = 3;

	private RegisterErrorEntity errorEntity;
	private ShareUtil shareUtil;
	private String time;
	/**
	 * Each register tap appends its stamp here and copies it into time, so the last element and
	 * time are always set together on the UI thread.
	 */
	private List<String> times = new ArrayList<String>();

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(RegisterNameActivity.this, "请求未响应");
				break;
			case ERROR_JIEXI:
				// 解析返回的信息有误
				ToastUtil.toast(RegisterNameActivity.this, "对不起，该昵称已注册过");
				break;
			case SUCCESS:
				// Launches MainActivity only if the newest stamp still equals time; the screen is
				// finished whether or not it launches.
				if (times.get(times.size() - 1).equals(time)) {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("login", "login");
					startActivity(intent);
				}
				finish();
				break;
			case HAS_REGISTER:
				ToastUtil.toast(RegisterNameActivity.this, "对不起，该号码已经注册过了");
				break;
			default:
				break;
			}
		}

	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_name);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		requestQueue = Volley.newRequestQueue(this);
		// Both extras are sent unchanged as the phone and security_code form fields, even if the
		// caller left them out and they are null.
		yanzhenma = intent.getStringExtra("yanzhenma");
		shareUtil = new ShareUtil(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads when the screen is destroyed, so requests still
		// waiting in it are not dispatched afterwards.
		requestQueue.stop();
	}

	@OnClick({ R.id.regist_name_cancle, R.id.regist_name_login })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_name_cancle:
			finish();
			break;

		// 注册
		case R.id.regist_name_login:
			// The stamp is taken before validation, so even taps rejected below add an entry to
			// times.
			time = SystemClock.currentThreadTimeMillis() + "";
			times.add(time);
			final String userName = mUserName.getText().toString().trim();
			final String pwd = mPwd.getText().toString().trim();
			final String secondPwd = mSecondPwd.getText().toString().trim();
			// Checks run in this order, and only the first failing one shows its toast: empty
			// nickname, either password empty, passwords differ, nickname equal to the phone
			// number.
			if (TextUtils.isEmpty(userName)) {
				ToastUtil.toast(getApplicationContext(), "用户名不能为空！");
			} else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(secondPwd)) {
				ToastUtil.toast(getApplicationContext(), "密码不能为空！");
			} else if (!pwd.equals(secondPwd)) {
				ToastUtil.toast(getApplicationContext(), "请确保两次密码一致!");
			} else if (userName.equals(phone)) {
				ToastUtil.toast(getApplicationContext(), "昵称和手机号不能相同!");
			} else {
				//调用接口，进行注册
				new Thread() {
					// The thread only builds and enqueues the request; Volley makes the network
					// call on its own threads and by default delivers onResponse and
					// onErrorResponse on the main thread.
					public void run() {
						StringRequest stringRequest = new StringRequest(Request.Method.POST, shareUtil.url + "/register",
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										// A null or empty body is treated like a network failure
										// and reported as ERROR_REQUEST_ERROR.
										if (response != null && !response.equals("")) {
											entity = JSON.parseObject(response, RegisterEntity.class);
											if (entity != null) {
												// Success needs both the outer status and the nested
												// response status to be "ok". The account id and
												// token are saved before SUCCESS is sent, so the
												// next screen can read them.
												if (entity.getStatus().equals("ok") && entity.getResponse().getStatus().equals("ok")) {
													shareUtil.setAccount_id(entity.getResponse().getAccount_id());
													shareUtil.setToken(entity.getResponse().getToken());
													mHandler.sendEmptyMessage(SUCCESS);
												} else {
													errorEntity = JSON.parseObject(response, RegisterErrorEntity.class);
													// Only the exact server message "phone exists" maps
													// to HAS_REGISTER. Every other error, a missing
													// message included, shows the nickname-taken toast.
													if (errorEntity.getResponse() != null && "phone exists".equals(errorEntity.getResponse().getMessage())) {
														mHandler.sendEmptyMessage(HAS_REGISTER);
													} else {
														mHandler.sendEmptyMessage(ERROR_JIEXI);
													}
												}
											} else {
												// The body parsed to null, so ERROR_JIEXI is
												// reported, which also shows the nickname-taken
												// toast.
												mHandler.sendEmptyMessage(ERROR_JIEXI);
											}
										} else {
											mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
									}
								}) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> map = new HashMap<String, String>();
								map.put("phone", phone);
								map.put("password", pwd);
								map.put("password2", secondPwd);
								map.put("security_code", yanzhenma);
								map.put("nickname", userName);
								return map;
							}
						};
						requestQueue.add(stringRequest);
					}
				}.start();
			}
			break;

		default:
			break;
		}
	}
}
