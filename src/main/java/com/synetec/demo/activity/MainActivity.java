/*
 * Hosts the tabbed main screen. A RadioGroup swaps the container between
 * ConnectionManagerFragment, GiftFragment and MyFragment, and the connection and my tabs require a
 * saved token. onCreate starts a background GET of the account profile, which copies user fields
 * into ShareUtil and reports to mHandler on the main thread, then chooses the first tab from the
 * launching intent's "look" extra. onNewIntent picks a tab from the new intent's extras and stores
 * keyId, which getKeyId exposes. An overlay window is added on a tab switch while ShareUtil's
 * isFirstComing flag is false.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.UserInfoEntity;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WaitingDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends Activity {

	@ViewInject(R.id.main_rg)
	private RadioGroup mRg;
	@ViewInject(R.id.main_my)
	private RadioButton mMy;
	@ViewInject(R.id.main_present)
	private RadioButton mPresent;
	/**
	 * Created lazily and kept, so tab switches reuse the same instances; the personhomeback branch
	 * of onNewIntent uses a new local MyFragment instead of my.
	 */
	private ConnectionManagerFragment connectionManager;
	private MyFragment my;
	private GiftFragment present;
	private ShareUtil shareUtil;
	private WaitingDialog loadingDialog;
	private WindowManager mWindowManager;
	/**
	 * onCreate passes SUCCESS_GET_XIAOLI to getDataFromServer, and it is the only code that
	 * dismisses loadingDialog.
	 */
	private static final int ERROR_REQUEST_ERROR = 0;// 请求未响应
	private static final int ERROR_JIEXI = 1;// 数据解析出错
	private static final int SUCCESS_GET_XIAOLI = 2;
	private static final int SUCCESS_GET_ADDRESSBOKK = 3;
	private FragmentTransaction transaction;
	private Intent intentJump;
	/**
	 * Set from the "keyId" extra in onNewIntent and reset to "" by the tab logic; every
	 * onNewIntent branch turns a null extra into "".
	 */
	private String keyId;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	/**
	 * The error codes only toast and never dismiss loadingDialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ERROR_REQUEST_ERROR:

				ToastUtil.toast(MainActivity.this, "请求未响应");
				break;

			case ERROR_JIEXI:

				ToastUtil.toast(MainActivity.this, "读取数据出错");
				break;
			case SUCCESS_GET_XIAOLI:
				loadingDialog.dismiss();
				break;
			default:
				break;
			};
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this); // 注入view和事件

		UmengUpdateAgent.update(this);
		intentJump = getIntent();
		shareUtil = new ShareUtil(MainActivity.this);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		loadingDialog = new WaitingDialog(MainActivity.this, "正在加载中",
				false);
		// The fetch runs on its own thread, so initView proceeds at once and the result arrives
		// later through mHandler.
		getDataFromServer(SUCCESS_GET_XIAOLI);
		initView();
	}

	/**
	 * what is posted after any 200 response has been read, whether or not parsing succeeded.
	 * Example: getDataFromServer(SUCCESS_GET_XIAOLI) with an unparseable body posts
	 * ERROR_REQUEST_ERROR and then SUCCESS_GET_XIAOLI, so the toast appears and the dialog is
	 * still dismissed.
	 */
	public void getDataFromServer(final int what) {

		new Thread() {
			public void run() {

				// Account id and token come from ShareUtil as LoginActivity saved them; the token
				// is sent as a Cookie header.
				String url = shareUtil.url + "/account/"
						+ shareUtil.getAccount_id();
				URL smsUrl;
				try {

					smsUrl = new URL(url);
					HttpURLConnection urlConnection = (HttpURLConnection) smsUrl
							.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.addRequestProperty("Cookie",
							"token=" + shareUtil.getToken());
					urlConnection.setDoInput(true);
					 urlConnection
					 .setRequestProperty("Connection", "Keep-Alive");// 设置连接方式

					urlConnection.connect();
					// Any status other than 200 closes the connection and stops here, and
					// loadingDialog is never dismissed.
					if (urlConnection.getResponseCode() != 200) {
						urlConnection.disconnect();
						mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
						return;
					}
					// 获得读取的内容
					InputStream is = urlConnection.getInputStream();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String readLine;
					// readLine strips line ends, so "\n" is appended back to each line and sb ends
					// up holding the whole body.
					while ((readLine = br.readLine()) != null) {

						sb.append(readLine + "\n");
					}

					UserInfoEntity entity;
					try {
						// A parse failure, or a null response or user object, throws into the
						// catch below. Fields already copied into ShareUtil stay written and the
						// rest keep their old values.
						entity = JSON.parseObject(sb.toString(),
								UserInfoEntity.class);
						// The "" + concatenation turns a null or numeric field into a string (a
						// null one into "null"); email and nickname are strings and kept as they are.
						shareUtil.setAllow_notice(""
								+ entity.getResponse().getUser()
										.getAllow_notice());
						shareUtil.setAllow_score(""
								+ entity.getResponse().getUser()
										.getAllow_score());
						shareUtil.setAvatar_url(entity.getResponse().getUser()
								.getAvatar_url());
						shareUtil.setBirthday(entity.getResponse().getUser()
								.getBirthday());
						shareUtil.setCellphone(entity.getResponse().getUser()
								.getCellphone());
						shareUtil.setEmail(entity.getResponse().getUser().getEmail());
						shareUtil.setHoroscope(entity.getResponse().getUser()
								.getHoroscope());
						shareUtil.setNickname(entity.getResponse().getUser().getNickname());
						shareUtil.setScore(""
								+ entity.getResponse().getUser().getScore());
						shareUtil.setSex(entity.getResponse().getUser()
								.getSex());
						shareUtil.setStatus(entity.getResponse().getUser()
								.getStatus());
						shareUtil.setType(entity.getResponse().getUser()
								.getType());
						shareUtil.setId(""
								+ entity.getResponse().getUser().getId());
					} catch (Exception e) {

						mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
						e.printStackTrace();

					}
					is.close();
					br.close();
					urlConnection.disconnect();
					mHandler.sendEmptyMessage(what);
				} catch (MalformedURLException e) {

					e.printStackTrace();
				} catch (IOException e) {

					mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
					e.printStackTrace();
				}
			};
		}.start();

	}

	private void initView() {
		// A "look" value of "look" comes from LoginActivity's browse button and opens the gift tab
		// without a token check. A missing or different value opens the connection tab.
		if (intentJump.getStringExtra("look") == null
				|| !intentJump.getStringExtra("look").equals("look")) {
			setKeyId("");
			if (connectionManager == null) {
				connectionManager = new ConnectionManagerFragment();
			}
			// isAdded stops the same fragment from being added to the container twice.
			if (!connectionManager.isAdded()) {
				transaction = getFragmentManager().beginTransaction();

				transaction.add(R.id.main_fragments_container,
						connectionManager);
				transaction.commit();
			}
		} else {
			mPresent.setChecked(true);
			if (present == null) {
				present = new GiftFragment();
			}
			// Keeps a non-empty keyId and turns null or "" into "".
			if (getKeyId() == null || (getKeyId() != null && getKeyId().equals(""))) {
				setKeyId("");
			}
			if (!present.isAdded()) {
				transaction = getFragmentManager().beginTransaction();
				transaction.add(R.id.main_fragments_container, present);
				transaction.commit();
			}

		}

		// The listener fires only when the checked button changes, and the setChecked and check
		// calls in onNewIntent also go through it.
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_connection:

					// With a null or empty token, the user is sent to LoginActivity and this
					// activity finishes instead of switching tabs.
					if (shareUtil.getToken() != null
							&& !shareUtil.getToken().equals("")) {
						if (connectionManager == null) {
							connectionManager = new ConnectionManagerFragment();
						}

						// The overlay is only added while isFirstComing is false; both branches set
						// that flag after adding it, so it is added once.
						if (!shareUtil.isFirstComing()) {
							nightTransparent();
							shareUtil.setIsFirstComing(true);
						}
						transaction = getFragmentManager().beginTransaction();
						// 替换
						transaction.replace(R.id.main_fragments_container,
								connectionManager);
						// 提交事务
						transaction.commit();
					} else {
						ToastUtil.toast(getApplicationContext(), "请您先登陆");
						Intent intentback = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivity(intentback);
						finish();
					}
					break;
				case R.id.main_present:
					if (present == null) {
						present = new GiftFragment();
					}

					// onNewIntent raises hasAccountId. While it is true, the keyId it stored is
					// kept for this one switch and the flag is cleared; otherwise keyId is reset
					// to "".
					if (shareUtil.isHasAccountId()) {
						shareUtil.setHasAccountId(false);
					} else {
						setKeyId("");
					}

					if (!shareUtil.isFirstComing()) {
						nightTransparent();
						shareUtil.setIsFirstComing(true);
					}
					transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.main_fragments_container, present);
					transaction.commit();
					break;
				case R.id.main_my:
					if (shareUtil.getToken() != null
							&& !shareUtil.getToken().equals("")) {
						

						if (my == null) {
							my = new MyFragment();
						}
						transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.main_fragments_container, my);
						// 提交事务
						transaction.commit();
					} else {
						ToastUtil.toast(getApplicationContext(), "请您先登陆");
						Intent intentback = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivity(intentback);
						finish();
					}
					break;
				default:
					break;
				}
			}
		});

	}

	long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Same 1500 ms double-press rule as LoginActivity, but the first press also shows a toast.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - exitTime) > 1500) {
				String msg = "连续按两次退出应用程序";
				ToastUtil.toast(MainActivity.this, msg);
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

	/**
	 * Adds a full-screen application window 10 px below the top. FLAG_NOT_FOCUSABLE |
	 * FLAG_NOT_TOUCHABLE let input reach the activity underneath. nightTransparent builds the same
	 * window and differs only in the background colour.
	 */
	public void night() {
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP;
		lp.y = 10;
		TextView textView = new TextView(this);
		textView.setBackgroundColor(0x99000000);
		mWindowManager.addView(textView, lp);
	}

	public void nightTransparent() {
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP;
		lp.y = 10;
		TextView textView = new TextView(this);
		textView.setBackgroundColor(0x00000000);
		mWindowManager.addView(textView, lp);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent.
		setIntent(intent);
		String keyId = intent.getStringExtra("keyId");
		// hasAccountId is raised before any tab switch below, so a gift-tab switch triggered here
		// keeps keyId instead of clearing it.
		shareUtil.setHasAccountId(true);
		setKeyId(keyId);
		// Branch order: a "look" of "personhomeback" opens MyFragment; otherwise a "login" of
		// "unlogin" with needNet false opens the connection tab; anything else opens the gift tab.
		if (intent.getStringExtra("look") != null
				&& !intent.getStringExtra("look").equals("")
				&& intent.getStringExtra("look").equals("personhomeback")) {
			// If the my button was not already checked, setChecked fires the group listener, which
			// checks the token and replaces the container with the field my. This branch then
			// replaces it again with a new MyFragment.
			mMy.setChecked(true);
			MyFragment my = new MyFragment();
			if (getKeyId() == null || getKeyId().equals("")) {
				setKeyId("");
			}
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.main_fragments_container, my);
			transaction.commit();
			return;
		} else if (intent.getStringExtra("login") != null
				&& !intent.getStringExtra("login").equals("")
				&& intent.getStringExtra("login").equals("unlogin")
				&& !shareUtil.isNeedNet()) {
			if (connectionManager == null) {
				connectionManager = new ConnectionManagerFragment();
			}
			// check fires the listener when the selection changes, so the listener's token check
			// and replace run before the replace committed below.
			mRg.check(R.id.main_connection);

			if (getKeyId() == null || getKeyId().equals("")) {
				setKeyId("");
			}
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.main_fragments_container,
					connectionManager);
			transaction.commit();
		} else {
			// If the gift button was not already checked, the listener runs first and consumes
			// hasAccountId; if it was, the flag stays true until the next gift-tab switch.
			mPresent.setChecked(true);
			if (present == null) {
				present = new GiftFragment();
			}

			if (getKeyId() == null || getKeyId().equals("")) {
				setKeyId("");
			}
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.main_fragments_container, present);
			transaction.commit();

		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
