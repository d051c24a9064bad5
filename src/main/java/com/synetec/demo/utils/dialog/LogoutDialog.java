/*
 * Shows a confirm or cancel dialog for logging out. Confirm starts a POST to the API's logout path
 * on a worker thread, clears the stored session and profile fields, and finishes the activity. The
 * worker reports back through a Handler with SUCCESS or ERROR. Both branches clear the stored
 * fields again and end the process, and only SUCCESS also clears the stored account id. Cancel
 * only dismisses the dialog.
 */
package com.synetec.demo.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.synetec.demo.R;
import com.synetec.demo.entity.MessageEntity;
import com.synetec.demo.utils.ShareUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 注销dialog
 *
 */
public class LogoutDialog implements View.OnClickListener {
	private Dialog mDialog;
	private Button mCancle, mUpdate;
	private String down_url;
	private Activity mContext;
	private TextView mContent;
	private ShareUtil shareUtil;
	private final static int SUCCESS = 1;
	private final static int ERROR = 2;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this dialog, so
	 * the dialog must be built on the main thread for handleMessage to run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Null values remove these keys, so the getters fall back to their defaults; the
				// nickname is written explicitly with its default text instead.
				shareUtil.setAccount_id(null);
				shareUtil.setToken(null);
				shareUtil.setAutologin(false);
				shareUtil.setMyAddressBook(null);
				shareUtil.setId(null);
				shareUtil.setCellphone(null);
				shareUtil.setAvatar_url(null);
				shareUtil.setNickname("未设置");
				shareUtil.setIsFirst(true);
				shareUtil.setNeedNet(false);
				shareUtil.setIsFirstGetFriend(true);
				shareUtil.setIsFirstComing(true);
				dismiss();
				mContext.finish();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case ERROR:
				shareUtil.setToken(null);
				shareUtil.setAutologin(false);
				shareUtil.setMyAddressBook(null);
				shareUtil.setId(null);
				shareUtil.setCellphone(null);
				shareUtil.setAvatar_url(null);
				shareUtil.setNickname("未设置");
				shareUtil.setIsFirst(true);
				shareUtil.setNeedNet(false);
				shareUtil.setIsFirstGetFriend(true);
				shareUtil.setIsFirstComing(true);
				dismiss();
				mContext.finish();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;

			default:
				break;
			}
		};
	};

	public LogoutDialog(Activity context) {
		mContext = context;
		this.down_url = down_url;
		shareUtil = new ShareUtil(context);
		View v = View.inflate(context, R.layout.logout_layout, null);
		// requestWindowFeature is called before any content is added, because Android rejects
		// feature requests once the dialog has content.
		mDialog = new Dialog(context, R.style.MyDialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.addContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The buttons can be looked up on the dialog only because the inflated view was added to
		// it on the line above.
		mCancle = (Button) mDialog.findViewById(R.id.update_cancle);
		mUpdate = (Button) mDialog.findViewById(R.id.update_sure);
		mCancle.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public void show() {
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_cancle:
			dismiss();
			break;
		case R.id.update_sure:
			// logout() copies the token and account id before the following lines clear them, and
			// the request keeps running in the background after the activity is finished.
			logout();
			shareUtil.setToken(null);
			shareUtil.setAutologin(false);
			shareUtil.setMyAddressBook(null);
			shareUtil.setId(null);
			shareUtil.setCellphone(null);
			shareUtil.setAvatar_url(null);
			shareUtil.setNickname("未设置");
			shareUtil.setIsFirst(true);
			shareUtil.setNeedNet(false);
			shareUtil.setIsFirstGetFriend(true);
			shareUtil.setIsFirstComing(true);
			dismiss();
			mContext.finish();
			// The process ends in the handler, once the server has answered the logout request.
			break;
		}
	}

	public void logout() {
		// Read now: onClick clears them right after this call returns.
		final String token = shareUtil.getToken();
		final String accountId = shareUtil.getAccount_id();
		new Thread() {
			@Override
			public void run() {
				String url1 = shareUtil.url + "/logout";

				try {
					URL url = new URL(url1);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("POST");
					// The token travels as a cookie and the account id as a form-style request
					// body.
					urlConnection.addRequestProperty("Cookie",
							"token=" + token);
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					// URLEncoder.encode throws when the account id is null; the catch below then
					// reports ERROR.
					String content = "account_id="
							+ URLEncoder.encode(accountId, "UTF-8");
					DataOutputStream out = new DataOutputStream(
							urlConnection.getOutputStream());
					out.write(content.getBytes());
					out.flush();
					out.close();
					urlConnection.connect();
					// Only HTTP 200 leads to the body being read and parsed; any other code
					// disconnects and sends ERROR.
					if (urlConnection.getResponseCode() == 200) {

						InputStream is = urlConnection.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String readLine;
						while ((readLine = br.readLine()) != null) {
							sb.append(readLine);
						}
						dismiss();
						MessageEntity entity = JSON.parseObject(sb.toString(),
								MessageEntity.class);
						// A status other than "ok" sends ERROR; a null status or an unparsable
						// body throws, and the catch below sends ERROR too.
						if (entity.getStatus().equals("ok")) {
							mHandler.sendEmptyMessage(SUCCESS);
						} else {
							mHandler.sendEmptyMessage(ERROR);
						}
						is.close();
						br.close();
						urlConnection.disconnect();
					} else {
						urlConnection.disconnect();
						mHandler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					// Any failure, including no network, ends in ERROR, so the handler still
					// clears the stored fields and ends the process.
					mHandler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
