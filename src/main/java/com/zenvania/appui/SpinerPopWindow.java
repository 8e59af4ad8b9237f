/*
 * setAdatper must be called before the window is shown or its height asked for, since both height
 * methods and item taps use mAdapter. A tap writes the selection into the adapter, which redraws
 * the rows; the listener learns the position only after the window is dismissed.
 */
package com.zenvania.appui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A combo box's popup list. A tap on an item selects it, dismisses the list and calls the item
 * listener.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private final ListView mListView;
	private AbstractSpinerAdapter<?> mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemListener;

	public SpinerPopWindow(Context context) {
		super(context);
		mListView = new ListView(context);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		setContentView(mListView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With focus and outside touches on, a tap outside the list dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public void setAdatper(AbstractSpinerAdapter<?> adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemListener = listener;
	}

	/**
	 * @return the list's height with its own item height
	 */
	public int getPopWindowHeight() {
		return getPopWindowHeight(mAdapter.getItemHeight());
	}

	/**
	 * Count times itemHeight, e.g. 5 items of 80 px give 400; no divider space is added, because
	 * the divider height is 0.
	 */
	public int getPopWindowHeight(int itemHeight) {
		return mAdapter.getCount() * itemHeight;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Written straight into the adapter's field, replacing the selIndex given to refreshData.
		mAdapter.mSelectItem = pos;
		mAdapter.notifyDataSetChanged();
		dismiss();
		if (mItemListener != null) {
			mItemListener.onItemClick(pos);
		}
	}
}
