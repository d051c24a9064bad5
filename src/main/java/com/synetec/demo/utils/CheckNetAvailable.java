/*
 * Reports whether the active network is connected, using ConnectivityManager. When there is no
 * active network, getActiveNetworkInfo returns null, and that counts as unavailable.
 */
package com.synetec.demo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络是否可用。
 */
public class CheckNetAvailable {

	/**
	 * 当前活动网络已连接时返回 true。
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
