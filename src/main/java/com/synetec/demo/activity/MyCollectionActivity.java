/*
 * Lists every plan the account has collected and opens GiftListviewItemDetails for a tapped row.
 * onCreate wires the row click and starts getCollections. Its thread fetches
 * /account/<id>/collections page by page, gathers all plans, stores them in plans and posts
 * SUCCESS. The handler then sets a CollectionAdapter that reads the same plans field. plans stays
 * null until a non-empty fetch completes, and until then the list has no adapter, so no rows can
 * be clicked.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.PlanEntity;
import com.synetec.demo.utils.BaseHttpRequest;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The plans the user has collected; a row opens the plan's details.
 */
public class MyCollectionActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.collection_back)
	private TextView mBack;
	@ViewInject(R.id.collection_listview)
	private ListView mListView;
	private ShareUtil shareUtil;
	/**
	 * Assigned once by the worker thread in getCollections and read by the adapter and the click
	 * listener.
	 */
	private List<PlanEntity.ResponseEntity.PlansEntity> plans;
	private static final int ERROR_REQUEST_ERROR = 0;// 请求未响应
	private static final int SUCCESS = 1;
	/**
	 * Sent instead of SUCCESS when every page together held no plans.
	 */
	private static final int NO_COLLECTION = 2;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(MyCollectionActivity.this, "请求未响应");
				break;
			case SUCCESS:
				mListView.setAdapter(new CollectionAdapter());
				break;
			case NO_COLLECTION:
				ToastUtil.toast(MyCollectionActivity.this, "您还没有收藏方案");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		ViewUtils.inject(this);
		shareUtil = new ShareUtil(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 和GiftFragment一样打开方案详情
				PlanEntity.ResponseEntity.PlansEntity entity = plans.get(position);
				// The extras use the keys "entity" and "tags" that GiftListviewItemDetails reads
				// in onCreate.
				Intent intent = new Intent(MyCollectionActivity.this,
						GiftListviewItemDetails.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				// Keywords are joined with single spaces; for example ["a","b"] becomes "a b".
				bundle.putString("tags", TextUtils.join(" ", entity.getKeywords()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		getCollections();
	}

	@OnClick({ R.id.collection_back })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 获取收藏的方案 */
	private void getCollections() {
		new Thread() {
			public void run() {
				// 逐页读取，直到某页不满一页
				List<PlanEntity.ResponseEntity.PlansEntity> all = new ArrayList<PlanEntity.ResponseEntity.PlansEntity>();
				PlanEntity entity;
				int page = 1;
				// Example: with per_page 10, pages of 10, 10 and 3 plans give three requests and
				// 23 plans. If the plans fill whole pages exactly, one more request returns an
				// empty page, which adds nothing and ends the loop.
				do {
					String url = shareUtil.url + "/account/"
							+ shareUtil.getAccount_id() + "/collections?page=" + page++;
					String result = new BaseHttpRequest().HttpUrlGet(url,
							shareUtil.getToken(), MyCollectionActivity.this);
					if (result == null) {
						// A failure on any page drops the plans already gathered and shows only
						// the error toast.
						mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
						return;
					}
					// fastjson fills PlanEntity from the reply by matching JSON keys to setter
					// names.
					entity = JSON.parseObject(result, PlanEntity.class);
					all.addAll(entity.getResponse().getPlans());
				} while (entity.getResponse().getPlans().size() > 0
						&& entity.getResponse().getPlans().size() == entity.getResponse().getPer_page());
				if (all.size() == 0) {
					mHandler.sendEmptyMessage(NO_COLLECTION);
				} else {
					// Assigned just before SUCCESS is posted, so the handler's new adapter sees
					// the full list.
					plans = all;
					mHandler.sendEmptyMessage(SUCCESS);
				}
			};
		}.start();
	}

	/** 收藏列表的适配器 */
	private class CollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only reached once plans is set, because the adapter is created only on SUCCESS.
			return plans.size();
		}

		@Override
		public Object getItem(int position) {
			return plans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; both text views are overwritten below, so no stale
			// values remain.
			if (convertView == null) {
				convertView = View.inflate(MyCollectionActivity.this,
						R.layout.my_collection_item, null);
			}
			PlanEntity.ResponseEntity.PlansEntity entity = plans.get(position);
			((TextView) convertView.findViewById(R.id.collection_item_title))
					.setText(entity.getTitle());
			((TextView) convertView.findViewById(R.id.collection_item_views))
					.setText(entity.getView_count() + "");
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
