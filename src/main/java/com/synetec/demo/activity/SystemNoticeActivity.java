/*
 * Fetches the system notices once in onCreate and lists the title and content of each. getNotices
 * runs the GET on a new thread without a token and hands the raw fastjson array to mHandler. On
 * SUCCESS the handler wraps it in a NoticeAdapter, which reads fields straight from the JSON
 * objects rather than through an entity class. A null reply shows a toast and leaves the list
 * empty.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.utils.BaseHttpRequest;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;

/**
 * The system notices, title and content of each.
 */
public class SystemNoticeActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.notice_back)
	private TextView mBack;
	@ViewInject(R.id.notice_listview)
	private ListView mListView;
	private ShareUtil shareUtil;
	private static final int ERROR_REQUEST_ERROR = 0;// 请求未响应
	private static final int SUCCESS = 1;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(SystemNoticeActivity.this, "请求未响应");
				break;
			case SUCCESS:
				mListView.setAdapter(new NoticeAdapter((JSONArray) msg.obj));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		ViewUtils.inject(this);
		shareUtil = new ShareUtil(this);
		getNotices();
	}

	@OnClick({ R.id.notice_back })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 获取系统通知，不需要token */
	private void getNotices() {
		new Thread() {
			public void run() {
				String url = shareUtil.url + "/system/notices";
				String result = new BaseHttpRequest().HttpUrlGet(url, null,
						SystemNoticeActivity.this);
				if (result == null) {
					mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
					return;
				}
				// Expected shape is {"response":{"notices":[{"title":...,"content":...}]}};
				// fastjson's getJSONArray returns null for a missing key.
				JSONArray notices = JSON.parseObject(result)
						.getJSONObject("response").getJSONArray("notices");
				// The array rides in msg.obj, and the SUCCESS case casts it back to JSONArray.
				mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, notices));
			};
		}.start();
	}

	/** 通知列表的适配器 */
	private class NoticeAdapter extends BaseAdapter {
		/**
		 * Kept as raw JSON, and each row reads "title" and "content" by key when it binds.
		 */
		private JSONArray notices;

		public NoticeAdapter(JSONArray notices) {
			this.notices = notices;
		}

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.getJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its views, and both texts are overwritten below.
			if (convertView == null) {
				convertView = View.inflate(SystemNoticeActivity.this,
						R.layout.system_notice_item, null);
			}
			// getString gives null for a missing key, and setText(null) shows empty text.
			JSONObject notice = notices.getJSONObject(position);
			((TextView) convertView.findViewById(R.id.notice_item_title))
					.setText(notice.getString("title"));
			((TextView) convertView.findViewById(R.id.notice_item_content))
					.setText(notice.getString("content"));
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
