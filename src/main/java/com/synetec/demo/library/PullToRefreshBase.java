package com.synetec.demo.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view that refreshes when pulled down while its content is at the top. Subclasses hold the
 * content and show the state texts in their refresh indicator.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {
	protected static final String PULL_TO_REFRESH = "下拉刷新";
	protected static final String RELEASE_TO_REFRESH = "松开刷新";
	protected static final String REFRESHING = "正在刷新...";

	private OnRefreshListener<V> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulling;
	private boolean mReleaseToRefresh;
	private float mDownY;
	// How far (in px) the content must be pulled down before a release refreshes
	private int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener<V> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends the refreshing state and shows the pull text again.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setIndicatorText(PULL_TO_REFRESH);
	}

	/**
	 * Watches every touch before the content gets it: a pull that starts at the top and goes
	 * down further than mPullDistance refreshes on release.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = !mRefreshing && isReadyForPull();
			mReleaseToRefresh = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling) {
				mReleaseToRefresh = ev.getY() - mDownY > mPullDistance;
				setIndicatorText(mReleaseToRefresh ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling && mReleaseToRefresh) {
				mRefreshing = true;
				setIndicatorText(REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			}
			mPulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				setIndicatorText(PULL_TO_REFRESH);
			}
			mPulling = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Whether the content is scrolled to its top, so that a pull may start.
	 */
	protected abstract boolean isReadyForPull();

	/**
	 * Shows one of the state texts in the refresh indicator.
	 */
	protected abstract void setIndicatorText(String text);

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}
}
