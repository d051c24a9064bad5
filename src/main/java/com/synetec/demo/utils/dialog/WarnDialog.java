/*
 * Shows a warning dialog with two buttons. Cancel closes it and stores the isFirst flag as false,
 * while confirm opens MyAddressBookActivity and closes the dialog, leaving the flag unchanged.
 */
package com.synetec.demo.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synetec.demo.R;
import com.synetec.demo.activity.MyAddressBookActivity;
import com.synetec.demo.utils.ShareUtil;

/**
 * 提示dialog
 * 
 *
 */
public class WarnDialog implements View.OnClickListener {
	private Dialog mDialog;
	private Button mCancle, mUpdate;
	private String down_url;
	private Activity mContext;
	private TextView mContent;
	private ShareUtil shareUtil;

	public WarnDialog(Activity context) {
		mContext = context;
		this.down_url = down_url;
		shareUtil = new ShareUtil(mContext);
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_warn,
				null);
		mDialog = new Dialog(context, R.style.MyDialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.addContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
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
			// Only the cancel path stores false, so after confirm isFirst stays as it was;
			// LogoutDialog sets it back to true on logout.
			shareUtil.setIsFirst(false);
			break;
		case R.id.update_sure:
			// The intent is built from the hosting activity, so the address book screen starts on
			// top of it before this dialog closes.
			Intent intent = new Intent(mContext, MyAddressBookActivity.class);
			mContext.startActivity(intent);
			dismiss();
			break;
		}
	}

}
