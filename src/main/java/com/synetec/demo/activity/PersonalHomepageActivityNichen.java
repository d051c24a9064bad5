/*
 * Edits the account nickname. The save button sends the trimmed text as a PUT of nickname to the
 * account endpoint on a worker thread. On SUCCESS, the main-thread handler returns the new name to
 * the caller with result code 1 and closes the screen. The back button also requires a non-empty
 * field, then opens PersonalHomepageActivity and finishes without saving.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.UpdateEntity;
import com.synetec.demo.utils.BaseHttpRequest;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalHomepageActivityNichen extends Activity implements View.OnClickListener {
	@ViewInject(value = R.id.sava_nichen)
	private TextView mSave;
	@ViewInject(value = R.id.back_nichen)
	private TextView mBack;
	@ViewInject(value = R.id.edit_nichen)
	private EditText mName;
	private static final int ERROR_REQUEST_ERROR = 0;
	private static final int ERROR_JIEXI = 1;
	private static final int SUCCESS = 2;
	/**
	 * Last trimmed input, assigned on the main thread at click time and read later by both the
	 * worker thread and the SUCCESS branch.
	 */
	private String name;
	private ShareUtil shareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_homepage_nichen);
		ViewUtils.inject(this);
		shareUtil = new ShareUtil(PersonalHomepageActivityNichen.this);
	}

	@Override
	@OnClick(value = { R.id.sava_nichen, R.id.back_nichen })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sava_nichen:
			name = mName.getText().toString().trim();
			// Empty or whitespace-only input is rejected before any request is made.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.toast(PersonalHomepageActivityNichen.this, "对不起昵称不能为空");
				return;
			}else{
				new Thread(){
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("nickname", name));
						String url = shareUtil.url+"/account/"+shareUtil.getAccount_id();
						String result = new BaseHttpRequest().httpClientPut(url,params,shareUtil.getToken());
						UpdateEntity entity = JSON.parseObject(result.toString(), UpdateEntity.class);
						// Any status other than "ok" is reported with the unanswered-request
						// toast.
						if (entity.getResponse().getStatus().equals("ok")) {
							mHandler.sendEmptyMessage(SUCCESS);
						} else {
							mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
						}
					};
				}.start();
			}
		break;
		case R.id.back_nichen:
			name = mName.getText().toString().trim();
			// Leaving is blocked while the field is empty, even though nothing is saved on this
			// path.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.toast(PersonalHomepageActivityNichen.this, "对不起昵称不能为空");
				return;
			}else{
				// Starts a new PersonalHomepageActivity instead of setting a result, so the caller
				// receives no name from this path.
				Intent intent1 = new Intent(PersonalHomepageActivityNichen.this, PersonalHomepageActivity.class);
				startActivity(intent1);
				finish();
			}
		break;
		default:
		break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(PersonalHomepageActivityNichen.this, "请求未响应");
				break;
			case ERROR_JIEXI:
				ToastUtil.toast(PersonalHomepageActivityNichen.this, "读取数据出错");
				break;
			case SUCCESS:
				Intent intent2 = new Intent(PersonalHomepageActivityNichen.this, PersonalHomepageActivity.class);
				intent2.putExtra("name", name);
				// setResult must come before finish for the caller to receive the name under the
				// "name" extra.
				setResult(1,intent2);
				finish();
				ToastUtil.toast(PersonalHomepageActivityNichen.this, "保存成功");
				break;
			}
		};
	};
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
