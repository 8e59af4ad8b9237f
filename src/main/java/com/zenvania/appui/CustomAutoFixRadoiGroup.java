/*
 * Measures exactly as the parent does, rows and all, then replaces only the height when a positive
 * custom height is set; the children are still placed by the parent's row rules, whatever that
 * height is.
 */
package com.zenvania.appui;

import android.content.Context;

/**
 * An AutoFixRadoiGroup for custom style, whose height is the rect's when one is given.
 */
public class CustomAutoFixRadoiGroup extends AutoFixRadoiGroup {

	private int mCustomHeight = 0;

	public CustomAutoFixRadoiGroup(Context context) {
		super(context);
	}

	public void setCustomHeight(int height) {
		mCustomHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mCustomHeight > 0) {
			setMeasuredDimension(getMeasuredWidth(), mCustomHeight);
		}
	}
}
