/*
 * Takes one line of text and, when it is valid, appends it to the list passed in by the caller and
 * closes. The close and cancel controls only dismiss the dialog.
 */
package com.synetec.demo.utils.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synetec.demo.R;
import com.synetec.demo.utils.ToastUtil;

import java.util.List;

public class NewImpressionDialog implements View.OnClickListener {
	private Dialog mDialog;
	private Button mCancle, mSure;
	private Context mContext;
	private String mCid;
	private TextView mClose;
	private ProgressDialog mProgressDialog;
	private EditText mFileName;
	private List<String> contentList;

	/**
	 * The list is kept by reference, so entries added here go straight into the caller's own list.
	 */
	public NewImpressionDialog(Context context, List<String> contentList) {
		this.contentList = contentList;
		this.mContext = context;
		View v = View.inflate(context, R.layout.dialog_newimpression, null);
		mCancle = (Button) v.findViewById(R.id.newfile_cancle);
		mSure = (Button) v.findViewById(R.id.newfile_sure);
		mFileName = (EditText) v.findViewById(R.id.newfile_filename);
		mClose = (TextView) v.findViewById(R.id.close);
		mClose.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		mSure.setOnClickListener(this);
		mDialog = new Dialog(context, R.style.newimpression_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
		case R.id.newfile_cancle:
			dismiss();
			break;
		case R.id.newfile_sure:
			// The input is trimmed first, so text made only of spaces counts as empty and is
			// rejected.
			String name = mFileName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.toast(mContext, "印象内容不能为空");
			} else {
				// The limit counts UTF-16 chars: 16 chars are accepted and 17 are rejected with
				// the toast. For example, "  abc  " trims to "abc", which has length 3 and is
				// added.
				if (name.length() > 16) {
					ToastUtil.toast(mContext, "最多只能输入8个汉字");
				} else {
					contentList.add(name);
					dismiss();
				}

			}
			break;
		}
	}
}
