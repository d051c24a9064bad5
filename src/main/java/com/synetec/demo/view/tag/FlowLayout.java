/*
 * Places children in left-to-right rows that wrap when the next child would pass the width inside
 * the padding. onMeasure and onLayout apply the same wrapping rule, so they agree on the rows as
 * long as onLayout gets the measured width. GONE children take no space. SPACING goes between
 * children in a row and between rows, never after the last one.
 */
package com.synetec.demo.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows; a child that does not fit in the rest of the
 * width starts a new row.
 */
public class FlowLayout extends ViewGroup {
	// Space in px between children and between rows
	private static final int SPACING = 10;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an UNSPECIFIED width there is no limit, so every child stays on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a child wider than maxWidth alone on its own row, instead of
			// first leaving an empty row.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				// new row
				height += rowHeight + SPACING;
				x = 0;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			// width is taken before the trailing SPACING is added. For example, children 100 and
			// 80 px wide give 100 + 10 + 80 = 190.
			width = Math.max(width, x);
			x += SPACING;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The loop adds a row's height only when the next row starts, so the last row is added
		// here.
		height += rowHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This maxWidth is the right edge's x position, not a width, because x starts at the left
		// padding. For example, with a width of 300 and padding of 16 on each side, maxWidth is
		// 284, so a 90 px child at x = 200 ends at 290 and wraps.
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxWidth) {
				y += rowHeight + SPACING;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + SPACING;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
