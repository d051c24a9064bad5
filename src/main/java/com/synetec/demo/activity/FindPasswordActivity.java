/*
 * Resets a forgotten password in two steps: the user asks for an SMS code for a phone number, then
 * submits that code with a new password typed twice. Both steps build Volley form POSTs on a
 * short-lived thread and add them to requestQueue, whose listeners post codes to mHandler for
 * toasts and navigation. The phone field is stored only when a code is requested and reused by the
 * reset request, so the reset relies on the send step having run first in this activity instance.
 * On success the inputs are cleared and the login screen opens.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.MessageEntity;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.StringUtils;
import com.synetec.demo.utils.TimeCountUtil;
import com.synetec.demo.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class FindPasswordActivity extends Activity implements OnClickListener {

    @ViewInject(R.id.find_pwd_cancle)
    private TextView mCancle; // 取消
    @ViewInject(R.id.find_pwd_edit_phone)
    private EditText mPhone; // 手机号
    @ViewInject(R.id.find_pwd_time_send)
    private TextView mTime;
    @ViewInject(R.id.find_pwd_yanzhenma)
    private EditText mYanzhenma; // 验证码

    @ViewInject(R.id.find_pwd_pwd)
    private EditText mPwd; // 密码
    @ViewInject(R.id.find_pwd_secondpwd)
    private EditText mSecondPwd; // 确认密码

    @ViewInject(R.id.find_pwd_surepwd)
    private Button mUpdate;

    private ShareUtil shareUtil;
    /**
     * Codes read by mHandler; ERROR_REQUEST_ERROR is posted when the reset reply's status is not
     * "ok", and its toast reports the phone as unregistered.
     */
    private static final int ERROR_JIEXI = 1;
    private static final int SUCCESS = 2;
    private static final int ERROR_REQUEST_ERROR = 0;
    private static final int SEND_SUCCESS = 4;

    /**
     * Set only when the send-code tap passes validation, so the reset uses the last number a code
     * was requested for even if the field was edited later.
     */
    private String phone;
    /**
     * Created in onCreate and stopped in onDestroy, so queued requests are not dispatched after
     * the screen is gone.
     */
    private RequestQueue requestQueue;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ERROR_REQUEST_ERROR:
                ToastUtil.toast(FindPasswordActivity.this, "对不起，该手机号未注册");
                break;
            case ERROR_JIEXI:
                ToastUtil.toast(FindPasswordActivity.this, "读取数据出错");
                break;
            // Clears all four inputs before finishing and opening the login screen.
            case SUCCESS:
                ToastUtil.toast(FindPasswordActivity.this, "修该密码成功");
                Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
                
                mPhone.setText("");
                mPwd.setText("");
                mSecondPwd.setText("");
                mYanzhenma.setText("");
                
                finish();
                startActivity(intent);
                break;
            case SEND_SUCCESS:
                ToastUtil.toast(FindPasswordActivity.this, "短信发送成功，请注意查收");
                break;
            default:
                break;
            }
        };
    };

    private TimeCountUtil time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);
        ViewUtils.inject(this);
        requestQueue = Volley.newRequestQueue(this);
        shareUtil = new ShareUtil(this);
        // Countdown built from 80000 ms and 1000 ms with the send label; it starts only after a
        // phone number passes both checks.
        time = new TimeCountUtil(80000L, 1000L, mTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @OnClick({ R.id.find_pwd_cancle, R.id.find_pwd_time_send, R.id.find_pwd_surepwd })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.find_pwd_cancle:
            finish();
            break;
        case R.id.find_pwd_time_send:
            phone = mPhone.getText().toString().trim();
            // Checks run in order, empty then format, and either failure returns before the
            // countdown or request starts.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.toast(getApplicationContext(), "电话号码不能为空！");
                return;
            }
            if (StringUtils.isMobile(phone) == false) {
                ToastUtil.toast(getApplicationContext(), "电话号码格式不正确!");
                return;
            }
            time.start();
            // The thread only builds and enqueues the request; Volley delivers onResponse and
            // onErrorResponse on the main thread, which is why the error listener can toast
            // directly.
            new Thread() {
                public void run() {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            shareUtil.url + "/send_security_code", new Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    // A null or empty body posts nothing, and a parsed reply whose
                                    // status is not "ok" also posts nothing.
                                    if (response != null && !response.equals("")) {
                                        MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                                        if (entity != null) {
                                            if (entity.getResponse().getStatus().equals("ok")) {
                                                mHandler.sendEmptyMessage(SEND_SUCCESS);
                                            }
                                        } else {
                                            mHandler.sendEmptyMessage(ERROR_JIEXI);
                                        }
                                    }
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtil.toast(FindPasswordActivity.this, "请求未响应");
                                }
                            }) {
                        // Volley calls getParams when building the POST body, sending the stored
                        // phone as the only form field.
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("phone", phone);
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                };
            }.start();
            break;
        case R.id.find_pwd_surepwd:
            final String yanzhenma = mYanzhenma.getText().toString().trim();
            final String pwd = mPwd.getText().toString().trim();
            final String secondpwd = mSecondPwd.getText().toString().trim();
            // Checks run in order: both passwords filled, then equal, then code filled; "abc" and
            // "abd" stop at the equality toast even when the code is empty.
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(secondpwd)) {
                ToastUtil.toast(getApplicationContext(), "密码不能为空!");
                return;
            } else {
                if (!pwd.equals(secondpwd)) {
                    ToastUtil.toast(getApplicationContext(), "请确保两次密码一致!");
                    return;
                }
                if (TextUtils.isEmpty(yanzhenma)) {
                    ToastUtil.toast(getApplicationContext(), "验证码不能为空!");
                    return;
                }
                final String url = shareUtil.url + "/account/renew_password";
                new Thread() {
                    public void run() {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>() {

                                    public void onResponse(String response) {
                                        String result = response.toString();
                                        System.out.print(result);
                                        if (result != null) {
                                            // A body that does not parse to a status is a data error.
                                            try {
                                                MessageEntity entity = JSON.parseObject(result, MessageEntity.class);
                                                System.out.print(result);
                                                // Status "ok" posts SUCCESS and any other status
                                                // posts ERROR_REQUEST_ERROR, while a parse failure
                                                // or missing field throws into the catch and posts
                                                // ERROR_JIEXI.
                                                if (entity.getResponse().getStatus().equals("ok")) {
                                                    mHandler.sendEmptyMessage(SUCCESS);
                                                } else {
                                                    mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
                                                }
                                            } catch (Exception e) {
                                                mHandler.sendEmptyMessage(ERROR_JIEXI);
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    public void onErrorResponse(VolleyError error) {
                                        ToastUtil.toast(FindPasswordActivity.this, "请求未响应");
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("phone", phone);
                                map.put("new_password", pwd);
                                map.put("new_password2", secondpwd);
                                map.put("code", yanzhenma);
                                return map;
                            };
                        };
                        requestQueue.add(stringRequest);
                    };
                }.start();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The analytics agent is called in both onResume and onPause so its session timing for this
     * screen stays paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 主页面一旦出现即调用此方法进行用户数据的接收
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 主页面一旦消失即调用此方法停止用户数据的接收
        MobclickAgent.onPause(this);
    }

}
