/*
 * Shows the profile fields stored in ShareUtil and lets the user change the nickname. onCreate
 * copies each stored value into its view once. Tapping the nickname row starts
 * PersonalHomepageActivityNichen for a result, and onActivityResult writes an accepted name both
 * to the view and back to ShareUtil. The back button starts MainActivity with an extra and then
 * finishes this screen.
 */
package com.synetec.demo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.synetec.demo.R;
import com.synetec.demo.utils.ImageSetConfig;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.view.CircleImageView;

/**
 * The user's profile as MyFragment saved it in ShareUtil. The nickname row opens
 * PersonalHomepageActivityNichen.
 */
public class PersonalHomepageActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.personal_back)
	private TextView mBack;
	@ViewInject(R.id.personal_head)
	private CircleImageView mHead;
	@ViewInject(R.id.personal_nickname)
	private TextView mNickname;
	@ViewInject(R.id.personal_sex)
	private TextView mSex;
	@ViewInject(R.id.personal_birthday)
	private TextView mBirthday;
	@ViewInject(R.id.personal_horoscope)
	private TextView mHoroscope;
	@ViewInject(R.id.personal_cellphone)
	private TextView mCellphone;
	@ViewInject(R.id.personal_email)
	private TextView mEmail;
	@ViewInject(R.id.personal_score)
	private TextView mScore;
	private ShareUtil shareUtil;
	/**
	 * Request code for the nickname screen; onActivityResult checks only resultCode, not this
	 * value.
	 */
	private static final int REQUEST_NICHEN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_homepage);
		ViewUtils.inject(this);
		shareUtil = new ShareUtil(this);
		// A null or empty avatar URL shows the bundled head image instead of calling ImageLoader.
		if (!TextUtils.isEmpty(shareUtil.getAvatar_url())) {
			ImageLoader.getInstance().displayImage(shareUtil.getAvatar_url(),
					mHead, new ImageSetConfig().options);
		} else {
			mHead.setImageResource(R.mipmap.head_img);
		}
		mNickname.setText(shareUtil.getNickname());
		mSex.setText(shareUtil.getSex());
		mBirthday.setText(shareUtil.getBirthday());
		mHoroscope.setText(shareUtil.getHoroscope());
		mCellphone.setText(shareUtil.getCellphone());
		mEmail.setText(shareUtil.getEmail());
		mScore.setText(shareUtil.getScore());
	}

	@OnClick({ R.id.personal_back, R.id.personal_nickname_layout })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_back:
			// 回到主页的"我的"，让它显示修改后的资料
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("look", "personhomeback");
			startActivity(intent);
			// Finishing after starting MainActivity removes this screen from the back stack.
			finish();
			break;
		case R.id.personal_nickname_layout:
			startActivityForResult(new Intent(this,
					PersonalHomepageActivityNichen.class), REQUEST_NICHEN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改昵称成功后返回 1
		if (resultCode == 1) {
			// data is read only when resultCode is 1, and the nickname screen must then supply the
			// "name" extra.
			String name = data.getStringExtra("name");
			mNickname.setText(name);
			// Saving to ShareUtil means the new name appears the next time a screen builds the
			// profile from stored values.
			shareUtil.setNickname(name);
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
