/*
 * onMeasure and onLayout both go through placeChildren, which walks the children in the same order
 * each time, so the height reported while measuring matches the rows the layout then places.
 */
package com.zenvania.appui;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Lays its buttons left to right and starts a new row when the next one would pass its width.
 * The buttons stay its direct children.
 */
public class AutoFixRadoiGroup extends RadioGroup {

	public AutoFixRadoiGroup(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child may be at most the group's width and any height, so even a very wide button
		// fits on a row of its own.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The width is always the full spec size; the height is the total of the rows, limited by
		// the parent's spec through resolveSize.
		setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/**
	 * @return the height of the rows
	 */
	private int placeChildren(int width, boolean layout) {
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child that would overflow starts a new row unless it is first in its row, so an
			// over-wide child still gets a row. E.g. width 300 with children 120, 120, 120 puts
			// two on the first row and the third at x 0 on the second.
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		// The last row's height is added here, since the loop adds a row's height only when the
		// next row starts; with no visible child the result is 0.
		return y + rowHeight;
	}
}
