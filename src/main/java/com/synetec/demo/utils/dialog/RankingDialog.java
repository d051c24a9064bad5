/*
 * Shows a ranking dialog from its layout with one confirm button that closes it.
 */
package com.synetec.demo.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synetec.demo.R;
import com.synetec.demo.utils.ShareUtil;

/**
 * 排行dialog
 * 
 *
 */
public class RankingDialog implements View.OnClickListener {
	private Dialog mDialog;
	private Button mCancle, mUpdate;
	private String down_url;
	private Activity mContext;
	private TextView mContent;
	private ShareUtil shareUtil;

	public RankingDialog(Activity context) {
		mContext = context;
		this.down_url = down_url;
		shareUtil = new ShareUtil(mContext);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_ranking, null);
		mDialog = new Dialog(context, R.style.MyDialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The feature request comes before the content is added, and rank_sure is then found on
		// the dialog. It is the only control given this listener, so only its clicks reach
		// onClick.
		mDialog.addContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mUpdate = (Button) mDialog.findViewById(R.id.rank_sure);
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
		case R.id.rank_sure:
			dismiss();
			break;
		// Other view ids never reach this listener, so this branch does nothing.
		default:
			break;
		}
	}

}
