/*
 * Subclasses supply getView; the count, the items and the ids come from mObjects, and a row's
 * position is its id. SpinerPopWindow reads mSelectItem and getItemHeight directly, so both stay
 * package-visible.
 */
package com.zenvania.appui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a combo box's popup list, with the selected one.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	/** An item's height when no custom height is given, in dp */
	static final int DEFAULT_ITEM_HEIGHT = 40;

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem = 0;
	protected int mCustomHeight = 0;
	protected float mTextSize = 16;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The list is kept, not copied, and selIndex is not checked against its size.
	 */
	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	public void setCustomHeight(int height) {
		mCustomHeight = height;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	/**
	 * @return an item's height in pixels
	 */
	int getItemHeight() {
		// A custom height is used as given, in pixels; zero or less falls back to 40 dp, e.g. 40 ×
		// density 2.0 = 80 px.
		if (mCustomHeight > 0) {
			return mCustomHeight;
		}
		return (int) (DEFAULT_ITEM_HEIGHT * mContext.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
