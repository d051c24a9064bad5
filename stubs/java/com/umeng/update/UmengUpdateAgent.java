/*
 * A small replacement of the Umeng update SDK (com.umeng.update), which is not available here,
 * with only the members the app calls.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * There is no update server here, so no update check is made.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "no update server, no update check is made");
	}
}
