/*
 * A small replacement of the Umeng social SDK (com.umeng.socialize), which is not available here,
 * with only the members the app calls.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The screen WeChat calls back to. The WeChat app is not here, so it closes at once.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WXCallbackActivity", "no WeChat here, closing");
		finish();
	}
}
