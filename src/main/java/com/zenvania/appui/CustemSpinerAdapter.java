/*
 * getView reuses a recycled TextView or makes a new one, then sets every property again (height,
 * padding, text and colours), so a reused row never keeps the look of the row it showed before.
 * The selection comes from mSelectItem, which SpinerPopWindow updates on a tap.
 */
package com.zenvania.appui;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * String items, one line each; the selected one is blue on grey.
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<String> {

	final static int COLOR_TEXT = 0xff000000;
	final static int COLOR_SELECTED_TEXT = 0xff299efe;
	final static int COLOR_BACKGROUND = 0xffffffff;
	final static int COLOR_SELECTED_BACKGROUND = 0xffe9e9e9;

	public CustemSpinerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		// The height is the custom pixel height or 40 dp, from getItemHeight.
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getItemHeight()));
		// 10 dp of side padding, e.g. 20 px at density 2.
		int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		item.setPadding(padding, 0, padding, 0);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setSingleLine();
		item.setEllipsize(TruncateAt.END);
		item.setTextSize(mTextSize);
		item.setText(getItem(pos));
		boolean selected = pos == mSelectItem;
		item.setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_TEXT);
		item.setBackgroundColor(selected ? COLOR_SELECTED_BACKGROUND : COLOR_BACKGROUND);
		return item;
	}
}
