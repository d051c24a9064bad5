/*
 * Uploads the phone's address book to the server as the user's friend list. Tapping upload shows a
 * waiting dialog and reads all contacts into three parallel lists on a worker thread. The
 * main-thread handler then swaps to an upload dialog and calls upload, which posts the filtered
 * contacts as JSON from a second worker. On a 200 reply the handler clears the first-run and
 * need-net flags in ShareUtil and opens MainActivity. Every failure ends in a toast.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.StringUtils;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.dialog.WaitingDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressBookActivity extends Activity implements View.OnClickListener {
	private ShareUtil shareUtil;
	private WaitingDialog getAddressDialog;// 正在获取通讯录对话框
	private WaitingDialog loadingDialog;
	private static final int ERROR_REQUEST_ERROR = 0;
	private static final int ERROR_JIEXI = 1;
	private static final int PHONENUM_ERROR = 2;
	private static final int SUCCESS_GET_ADDRESSBOKK = 3;
	private static final int SUCCESS_UPLOAD = 4;
	private static final int ERROE_UPLOAD = 5;
	private static final int GET_ADDRESSBOOK_ERROR = 6;

	@ViewInject(R.id.my_address_back)
	private TextView my_address_back;
	@ViewInject(R.id.myaddressbook_update)
	private Button mUpdate;
	@ViewInject(R.id.myaddressbook_download)
	private Button mDownLoad;
	@ViewInject(R.id.myaddressbook_upload)
	private Button mUpLoad;

	/**
	 * Built as a field while the activity is created on the main thread, so every dialog change,
	 * toast and startActivity below runs on the UI thread even though the messages come from
	 * worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(MyAddressBookActivity.this, "请求未响应");
				break;
			case ERROR_JIEXI:
				ToastUtil.toast(MyAddressBookActivity.this, "读取数据出错");
				break;
			case PHONENUM_ERROR:
				ToastUtil.toast(MyAddressBookActivity.this, "对不起，您的电话号码中有不正确的格式");
				break;
			// Contacts are loaded, so the read dialog closes, the upload dialog opens and the
			// second worker starts; upload is started only from here, so the lists are always
			// filled before it reads them.
			case SUCCESS_GET_ADDRESSBOKK:
				getAddressDialog.dismiss();
				loadingDialog.show();
				upload();
				break;
			// Storing setIsFirst(false) means onCreate shows the update button on later visits;
			// the main screen is then opened with the "login" extra set to "unlogin".
			case SUCCESS_UPLOAD:
				loadingDialog.dismiss();
				shareUtil.setIsFirst(false);
				ToastUtil.toast(MyAddressBookActivity.this, "上传成功");
				Intent intent = new Intent(MyAddressBookActivity.this,
						MainActivity.class);
				intent.putExtra("login", "unlogin");
				shareUtil.setNeedNet(false);
				startActivity(intent);
				break;
			case ERROE_UPLOAD:
				loadingDialog.dismiss();
				ToastUtil.toast(MyAddressBookActivity.this, "上传失败");
				break;
			case GET_ADDRESSBOOK_ERROR:
				getAddressDialog.dismiss();
				ToastUtil.toast(MyAddressBookActivity.this, "对不起，权限不足无法获取您的通讯录");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address_book);
		ViewUtils.inject(this);// 必须要在此时加载否则对应控件为空
		shareUtil = new ShareUtil(this);
		// On the first run the update button is hidden; it appears once setIsFirst(false) has been
		// stored, which the upload success case does.
		if (shareUtil.isFirst()) {
			mUpdate.setVisibility(View.GONE);
		} else {
			mUpdate.setVisibility(View.VISIBLE);
		}
		getAddressDialog = new WaitingDialog(this, "正在获取通讯录", true);
		loadingDialog = new WaitingDialog(this, "正在上传中...", true);
	}

	@OnClick({ R.id.my_address_back, R.id.myaddressbook_upload,
			R.id.myaddressbook_download, R.id.myaddressbook_update })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_address_back:
			finish();
			break;
		case R.id.myaddressbook_upload:
			// Contacts are read off the main thread because getContacts runs two extra queries per
			// contact. Any exception there, such as a denied contacts permission, becomes
			// GET_ADDRESSBOOK_ERROR.
			getAddressDialog.show();
			new Thread() {
				public void run() {
					try {
						getContacts();
						
						mHandler.sendEmptyMessage(SUCCESS_GET_ADDRESSBOKK);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(GET_ADDRESSBOOK_ERROR);
					}
				};
			}.start();
			break;

		default:
			break;
		}
	}

	/** 将联系人手机号，上传--Json */
	public void upload() {
		new Thread(){
			public void run() {
				// With account id 42 the POST goes to shareUtil.url +
				// "/account/42/import_friends", and the token travels only as a cookie.
				String str_url = shareUtil.url + "/account/"
						+ shareUtil.getAccount_id() + "/import_friends";
				try {
					URL url = new URL(str_url);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("POST");
					urlConnection.addRequestProperty("Cookie",
							"token=" + shareUtil.getToken());
					urlConnection.setRequestProperty("Content-Type",
							"application/json;charset=utf-8");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					// Builds {"contacts":[{"phone":…,"name":…,"email":…}, …]} by indexing the
					// three lists together; getContacts adds exactly one entry to each list per
					// contact, so their sizes match.
					JSONArray jArray = new JSONArray();
					for (int i = 0; i < names.size(); i++) {
						JSONObject jObj = new JSONObject();
						try {
							// JSONObject.put with a null value removes the key. A contact without
							// a phone therefore makes getString("phone") throw, and the catch
							// skips only that contact. A contact without an email is still sent,
							// just without that field.
							jObj.put("phone", myphones.get(i));
							jObj.put("name", names.get(i));
							jObj.put("email", myemails.get(i));
							// 只上传手机号有效、有名字且不是自己的联系人
							if (StringUtils.isMobile(jObj.getString("phone"))
									&& jObj.getString("name") != null
									&& !jObj.getString("name").equals("")
									&& !shareUtil.getCellphone().equals(
											jObj.getString("phone"))) {
								jArray.put(jObj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					JSONObject pa = new JSONObject();
					pa.put("contacts", jArray);

					DataOutputStream out = new DataOutputStream(
							urlConnection.getOutputStream());
					out.write((pa.toString()).getBytes());
					out.flush();
					out.close();
					// 连接对方服务器
					urlConnection.connect();
					// getResponseCode()是请求对方网络的结果，=200表示请求成功
					int code = urlConnection.getResponseCode();
					// Only status 200 counts as success; any other status, or any exception while
					// building or sending the request, ends as ERROE_UPLOAD.
					if (code == 200) {
						// 获得网络返回来的数据，构建InputStream和BufferedReader
						InputStream is = urlConnection.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						String line = null;
						StringBuilder sb = new StringBuilder();
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						// 关流
						is.close();
						br.close();
						// 断开连接
						urlConnection.disconnect();
						mHandler.sendEmptyMessage(SUCCESS_UPLOAD);
					} else {
						urlConnection.disconnect();
						mHandler.sendEmptyMessage(ERROE_UPLOAD);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(ERROE_UPLOAD);
					e.printStackTrace();
				}
			};
		}.start();
		
	}

	/**
	 * Parallel lists filled by getContacts and read by index in upload. Each call refills them
	 * from the address book.
	 */
	private List<String> myphones = new ArrayList<String>();// 联系人电话
	private List<String> names = new ArrayList<String>();// 联系人名字
	private List<String> myemails = new ArrayList<String>();

	// 得到手机通讯录联系人信息
	public void getContacts() {
		names.clear();
		myemails.clear();
		myphones.clear();
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, "display_name" + " COLLATE LOCALIZED ASC");
		ContentResolver resolver = getContentResolver();
		while (cursor.moveToNext()) {
			int index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String id = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// 获取联系人的姓名
			String name = cursor.getString(index);
			// 获取联系人电话号码
			String phone = null;
			Cursor cursor2 = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
			// Each pass overwrites phone, so a contact with several numbers keeps only the last
			// row the cursor returns, and one with none keeps null; emails below are handled the
			// same way.
			while (cursor2.moveToNext()) {
				phone = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			cursor2.close();
			// 获取email
			String email = null;
			Cursor cursor3 = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
			int emailIndex = 0;
			if (cursor3.getCount() > 0) {
				emailIndex = cursor3.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
			}
			while (cursor3.moveToNext()) {
				email = cursor3.getString(emailIndex);
			}
			cursor3.close();
			// 绑定所有信息
			names.add(name);// 添加联系人到集合中
			myemails.add(email);
			// Strips dashes and spaces, for example "138-1234 5678" becomes "13812345678", before
			// upload checks the number with StringUtils.isMobile and compares it with the user's
			// own cellphone. Null or empty phones are added unchanged so the lists stay aligned.
			if (!TextUtils.isEmpty(phone)) {
				myphones.add(phone.replaceAll("-", "").replaceAll(" ", "")
						.trim());
			} else {
				myphones.add(phone);
			}
		}
		cursor.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics page timing; this call pairs with the MobclickAgent.onPause call in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
