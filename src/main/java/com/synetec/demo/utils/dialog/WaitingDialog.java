/*
 * A ProgressDialog built with its message and with whether the user can cancel it; it shows only
 * when show() is called.
 */
package com.synetec.demo.utils.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框：转圈并显示提示文字。
 */
public class WaitingDialog extends ProgressDialog {

	public WaitingDialog(Context context, String message, boolean cancelable) {
		super(context);
		setMessage(message);
		setCancelable(cancelable);
	}
}
