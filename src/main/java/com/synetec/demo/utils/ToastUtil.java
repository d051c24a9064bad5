/*
 * Shows a short-duration toast with the given text; the private constructor keeps the class
 * static-only.
 */
package com.synetec.demo.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private ToastUtil() {
		
	}
	
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
