/*
 * Shows a drop-down grid of ten score labels, "10分" to "1分", tied to a TextView anchor. Picking a
 * score writes that label into the anchor and closes the popup. The grid is fed by the inner
 * ScoreAdapter over the same iconName array, so grid positions match array indices. Both the
 * grid's item listener and each cell's own click listener set the text and dismiss the popup. show
 * drops the popup below the anchor.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.synetec.demo.R;

public class ScoreToHimPopWindow {
	private TextView locationView;
	private PopupWindow mPopupWindow;
	private View view;
	private Context context;
	public static final int POP_SHARE = 0x01;
	public static final int POP_SUPPOT = POP_SHARE << 4;
	/**
	 * The values are 1, 16 and 1<<8 = 256.
	 */
	public static final int POP_COLLECT  = POP_SHARE<<8;
	private GridView mScore;
    private String[] iconName = { "10分", "9分", "8分", "7分", "6分", "5分",
			"4分", "3分", "2分", "1分" };
	private ScoreAdapter adapter;
	private SimpleAdapter simpleAdapter;


	public ScoreToHimPopWindow(Context context, TextView locationView) {
		this.context=context;
		this.locationView=locationView;
		view = View.inflate(locationView.getContext(), R.layout.popupwindow_scoretohime, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		 mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The adapter gets iconName, the context and the anchor TextView, so each cell can write
		// its label back into the anchor itself.
		adapter=new ScoreAdapter(iconName ,context,locationView);
		mScore = (GridView) view.findViewById(R.id.popupwindow_gird);
		mScore.setAdapter(adapter);
		mScore.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes iconName directly: 0 gives "10分" and 9 gives "1分".
				ScoreToHimPopWindow.this.locationView.setText(iconName[position]);
				dismiss();
			}
		});

	}



	OnMoreItemClickListener onMoreItemClickListener;

	public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
		this.onMoreItemClickListener = onMoreItemClickListener;
	}

	public void show() {
		final DisplayMetrics dm=new DisplayMetrics();
		int[] location = new int[2];
		locationView.getLocationOnScreen(location);
		// The popup sits 150 px left of the anchor's left edge and 10 px below it.
		mPopupWindow.showAsDropDown(locationView,-100 - 50, 10);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
	public interface OnMoreItemClickListener {
		public void onClick(int code);
	}
	/**
	 * Grid adapter that keeps the caller's score array and the TextView that receives the chosen
	 * label.
	 */
	public class ScoreAdapter extends BaseAdapter{
		private Context context;
		private String[] scores;
		private TextView scoretv;
		public ScoreAdapter(String[] scores, Context context, TextView scoretv) {
			 this.context=context;
			this.scores=scores;
			this.scoretv=scoretv;
		}

		@Override
		public int getCount() {
			// Both branches give scores.length: 0 for an empty array, otherwise the length. A null
			// array would throw.
			return scores.length==0? 0:scores.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0 for every position, so item callbacks
			// get id 0; the listener above relies on position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A recycled convertView brings back its ViewHolder through the tag. A new view gets a
			// fresh holder attached.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.popupwindow_score_gridview_item, null);
				holder=new ViewHolder();
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			// The TextView is looked up again on every bind, and its listener is replaced each
			// time. That way a recycled cell captures the position it now shows.
			holder.tv=(TextView)convertView.findViewById(R.id.popupwindow_score_textscore);
			holder.tv.setText(scores[position]);
			holder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss runs before setText. Both act on the outer popup and the anchor, so
					// the order does not change the label shown.
					dismiss();
					scoretv.setText(scores[position]);
				}
			});

			return convertView;
		}
		public class  ViewHolder {
			private TextView tv;

		}
	}


}
