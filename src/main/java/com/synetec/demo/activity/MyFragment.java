/*
 * Shows the signed-in user's profile menu: a header filled from values cached in ShareUtil, plus
 * rows that open other screens or the logout dialog. The profile row first calls
 * getDataFromServer, which fetches the account on a worker thread and writes each user field back
 * into ShareUtil. It then posts a message to mHandler, which opens the personal homepage. Network
 * and parse failures come back as toasts instead.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.UserInfoEntity;
import com.synetec.demo.utils.ImageSetConfig;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.LogoutDialog;
import com.synetec.demo.utils.dialog.WaitingDialog;
import com.synetec.demo.view.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout fragment_my_one, fragment_my_two,
			fragment_my_three, fragment_my_four, fragment_my_five,
			fragment_my_six, fragment_my_connection;
	private ShareUtil shareUtil;
	private Activity PersonalHomepageActivity;
	private WaitingDialog waitingDialog;
	private TextView mMyName;
	private CircleImageView mMyHead;
	private DisplayImageOptions options;
	// 常量
	private static final int ERROR_REQUEST_ERROR = 0;
	private static final int ERROR_JIEXI = 1;
	/**
	 * onClick passes SUCCESS into getDataFromServer as its success message, and the handler turns
	 * it into navigation to the homepage.
	 */
	private static final int SUCCESS = 2;
	private static final int MYSETTING_SUCCESS = 3;

	/**
	 * Created on the main thread, so startActivity and the toasts run on the UI thread, while
	 * getDataFromServer posts from its worker. A reply that comes after the fragment has left its
	 * activity is dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(getActivity(), "请求未响应");
				break;
			case ERROR_JIEXI:
				ToastUtil.toast(getActivity(), "读取数据出错");
				break;
			case SUCCESS:
				startActivity(new Intent(getActivity(),PersonalHomepageActivity.class));
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ShareUtil, the image options and the dialog are created before init, because init reads
		// the cached avatar and nickname through shareUtil and loads the avatar with options.
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		shareUtil = new ShareUtil(getActivity());
		options = new ImageSetConfig().options;
		waitingDialog = new WaitingDialog(getActivity(), "正在加载中", true);
		init(view);
		return view;
	}

	private void init(View view) {
		fragment_my_one = (RelativeLayout) view
				.findViewById(R.id.fragment_my_one);
		fragment_my_two = (RelativeLayout) view
				.findViewById(R.id.fragment_my_two);
		fragment_my_three = (RelativeLayout) view
				.findViewById(R.id.fragment_my_three);
		fragment_my_four = (RelativeLayout) view
				.findViewById(R.id.fragment_my_four);
		fragment_my_five = (RelativeLayout) view
				.findViewById(R.id.fragment_my_five);
		fragment_my_six = (RelativeLayout) view
				.findViewById(R.id.fragment_my_six);
		fragment_my_connection = (RelativeLayout) view
				.findViewById(R.id.fragment_my_connection);
		// 初始化
		mMyHead = (CircleImageView) view.findViewById(R.id.my_head);
		// The avatar is requested only for a non-empty URL; otherwise the image view keeps what
		// the layout gives it. Header values are read only here, so data refreshed by
		// getDataFromServer appears only after the view is created again.
		if (shareUtil.getAvatar_url() != null
				&& !shareUtil.getAvatar_url().equals("")) {
			ImageLoader.getInstance().displayImage(shareUtil.getAvatar_url(),
					mMyHead, options);
		}
		mMyName = (TextView) view.findViewById(R.id.my_name);
		if (!TextUtils.isEmpty(shareUtil.getNickname())) {
			mMyName.setText(shareUtil.getNickname());
		} else {
			mMyName.setText("未设置昵称");
		}
		// 注册点击事件
		fragment_my_one.setOnClickListener(this);
		fragment_my_two.setOnClickListener(this);
		fragment_my_three.setOnClickListener(this);
		fragment_my_four.setOnClickListener(this);
		fragment_my_five.setOnClickListener(this);
		fragment_my_six.setOnClickListener(this);
		fragment_my_connection.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the first row goes to the network; the others open their activity, or for the
		// logout row a LogoutDialog, at once.
		switch (v.getId()) {
		case R.id.fragment_my_one:
			getDataFromServer(SUCCESS);
			break;
		case R.id.fragment_my_two:
			startActivity(new Intent(getActivity(), SystemNoticeActivity.class));
			break;
		case R.id.fragment_my_three:
			startActivity(new Intent(getActivity(),
					MyCollectionActivity.class));
			break;
		case R.id.fragment_my_four:
			startActivity(new Intent(getActivity(),
					MyAddressBookActivity.class));
			break;
		case R.id.fragment_my_five:
			Intent intent5 = new Intent(getActivity(), MySettingActivity.class);
			startActivity(intent5);
			break;
		case R.id.fragment_my_connection:
			startActivity(new Intent(getActivity(), ConnectionOurs.class));
			break;
		case R.id.fragment_my_six:
			new LogoutDialog(getActivity()).show();
			break;
		default:
			break;
		}
	}

	/** 总数据 */
	public void getDataFromServer(final int what) {
		// what is posted unchanged on success, so the caller chooses what the handler does next.
		// With account id 42 the GET goes to shareUtil.url + "/account/42", with the token sent as
		// a cookie.
		new Thread() {
			public void run() {
				String str_url = shareUtil.url + "/account/"
						+ shareUtil.getAccount_id();
				try {
					URL url = new URL(str_url);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.addRequestProperty("Cookie", "token="
							+ shareUtil.getToken());
					urlConnection.setDoInput(true);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					// 连接对方服务器
					urlConnection.connect();
					// getResponseCode()是请求对方网络的结果，=200表示请求成功
					if (urlConnection.getResponseCode() == 200) {
						// 获得网络返回来的数据，构建InputStream和BufferedReader
						InputStream is = urlConnection.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						String line = null;
						StringBuilder sb = new StringBuilder();
						while ((line = br.readLine()) != null) {
							// Each line gets its newline back; fastjson treats it as whitespace,
							// so the parsed result matches the raw body.
							sb.append(line + "\n");
						}
						// 使用fastjson解析Json格式的数据
						try {
							// If the reply lacks response or user, the getter chain throws and the
							// catch below reports ERROR_JIEXI; setters that already ran keep the
							// values they stored.
							UserInfoEntity entity = JSON.parseObject(
									sb.toString(), UserInfoEntity.class);
							// The "" + prefix turns non-string values into text (a null one into
							// "null"); email and nickname are strings and are kept as they are.
							shareUtil.setAllow_notice(""
									+ entity.getResponse().getUser()
											.getAllow_notice());
							shareUtil.setAllow_score(""
									+ entity.getResponse().getUser()
											.getAllow_score());
							shareUtil.setAvatar_url(entity.getResponse()
									.getUser().getAvatar_url());
							shareUtil.setBirthday(entity.getResponse().getUser()
									.getBirthday());
							shareUtil.setCellphone(entity.getResponse()
									.getUser().getCellphone());
							shareUtil.setEmail(entity.getResponse().getUser().getEmail());
							shareUtil.setHoroscope(entity.getResponse()
									.getUser().getHoroscope());
							shareUtil.setNickname(entity.getResponse().getUser()
									.getNickname());
							shareUtil.setScore(""
									+ entity.getResponse().getUser().getScore());
							shareUtil.setSex(entity.getResponse().getUser()
									.getSex());
							shareUtil.setStatus(entity.getResponse().getUser()
									.getStatus());
							shareUtil.setType(entity.getResponse().getUser()
									.getType());
							// Only fresh, saved data opens the profile page.
							mHandler.sendEmptyMessage(what);
						} catch (Exception e) {
							mHandler.sendEmptyMessage(ERROR_JIEXI);
							e.printStackTrace();
						}
						// 关流
						is.close();
						br.close();
						// 断开连接
						urlConnection.disconnect();
					} else {// 服务器请求错误
						urlConnection.disconnect();
						mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics page timing, paired with the MobclickAgent.onPause call below; both pass
		// the host activity.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
