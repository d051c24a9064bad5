/*
 * Shows a share sheet, built from layout activity_share, with two targets: weixin_share and
 * weixin_friend. A tap on either closes the sheet and reports POP_SHARE (1) or POP_SUPPOT (16) to
 * an optional listener.
 */
package com.synetec.demo.utils.popupWindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.synetec.demo.R;

public class WeixinSharePopWindow implements OnClickListener {
	private View locationView;
	private PopupWindow mPopupWindow;
	private View view;

	public WeixinSharePopWindow(View locationView) {
		super();
		this.locationView = locationView;
		view = View.inflate(locationView.getContext(), R.layout.activity_share, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// add items in menu
		for (int id : ids) {
			// The ids initializer runs after super() and before this loop, so both ids are
			// registered. An id missing from the layout throws here.
			view.findViewById(id).setOnClickListener(this);
		}
	}

	private int[] ids = { R.id.weixin_share, R.id.weixin_friend };

	/**
	 * The values are 1, 16 and 256; only the first two come out of onClick.
	 */
	public static final int POP_SHARE = 0x01;
	public static final int POP_SUPPOT = POP_SHARE << 4;
	public static final int POP_COLLECT = POP_SHARE << 8;

	OnMoreItemClickListener onMoreItemClickListener;

	public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
		this.onMoreItemClickListener = onMoreItemClickListener;
	}

	/**
	 * showAtLocation uses locationView only to reach its window. The gravity and zero offsets
	 * alone fix where the sheet appears.
	 */
	public void show() {
		final DisplayMetrics dm = new DisplayMetrics();
		int[] location = new int[2];
		locationView.getLocationOnScreen(location);
		// Pinned to the bottom centre.
		mPopupWindow.showAtLocation(locationView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// An unlisted id keeps POP_SHARE and leaves the sheet open.
		int code = POP_SHARE;
		switch (v.getId()) {
		case R.id.weixin_share:
			code = POP_SHARE;
			mPopupWindow.dismiss();
			break;
		case R.id.weixin_friend:
			code = POP_SUPPOT;
			mPopupWindow.dismiss();
			break;
		}
		// With no listener set, a tap only closes the sheet.
		if (onMoreItemClickListener != null) {
			onMoreItemClickListener.onClick(code);
		}
	}

	public interface OnMoreItemClickListener {
		public void onClick(int code);
	}
}
