/*
 * Shows the signed-in account's friends in a pull-to-refresh list. Each onResume and each pull
 * calls getFriends, which fetches /account/<id>/friends on a new thread with the stored token and
 * posts one of three message codes to mHandler. The handler runs on the thread that built the
 * fragment, ends the refresh spinner, and then either installs a fresh MyXiaoLiFriendsAdapter or
 * shows a toast. onCreateView must run first, because it injects mListView and creates shareUtil,
 * and both getFriends and the handler rely on them.
 */
package com.synetec.demo.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.adapter.MyXiaoLiFriendsAdapter;
import com.synetec.demo.entity.XiaoLiFriendsEntity;
import com.synetec.demo.library.PullToRefreshBase;
import com.synetec.demo.library.PullToRefreshListView;
import com.synetec.demo.utils.BaseHttpRequest;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WarnDialog;

import java.util.List;

/**
 * The connection tab: the user's friends with their scores. Each row's own actions live in
 * MyXiaoLiFriendsAdapter.
 */
public class ConnectionManagerFragment extends Fragment {

	/**
	 * Filled by ViewUtils.inject in onCreateView; it is null before that.
	 */
	@ViewInject(R.id.connection_listview)
	private PullToRefreshListView mListView;
	private ShareUtil shareUtil;
	/**
	 * Values of msg.what posted by getFriends; each one has its own case in mHandler.
	 */
	private static final int ERROR_REQUEST_ERROR = 0;// 请求未响应
	private static final int SUCCESS = 1;
	private static final int NO_FRIENDS = 2;

	/**
	 * A Handler built with no looper binds to the looper of the thread that constructs the
	 * fragment, so replies posted from the worker thread are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The tab may have been switched away while the request ran.
			if (!isAdded()) {
				return;
			}
			// Runs for every reply, error or not, so a pull ends its spinner whatever the outcome.
			mListView.onRefreshComplete();
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(getActivity(), "请求未响应");
				break;
			case SUCCESS:
				// Each success builds a new adapter, so the list shows only the latest fetch.
				mListView.setAdapter(new MyXiaoLiFriendsAdapter(
						(List<XiaoLiFriendsEntity>) msg.obj, getActivity()));
				break;
			// The empty case leaves any earlier adapter in place.
			case NO_FRIENDS:
				ToastUtil.toast(getActivity(), "暂无好友，快去上传通讯录吧");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connection_manager,
				container, false);
		ViewUtils.inject(this, view);
		shareUtil = new ShareUtil(getActivity());
		// 通讯录还没上传时提示去上传
		if (shareUtil.isFirst()) {
			new WarnDialog(getActivity()).show();
		}
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getFriends();
			}
		});
		return view;
	}

	/** 获取好友列表 */
	private void getFriends() {
		// Captured before the thread starts, because getActivity() returns null once the fragment
		// is detached.
		final Context context = getActivity();
		new Thread() {
			public void run() {
				String url = shareUtil.url + "/account/"
						+ shareUtil.getAccount_id() + "/friends";
				// Blocking GET; a null result is the only case treated as no response.
				String result = new BaseHttpRequest().HttpUrlGet(url,
						shareUtil.getToken(), context);
				if (result == null) {
					mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
					return;
				}
				// Expects {"response":{"friends":[...]}}, and fastjson maps each element onto
				// XiaoLiFriendsEntity by field name.
				List<XiaoLiFriendsEntity> friends = JSON.parseObject(result)
						.getJSONObject("response").getJSONArray("friends")
						.toJavaList(XiaoLiFriendsEntity.class);
				if (friends.size() == 0) {
					mHandler.sendEmptyMessage(NO_FRIENDS);
				} else {
					// The list rides in msg.obj, and mHandler casts it back.
					mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, friends));
				}
			};
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次显示都重新读取，上传通讯录后回到本页即可看到好友
		getFriends();
		// getFriends runs on every resume, including the first one after onCreateView, so no
		// separate initial load is needed.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
