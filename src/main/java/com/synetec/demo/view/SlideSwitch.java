package com.synetec.demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a rounded track with a round knob, green with the knob on the right when on,
 * grey with the knob on the left when off. A tap toggles it, a slide right turns it on and a slide
 * left turns it off; each change by the user is told to the SlideListener.
 */
public class SlideSwitch extends View {
	private static final int COLOR_ON = Color.rgb(76, 217, 100);
	private static final int COLOR_OFF = Color.rgb(204, 204, 204);

	private boolean mOpen;
	private SlideListener mSlideListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private float mDownX;
	private int mTouchSlop;

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets the state without telling the listener.
	 */
	public void setState(boolean open) {
		mOpen = open;
		invalidate();
	}

	public void setSlideListener(SlideListener listener) {
		mSlideListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 50 x 28 dp unless the layout says otherwise
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPaint.setColor(mOpen ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		float cx = mOpen ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - 3, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop) {
				// slid right: on, slid left: off
				if (dx > 0 != mOpen) {
					change(dx > 0);
				}
			} else {
				performClick();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		change(!mOpen);
		return super.performClick();
	}

	private void change(boolean open) {
		mOpen = open;
		if (mSlideListener != null) {
			if (open) {
				mSlideListener.open();
			} else {
				mSlideListener.close();
			}
		}
		invalidate();
	}

	public interface SlideListener {
		void open();

		void close();
	}
}
