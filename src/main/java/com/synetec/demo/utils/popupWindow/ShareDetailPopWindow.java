/*
 * Shows a drop-down menu with share, support and collect entries under an anchor view, and reports
 * the chosen entry as an int code to an optional listener. The class extends PopupWindow, but what
 * it displays is a separate inner window, mPopupWindow. showPopupWindow and the overridden dismiss
 * both act on that inner window.
 */
package com.synetec.demo.utils.popupWindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.synetec.demo.R;

/**
 *详情页面弹出的分享、点赞、收藏窗体
 */
public class ShareDetailPopWindow extends PopupWindow implements OnClickListener {
	private View locationView;
	private View view;
	private PopupWindow mPopupWindow;

	public ShareDetailPopWindow(View locationView) {
		super();
		this.locationView = locationView;
		view = View.inflate(locationView.getContext(), R.layout.popupwindow_detail_share, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// add items in menu
		for (int id : ids) {
			// The ids initializer runs right after super() returns, so this loop sees all three
			// ids even though ids is declared further down. An id missing from the layout gives
			// null here and throws.
			view.findViewById(id).setOnClickListener(this);
		}
	}

	public void showPopupWindow() {
		// x is -100 px, so the menu starts 100 px left of the anchor's left edge.
		mPopupWindow.showAsDropDown(locationView, -100, 0);
	}

	private int[] ids = { R.id.detail_share, R.id.detail_support, R.id.detail_collect };

	/**
	 * These codes are consecutive, 1, 2 (1<<1) and 3, rather than separate bits.
	 */
	public static final int POP_SHARE = 0x01;
	public static final int POP_SUPPOT = POP_SHARE << 1;
	public static final int POP_COLLECT = 0x03;

	OnMoreItemClickListener onMoreItemClickListener;

	public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
		this.onMoreItemClickListener = onMoreItemClickListener;
	}

	@Override
	public void dismiss() {
		mPopupWindow.dismiss();
	}


	@Override
	public void onClick(View v) {
		// An unmatched id keeps POP_SHARE and does not dismiss the window.
		int code = POP_SHARE;
		switch (v.getId()) {
		case R.id.detail_share:
			code = POP_SHARE;
			mPopupWindow.dismiss();
			break;
		case R.id.detail_support:
			code = POP_SUPPOT;
			mPopupWindow.dismiss();
			break;

		case R.id.detail_collect:
			code = POP_COLLECT;
			mPopupWindow.dismiss();
			break;
		}
		// Logs the code at error level, for example "2===" for support.
		Log.e("bb", code+"===");
		// The listener is optional; without one, a tap only dismisses the menu.
		if (onMoreItemClickListener != null) {
			onMoreItemClickListener.onClick(code);
		}
	}
	
	public interface OnMoreItemClickListener {
		public void onClick(int code);
	}
}
