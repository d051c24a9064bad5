package com.synetec.demo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down. The refresh indicator is the list's one header row,
 * so item positions count from 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private ListView mListView;
	private TextView mHeader;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setText(PULL_TO_REFRESH);
		mListView = new ListView(context);
		// The header can not be clicked or selected
		mListView.addHeaderView(mHeader, null, false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reports once each time the last row comes into view after the list has been
				// scrolled, not when the whole list fits on the screen.
				boolean lastVisible = firstVisibleItem > 0 && totalItemCount > mListView.getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
				mLastItemVisible = lastVisible;
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	protected boolean isReadyForPull() {
		View first = mListView.getChildAt(0);
		return mListView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected void setIndicatorText(String text) {
		mHeader.setText(text);
	}
}
