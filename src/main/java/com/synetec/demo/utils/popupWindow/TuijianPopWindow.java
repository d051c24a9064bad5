/*
 * Shows a drop-down with two choices, popupwindow_new and popupwindow_recommend, under an anchor
 * view. A tap on either closes the popup and reports POP_SHARE (1) or POP_SUPPOT (16) to an
 * optional listener.
 */
package com.synetec.demo.utils.popupWindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.synetec.demo.R;

public class TuijianPopWindow implements OnClickListener {
	private View locationView;
	private PopupWindow mPopupWindow;
	private View view;

	public TuijianPopWindow(View locationView) {
		super();
		this.locationView = locationView;
		view = View.inflate(locationView.getContext(), R.layout.popwindow_tuijian, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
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

	private int[] ids = { R.id.popupwindow_new, R.id.popupwindow_recommend };

	/**
	 * The values are 1, 16 and 256; onClick only ever reports the first two.
	 */
	public static final int POP_SHARE = 0x01;
	public static final int POP_SUPPOT = POP_SHARE << 4;
	public static final int POP_COLLECT = POP_SHARE << 8;

	OnMoreItemClickListener onMoreItemClickListener;

	public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
		this.onMoreItemClickListener = onMoreItemClickListener;
	}

	public void show() {
		final DisplayMetrics dm = new DisplayMetrics();
		int[] location = new int[2];
		locationView.getLocationOnScreen(location);
		// The x offset is -100 + 20 = -80 px, which shifts the popup left of the anchor's left
		// edge; y 0 places it directly below.
		mPopupWindow.showAsDropDown(locationView, -100 + 20, 0);

	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// An unlisted id is reported as POP_SHARE, indistinguishable from 'new'.
		int code = POP_SHARE;
		switch (v.getId()) {
		case R.id.popupwindow_new:
			code = POP_SHARE;
			mPopupWindow.dismiss();
			break;
		case R.id.popupwindow_recommend:
			code = POP_SUPPOT;
			mPopupWindow.dismiss();
			break;
		}
		// With no listener set, a tap only closes the popup.
		if (onMoreItemClickListener != null) {
			onMoreItemClickListener.onClick(code);
		}
	}

	public interface OnMoreItemClickListener {
		public void onClick(int code);
	}
}
