/*
 * A small replacement of the Umeng social SDK (com.umeng.socialize), which is not available here,
 * with only the members the app calls.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share of a text to WeChat. The WeChat app is not here, so share() only logs what would be
 * shared.
 */
public class ShareAction {
	private SHARE_MEDIA platform;
	private String text;

	/**
	 * The activity is not used: nothing is shown.
	 */
	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public void share() {
		Log.i("ShareAction", "share to " + platform + ": " + text);
	}
}
