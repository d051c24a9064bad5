/*
 * Builds a drop-down popup that shows ten score labels, from "10分" down to "1分", in a grid. The
 * constructor inflates the layout and wraps it in a focusable PopupWindow with a transparent
 * background. It then fills data_list through getData and binds that list to the grid with a
 * SimpleAdapter keyed on "text". show anchors the window below locationView, and dismiss closes
 * it.
 */
package com.synetec.demo.utils.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.synetec.demo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailSharePopWindow  {
	private View locationView;
	private PopupWindow mPopupWindow;
	private View view;
	private Context context;
	/**
	 * These are bit values: POP_SHARE is 1, POP_SUPPOT is 1<<4 = 16 and POP_COLLECT is 1<<8 = 256,
	 * so each sets a different bit.
	 */
	public static final int POP_SHARE = 0x01;
	public static final int POP_SUPPOT = POP_SHARE << 4;
	public static final int POP_COLLECT  = POP_SHARE<<8;
	private GridView mScore;
	private List<Map<String, Object>> data_list;
	private SimpleAdapter simpleAdapter;

	private String[] iconName = { "10分", "9分", "8分", "7分", "6分", "5分",
			"4分", "3分", "2分", "1分" };


	public DetailSharePopWindow(Context context,View locationView) {
		this.context=context;
		this.locationView=locationView;
		// The layout is inflated with the anchor view's context, while the adapter below uses the
		// context argument.
		view = View.inflate(locationView.getContext(), R.layout.popupwindow_scoretohime, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		// With setFocusable and setOutsideTouchable, a non-null background, here transparent, lets
		// outside touches and the back key close the window.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mScore = (GridView) view.findViewById(R.id.popupwindow_gird);
		data_list = new ArrayList<Map<String, Object>>();
		// data_list must already exist (line above), because getData appends to it. The adapter is
		// then built over this same list.
		getData();
		// Each map's "text" value is written into the TextView popupwindow_score_textscore of one
		// grid cell.
		String[] from = { "text" };
		int[] to = { R.id.popupwindow_score_textscore };
		simpleAdapter = new SimpleAdapter(context, data_list,
				R.layout.popupwindow_score_gridview_item, from, to);
		mScore.setAdapter(simpleAdapter);
		mScore.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

			}
		});
	}

	/**
	 * Appends one map per label to data_list and returns that same list. It does not clear the
	 * list first, so a second call leaves twenty entries. The bound of 10 matches iconName's
	 * length, and a shorter array would throw ArrayIndexOutOfBoundsException.
	 */
	public List<Map<String, Object>> getData() {
		for (int i = 0; i < 10; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", iconName[i]);
			data_list.add(map);
		}

		return data_list;
	}



	OnMoreItemClickListener onMoreItemClickListener;

	public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
		this.onMoreItemClickListener = onMoreItemClickListener;
	}

	public void show() {
		final DisplayMetrics dm=new DisplayMetrics();
		int[] location = new int[2];
		locationView.getLocationOnScreen(location);
		// The x offset is -100-50 = -150 px, which shifts the popup left of the anchor's left
		// edge; y 0 places it directly below.
		mPopupWindow.showAsDropDown(locationView,-100-50,0);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
	/**
	 * Callback that receives an int code.
	 */
	public interface OnMoreItemClickListener {
		public void onClick(int code);
	}
}
