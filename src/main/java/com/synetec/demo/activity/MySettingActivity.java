/*
 * Shows and edits two account flags, whether notices and whether scores are allowed, against the
 * server account at shareUtil.url + "/account/" + account id. onCreate starts getData. On a
 * background thread, getData fetches the account, copies its user fields into ShareUtil and posts
 * GET_SUCCESS. The main-thread handler then sets both SlideSwitch states and their 是/否 labels from
 * ShareUtil, and only after that attaches slide listeners that keep the labels in step. Tapping
 * the confirm button reads those labels back as 1/0 values, and upLoadData PUTs them, reporting
 * the outcome through the same handler.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.UpdateEntity;
import com.synetec.demo.entity.UserInfoEntity;
import com.synetec.demo.utils.BaseHttpRequest;
import com.synetec.demo.utils.DataCleanManager;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.view.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MySettingActivity extends Activity implements View.OnClickListener {
	@ViewInject(value = R.id.setting_back)
	private TextView mBack;
	@ViewInject(value = R.id.personal_homepage_layout3)
	private RelativeLayout mClean;
	@ViewInject(value = R.id.setting_open_score)
	private SlideSwitch mScore;
	@ViewInject(value = R.id.setting_sure)
	private Button mSure;
	@ViewInject(value = R.id.setting_open_msg)
	private SlideSwitch mMsg;
	@ViewInject(value = R.id.setting_score)
	private TextView mTvScore;
	@ViewInject(value = R.id.setting_xiaoxi)
	private TextView mTvMsg;
	/**
	 * Holds the server base url, account id, token and cached profile strings; getData writes it,
	 * and the handler and upLoadData read it.
	 */
	private ShareUtil shareUtil;
	/**
	 * Set to 1 or 0 from the labels on confirm; the handler's msg parameter and upLoadData's
	 * parameters shadow these names.
	 */
	private int score;
	private int msg;
	/**
	 * Message codes that mHandler switches on in handleMessage.
	 */
	private static final int ERROR_REQUEST_ERROR = 0;
	private static final int ERROR_JIEXI = 1;
	private static final int SUCCESS = 2;
	private static final int GET_SUCCESS = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		// Injection must follow setContentView so the @ViewInject fields resolve against the
		// inflated layout, and it must come before getData so the handler has views to update.
		ViewUtils.inject(this);
		shareUtil = new ShareUtil(MySettingActivity.this);
		getData();
	}

	@OnClick(value = { 2131558584, 2131558590, 2131558587, 2131558592, 2131558591 })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.personal_homepage_layout3:
			DataCleanManager dcm = new DataCleanManager();
			dcm.cleanInternalCache(MySettingActivity.this);
			ToastUtil.toast(MySettingActivity.this, "清除成功");
			break;
		case R.id.setting_sure:
			// 上传服务器
			if (mTvScore.getText().equals("是")) {
				score = 1;
			} else {
				score = 0;
			}
			if (mTvMsg.getText().equals("是")) {
				msg = 1;
			} else {
				msg = 0;
			}
			// The call passes (msg, score) into parameters named (score, msg), and the body sends
			// the first as allow_notice and the second as allow_score. So the notice label ends up
			// in allow_notice and the score label in allow_score.
			upLoadData(msg, score);
			break;
		default:
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; the worker
	 * threads only post codes to it and never touch views themselves.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(MySettingActivity.this, "请求未响应");
				break;
			case ERROR_JIEXI:
				ToastUtil.toast(MySettingActivity.this, "读取数据出错");
				break;
			case SUCCESS:
				ToastUtil.toast(MySettingActivity.this, "设置成功");
				break;
			case GET_SUCCESS:
				// Switch states and labels all come from the strings getData has just stored; only
				// the exact string "true" gives 是.
				mScore.setState(Boolean.parseBoolean(shareUtil.getAllow_score()));
				mMsg.setState(Boolean.parseBoolean(shareUtil.getAllow_notice()));
				if(shareUtil.getAllow_notice().equals("true")){
					mTvMsg.setText("是");
				}else{
					mTvMsg.setText("否");
				}
				if(shareUtil.getAllow_score().equals("true")){
					mTvScore.setText("是");
				}else{
					mTvScore.setText("否");
				}
				// Listeners are attached only here, so before the first fetch succeeds nothing
				// updates the labels that confirm reads.
				mScore.setSlideListener(new SlideSwitch.SlideListener() {
					@Override
					public void open() {
						mTvScore.setText("是");
					}

					@Override
					public void close() {
						mTvScore.setText("否");
					}
				});
				mMsg.setSlideListener(new SlideSwitch.SlideListener() {
					@Override
					public void open() {
						mTvMsg.setText("是");
					}

					@Override
					public void close() {
						mTvMsg.setText("否");
					}
				});
				break;
			}
		};
	};

	// 保存数据到服务器
	public void upLoadData(final int score, final int msg) {
		new Thread() {
			public void run() {
				// PUT to the same account path getData reads, with the stored token passed to
				// httpClientPut.
				String url = shareUtil.url + "/account/" + shareUtil.getAccount_id();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("allow_notice", score + ""));
				params.add(new BasicNameValuePair("allow_score", msg + ""));
				String result = new BaseHttpRequest().httpClientPut(url, params, shareUtil.getToken());
				// Any status other than "ok" is reported as ERROR_JIEXI, a data-read error, rather
				// than as an unanswered request.
				UpdateEntity entity = JSON.parseObject(result.toString(), UpdateEntity.class);
				if (entity.getResponse().getStatus().equals("ok")) {
					mHandler.sendEmptyMessage(SUCCESS);
				} else {
					mHandler.sendEmptyMessage(ERROR_JIEXI);
				}
			};
		}.start();
	}

	// 获取数据
	public void getData() {
		new Thread() {
			public void run() {
				String url = shareUtil.url +"/account/"+shareUtil.getAccount_id();
				String result = new BaseHttpRequest().HttpUrlGet(url, shareUtil.getToken(), MySettingActivity.this);
				UserInfoEntity entity = JSON.parseObject(result.toString(), UserInfoEntity.class);
				// Values are turned into strings with + "" before storing; the handler later
				// compares allow_notice and allow_score to "true".
				shareUtil.setAllow_notice(entity.getResponse().getUser().getAllow_notice() + "");
				shareUtil.setAllow_score(entity.getResponse().getUser().getAllow_score() + "");
				shareUtil.setAvatar_url(entity.getResponse().getUser().getAvatar_url());
				shareUtil.setBirthday(entity.getResponse().getUser().getBirthday());
				shareUtil.setCellphone(entity.getResponse().getUser().getCellphone());
				shareUtil.setEmail(entity.getResponse().getUser().getEmail());
				shareUtil.setHoroscope(entity.getResponse().getUser().getHoroscope());
				shareUtil.setNickname(entity.getResponse().getUser().getNickname());
				shareUtil.setScore(entity.getResponse().getUser().getScore() + "");
				shareUtil.setSex(entity.getResponse().getUser().getSex());
				shareUtil.setStatus(entity.getResponse().getUser().getStatus());
				shareUtil.setType(entity.getResponse().getUser().getType());
				// Posted only after every field is stored, so the handler reads fresh values.
				mHandler.sendEmptyMessage(GET_SUCCESS);
			}
		}.start();
	}

	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can tell when this screen is
		// in the foreground.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
