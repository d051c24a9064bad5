/*
 * Lets the user rate another account on five items, each opened through a ScoreToHimPopWindow
 * bound to one TextView, then averages the digits of the five labels into one score. The average
 * is posted on a background thread with HttpURLConnection to the current account's score endpoint,
 * authenticated by the stored token sent as a cookie. The thread reports back through mHandler,
 * which hides the waiting dialog. It then either opens HisHomeActivity for the rated friend and
 * finishes, or shows a failure toast. Resume and pause are reported to Umeng analytics.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.entity.XiaoLiFriendsEntity;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WaitingDialog;
import com.synetec.demo.utils.popupWindow.ScoreToHimPopWindow;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class ScoreToHimActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.scoretohime_first)
	private TextView mFirst;
	@ViewInject(R.id.scoretohime_second)
	private TextView mSecond;
	@ViewInject(R.id.scoretohime_three)
	private TextView mThird;
	@ViewInject(R.id.scoretohime_four)
	private TextView mFour;
	@ViewInject(R.id.scoretohime_five)
	private TextView mFive;
	@ViewInject(R.id.scoretohime_sure)
	private Button mSure;
	@ViewInject(R.id.scoretohime_back)
	private ImageView mBack;

	/**
	 * Message codes posted by the upload thread. Both paths dismiss loadingDialog, which is shown
	 * just before the upload starts.
	 */
	private static final int SUCCESS = 1;
	private static final int ERROR = 0x10;

	private Intent intent;
	private WaitingDialog loadingDialog;
	private XiaoLiFriendsEntity xiaoLiFriendsEntity;
	private ShareUtil shareUtil;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SUCCESS:
				loadingDialog.dismiss();

				ToastUtil.toast(ScoreToHimActivity.this, "打分成功");
				Intent intent = new Intent(ScoreToHimActivity.this, HisHomeActivity.class);
				// The entity that arrived under the "target" extra is passed on under the key
				// "friend".
				intent.putExtra("friend", xiaoLiFriendsEntity);
				startActivity(intent);

				ScoreToHimActivity.this.finish();
				break;

			case ERROR:
				loadingDialog.dismiss();
				ToastUtil.toast(ScoreToHimActivity.this, "打分失败");
				break;
			default:
				break;
			}
		};

	};

	private ScoreToHimPopWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_to_him);
		ViewUtils.inject(this);
		intent = getIntent();
		loadingDialog = new WaitingDialog(this, "正在打分...", true);

		// Its id is later sent as target_account_id; the cast expects the extra to hold a
		// XiaoLiFriendsEntity.
		xiaoLiFriendsEntity = (XiaoLiFriendsEntity) intent.getSerializableExtra("target");

		shareUtil = new ShareUtil(this);
	}

	@OnClick({ R.id.scoretohime_first, R.id.scoretohime_second, R.id.scoretohime_three, R.id.scoretohime_four,
			R.id.scoretohime_five, R.id.scoretohime_sure, R.id.scoretohime_back })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scoretohime_back:
			finish();
			break;
		case R.id.scoretohime_first:
			// Each tap builds a new popup bound to the tapped TextView; popWindow keeps only the
			// latest one.
			popWindow = new ScoreToHimPopWindow(this, mFirst);
			popWindow.show();
			break;
		case R.id.scoretohime_second:
			popWindow = new ScoreToHimPopWindow(this, mSecond);
			popWindow.show();
			break;
		case R.id.scoretohime_three:
			popWindow = new ScoreToHimPopWindow(this, mThird);
			popWindow.show();
			break;
		case R.id.scoretohime_four:
			popWindow = new ScoreToHimPopWindow(this, mFour);
			popWindow.show();
			break;
		case R.id.scoretohime_five:
			popWindow = new ScoreToHimPopWindow(this, mFive);
			popWindow.show();
			break;
		case R.id.scoretohime_sure:
			String one = mFirst.getText().toString().trim();
			String two = mSecond.getText().toString().trim();
			String three = mThird.getText().toString().trim();
			String four = mFour.getText().toString().trim();
			String five = mFive.getText().toString().trim();
			// A label that still reads the placeholder "打分" means that item has not been scored,
			// so nothing is sent until all five differ from it.
			if (one.equals("打分") || two.equals("打分") || three.equals("打分") || four.equals("打分") || five.equals("打分")) {
				ToastUtil.toast(this, "亲，您还有选项未打分喔~");
			} else {
				one = getScore(one);
				two = getScore(two);
				three = getScore(three);
				four = getScore(four);
				five = getScore(five);
				// Integer division truncates the mean: labels giving 5, 4, 4, 3 and 5 sum to 21,
				// and 21 / 5 sends 4.
				int finalScore = (Integer.parseInt(one) + Integer.parseInt(two) + Integer.parseInt(three)
						+ Integer.parseInt(four) + Integer.parseInt(five)) / 5;
				loadingDialog.show();
				upLoadScore(xiaoLiFriendsEntity.getId() + "", finalScore + "");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取分数的方法
	 */
	public String getScore(String score) {
		// Deletes every non-digit character, so "8分" yields "8" and "10分" yields "10". The digits
		// of one label are joined in order, not added.
		String regEx = "[^0-9]";
		Pattern pattern = Pattern.compile(regEx);
		return pattern.matcher(score).replaceAll("").trim();
	}

	/**
	 * 发送打分线程
	 */
	public void upLoadScore(final String targetId, final String score) {
		new Thread() {
			public void run() {
				// The path carries the signed-in account's id from ShareUtil; the rated account
				// goes in the body instead.
				String url1 = shareUtil.url + "/account/" + shareUtil.getAccount_id() + "/score";
				try {
					URL url = new URL(url1);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("POST");
					// Authentication travels in a cookie named token. The form-encoded body is
					// written and the stream closed before connect() is called.
					urlConnection.addRequestProperty("Cookie", "token=" + shareUtil.getToken());
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");

					// 设置请求参数
					DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
					// 如果有中文参数，先要URLEncoder.encode("","utf-8")一下
					String content = "target_account_id=" + URLEncoder.encode(targetId, "utf-8") + "&score="
							+ URLEncoder.encode(score, "utf-8");
					// Both values were URL-encoded first, so the body bytes are ASCII whatever the
					// platform's default charset is.
					out.write(content.getBytes());
					// 确认并且关闭
					out.flush();
					out.close();
					urlConnection.connect();

					// Only HTTP 200 counts as success, and the body is read then dropped. An
					// exception here is reported as ERROR too.
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = urlConnection.getInputStream();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = "";
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						is.close();
						br.close();
						urlConnection.disconnect();
						mHandler.sendEmptyMessage(SUCCESS);
					} else {
						urlConnection.disconnect();
						mHandler.sendEmptyMessage(ERROR);
					}

				} catch (Exception e) {
					// Failures while opening, writing or reading all end here, including a
					// malformed URL, and are reported the same way as a non-200 reply.
					mHandler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}

			};
		}.start();
	}
	
	public void onResume() {
		super.onResume();
		// Reports this screen's resume, and below its pause, to Umeng analytics so its sessions
		// are counted.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
