/*
 * First registration step: checks a phone number, asks the server to text a security code, then
 * verifies the code the user types before moving on to RegisterNameActivity. Both server calls are
 * Volley form POSTs to shareUtil.url plus "/send_security_code" or "/check_security_code", queued
 * on requestQueue. Their listeners turn the JSON reply into a message code for mHandler. The
 * handler shows toasts, clears the fields when a check fails, or on CHECK_SUCCESS forwards phone
 * and code to the next screen. The queue is created in onCreate and stopped in onDestroy.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.synetec.demo.entity.MessageEntity;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.StringUtils;
import com.synetec.demo.utils.TimeCountUtil;
import com.synetec.demo.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/*******
 * 获取验证码
 *******/
public class RegisterActivity extends Activity {
	/**
	 * Codes for mHandler; HAS_REGISTER is also posted for any failed code check, not only for a
	 * number that is already registered.
	 */
	private static final int ERROR_REQUEST_ERROR = 0;
	private static final int HAS_REGISTER = 1;
	private static final int SUCCESS = 2;
	private static final int CHECK_SUCCESS = 3;
	private static final int ERROR_JIEXI = 4;
	@ViewInject(value = R.id.regist_cancle)
	private TextView mCancle;
	@ViewInject(value = R.id.regist_time)
	private TextView mTime;
	@ViewInject(value = R.id.regist_edit_phone)
	private EditText mPhone;
	@ViewInject(value = R.id.regist_yanzhenma)
	private EditText mYanZhenMa;
	/**
	 * phone and yanzhenma are assigned on click and read later by the handler and by getMsg's form
	 * body, so they hold the most recently read input.
	 */
	private String phone;
	private String yanzhenma;
	private String reciveYanZhenMa;
	private TimeCountUtil time;
	private ShareUtil shareUtil;
	private RequestQueue requestQueue;
	private StringUtils stringUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		ViewUtils.inject(this);
		requestQueue = Volley.newRequestQueue(this);
		stringUtils = new StringUtils();
		shareUtil = new ShareUtil(RegisterActivity.this);
		// Countdown helper bound to the mTime label; it is started on each send-code tap.
		time = new TimeCountUtil(80000, 1000, mTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so queued requests are not sent after the
		// screen is gone.
		requestQueue.stop();
	}

	@OnClick(value = { R.id.regist_cancle, R.id.regist_time, R.id.regist_register })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_cancle:
			finish();
			break;
		case R.id.regist_time:
			// 先校验手机号码
			phone = mPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.toast(RegisterActivity.this, "电话号码不能为空！");
				return;
			} else if (!stringUtils.isMobile(phone)) {
				ToastUtil.toast(RegisterActivity.this, "电话号码格式有误！");
				return;
			}
			// 请求验证码
			time.start();
			getMsg();
			break;
			/*
			 * 验证验证码
			 */
		case R.id.regist_register:
			phone = mPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.toast(RegisterActivity.this, "电话号码不能为空！");
				return;
			} else if (!stringUtils.isMobile(phone)) {
				ToastUtil.toast(RegisterActivity.this, "电话号码格式有误！");
				return;
			}
			// The code is checked only after the phone passes the same checks as the send path.
			yanzhenma = mYanZhenMa.getText().toString().trim();
			if (TextUtils.isEmpty(yanzhenma)) {
				ToastUtil.toast(RegisterActivity.this, "验证码不能为空！");
				return;
			} else {
				// 判断服务器是否存在此号码
				checkMsg(phone, yanzhenma);
				
			}
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(RegisterActivity.this, "请求未响应");
				break;
			case HAS_REGISTER:
				ToastUtil.toast(RegisterActivity.this, "对不起，该手机号已注册过");
				// Both inputs are cleared, so the user must enter them again.
				mPhone.setText("");
				mYanZhenMa.setText("");
				break;
			case SUCCESS:
				ToastUtil.toast(RegisterActivity.this, "发送成功!请注意接收短信");
				break;
			case CHECK_SUCCESS:
				Intent intent = new Intent(RegisterActivity.this, RegisterNameActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("yanzhenma", yanzhenma);
				// This screen is not finished, so going back returns to it.
				startActivity(intent);
				break;
			case ERROR_JIEXI:
				ToastUtil.toast(RegisterActivity.this, "解析错误");
				break;
			}
		};
	};

	// 校验验证码方法
	public void checkMsg(final String phone, final String yzm) {
		// The thread only enqueues the request; Volley sends it and, for a queue from
		// Volley.newRequestQueue, delivers the listeners on the main thread.
		new Thread() {
			public void run() {
				StringRequest sr = new StringRequest(Request.Method.POST, shareUtil.url + "/check_security_code",
						new Response.Listener<String>() {
							// 成功获取服务端的响应数据时回调该方法
							public void onResponse(String response) {
								// A null or empty body posts nothing, so no toast appears.
								if (response != null && !response.equals("")) {
									// 解析Json数据
									MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
									if (entity != null) {
										// Both the inner response status and the outer status must
										// be "ok"; anything else, or a null parse, becomes
										// HAS_REGISTER.
										if (entity.getResponse().getStatus().equals("ok") && entity.getStatus().equals("ok")) {
											mHandler.sendEmptyMessage(CHECK_SUCCESS);
										} else {
											mHandler.sendEmptyMessage(HAS_REGISTER);
										}
									} else {
										mHandler.sendEmptyMessage(HAS_REGISTER);
									}
								}
							}
						}, new Response.ErrorListener() {
							// 请求服务器错误回调方法
							public void onErrorResponse(VolleyError error) {
								mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
							}
						}) {
					// 表单Post方法
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", phone);
						map.put("code", yzm);
						return map;
					}
				};
				requestQueue.add(sr);
			}
		}.start();
	}

	// 请求发送验证码方法
	public void getMsg() {
		new Thread() {
			public void run() {
				StringRequest sr = new StringRequest(Request.Method.POST, shareUtil.url + "/send_security_code",
						new Response.Listener<String>() {
							// 成功获取服务端的响应数据时回调该方法
							public void onResponse(String response) {
								if (response != null && !response.equals("")) {
									// 解析Json数据
									MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
									if (entity != null) {
										// A parsed reply whose status is not "ok" posts nothing;
										// only a null parse is reported as ERROR_JIEXI.
										if (entity.getResponse().getStatus().equals("ok")) {
											mHandler.sendEmptyMessage(SUCCESS);
										}
									} else {
										mHandler.sendEmptyMessage(ERROR_JIEXI);
									}
								}
							}
						}, new Response.ErrorListener() {
							// 请求服务器错误回调方法
							public void onErrorResponse(VolleyError error) {
								mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
							}
						}) {
					// 表单Post方法
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// Reads the phone field when Volley builds the body, so it sends the value
						// assigned by the latest click.
						map.put("phone", phone);
						return map;
					}
				};
				requestQueue.add(sr);
			}
		}.start();
	}
}
