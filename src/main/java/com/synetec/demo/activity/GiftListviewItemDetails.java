/*
 * Shows one gift plan passed in through the Intent and offers share, star and collect actions from
 * a popup menu. onCreate reads the serialized plan and its tag string and fills the views. The
 * more button opens ShareDetailPopWindow, whose item code selects share() or postPlan. postPlan
 * sends guests to LoginActivity; otherwise it starts a thread that runs urlCon, which POSTs to
 * /plan/<id>/star or /collect and passes the server's boolean back through mHandler as a toast.
 * entity is set once in onCreate and read by every later action.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.synetec.demo.R;
import com.synetec.demo.entity.PlanEntity;
import com.synetec.demo.utils.ImageSetConfig;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.ToastUtil;
import com.synetec.demo.utils.popupWindow.ShareDetailPopWindow;
import com.synetec.demo.utils.popupWindow.WeixinSharePopWindow;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One plan's details, from the "entity" and "tags" extras. The menu stars, collects or shares
 * the plan.
 */
public class GiftListviewItemDetails extends Activity implements View.OnClickListener {

	@ViewInject(R.id.details_back)
	private TextView mBack;
	@ViewInject(R.id.details_more)
	private TextView mMore;
	@ViewInject(R.id.details_image)
	private ImageView mImage;
	@ViewInject(R.id.details_title)
	private TextView mTitle;
	@ViewInject(R.id.details_view)
	private TextView mView;
	@ViewInject(R.id.details_tags)
	private TextView mTags;
	private ShareUtil shareUtil;
	/**
	 * Set once in onCreate from the "entity" extra; share and postPlan read its title and id.
	 */
	private PlanEntity.ResponseEntity.PlansEntity entity;
	/**
	 * Message codes. The two success codes are passed into postPlan and come back as msg.what from
	 * urlCon.
	 */
	private static final int ERROR_REQUEST_ERROR = 0;// 请求未响应
	private static final int DIANZAN_SUCCESS = 1;
	private static final int SHOUCAN_SUCCESS = 2;

	/**
	 * For the star and collect replies msg.obj is the new state the server sent back.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// urlCon boxes a primitive boolean into msg.obj, so the Boolean casts below never see
			// null.
			switch (msg.what) {
			case ERROR_REQUEST_ERROR:
				ToastUtil.toast(GiftListviewItemDetails.this, "请求未响应");
				break;
			case DIANZAN_SUCCESS:
				if ((Boolean) msg.obj) {
					ToastUtil.toast(GiftListviewItemDetails.this, "点赞成功");
				} else {
					ToastUtil.toast(GiftListviewItemDetails.this, "取消点赞");
				}
				break;
			case SHOUCAN_SUCCESS:
				if ((Boolean) msg.obj) {
					ToastUtil.toast(GiftListviewItemDetails.this, "收藏成功");
				} else {
					ToastUtil.toast(GiftListviewItemDetails.this, "取消收藏");
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_details);
		ViewUtils.inject(this);
		shareUtil = new ShareUtil(this);
		// Precondition: the caller must put a PlansEntity under "entity", as MyCollectionActivity
		// does; without it the lines below throw on a null entity.
		entity = (PlanEntity.ResponseEntity.PlansEntity) getIntent()
				.getSerializableExtra("entity");
		// 封面为空时显示默认图片
		ImageLoader.getInstance().displayImage(entity.getCover_image_url(),
				mImage, new ImageSetConfig().options);
		mTitle.setText(entity.getTitle());
		// Appending "" turns the int into text, because setText(int) would look the number up as a
		// string resource id.
		mView.setText(entity.getView_count() + "");
		mTags.setText(getIntent().getStringExtra("tags"));
	}

	/**
	 * ViewUtils.inject wires both ids to this method through the annotation, so no
	 * setOnClickListener calls are needed.
	 */
	@OnClick({ R.id.details_back, R.id.details_more })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.details_back:
			finish();
			break;
		case R.id.details_more:
			ShareDetailPopWindow popWindow = new ShareDetailPopWindow(v);
			popWindow.setOnMoreItemClickListener(new ShareDetailPopWindow.OnMoreItemClickListener() {
				@Override
				public void onClick(int code) {
					switch (code) {
					case ShareDetailPopWindow.POP_SHARE:
						share();
						break;
					case ShareDetailPopWindow.POP_SUPPOT:
						// The second argument is the key read from the reply's response object;
						// the third is the message code that picks the toast.
						postPlan("/star", "starred", DIANZAN_SUCCESS);
						break;
					case ShareDetailPopWindow.POP_COLLECT:
						postPlan("/collect", "collected", SHOUCAN_SUCCESS);
						break;
					}
				}
			});
			popWindow.showPopupWindow();
			break;
		default:
			break;
		}
	}

	/** 微信分享：好友或朋友圈 */
	private void share() {
		WeixinSharePopWindow sharePopWindow = new WeixinSharePopWindow(mMore);
		sharePopWindow.setOnMoreItemClickListener(new WeixinSharePopWindow.OnMoreItemClickListener() {
			@Override
			public void onClick(int code) {
				switch (code) {
				case WeixinSharePopWindow.POP_SHARE:
					// WEIXIN targets a single chat and WEIXIN_CIRCLE the shared feed; only the
					// plan title is sent, as plain text.
					new ShareAction(GiftListviewItemDetails.this)
							.setPlatform(SHARE_MEDIA.WEIXIN)
							.withText(entity.getTitle()).share();
					break;
				case WeixinSharePopWindow.POP_SUPPOT:
					new ShareAction(GiftListviewItemDetails.this)
							.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.withText(entity.getTitle()).share();
					break;
				}
				ToastUtil.toast(GiftListviewItemDetails.this, "分享成功");
			}
		});
		sharePopWindow.show();
	}

	/**
	 * Stars or collects the plan; a guest is sent to login instead.
	 */
	private void postPlan(final String path, final String key, final int what) {
		// TextUtils.isEmpty treats both null and "" as no token, so a guest makes no request and
		// goes to login.
		if (TextUtils.isEmpty(shareUtil.getToken())) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		new Thread() {
			public void run() {
				// Example: with id 42 and path "/star", the URL is shareUtil.url +
				// "/plan/42/star".
				urlCon(shareUtil.url + "/plan/" + entity.getId() + path, key, what);
			};
		}.start();
	}

	/**
	 * Posts account_id with the token cookie, as GiftFragment.urlCon does, and sends the reply's
	 * response.<key> with what. Runs on a worker thread.
	 */
	private void urlCon(String urlLoder, String key, int what) {
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlLoder).openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.addRequestProperty("Cookie", "token=" + shareUtil.getToken());
			// setDoOutput(true) must come before getOutputStream, and the body must be written
			// before getResponseCode sends the request.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			// Form-style body. Only the account id is URL-encoded, and getBytes() uses the
			// platform default charset.
			String content = "account_id=" + URLEncoder.encode(shareUtil.getAccount_id(), "UTF-8");
			DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
			out.write(content.getBytes());
			out.flush();
			out.close();
			urlConnection.connect();
			// Any status other than 200 is reported as no response, and the body is not read.
			if (urlConnection.getResponseCode() != 200) {
				mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
				return;
			}
			InputStream is = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String readLine;
			while ((readLine = br.readLine()) != null) {
				sb.append(readLine);
			}
			is.close();
			br.close();
			urlConnection.disconnect();
			// getBooleanValue gives false when the key is absent, so a reply without it shows the
			// cancel toast.
			boolean state = JSON.parseObject(sb.toString()).getJSONObject("response")
					.getBooleanValue(key);
			mHandler.sendMessage(mHandler.obtainMessage(what, state));
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(ERROR_REQUEST_ERROR);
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
