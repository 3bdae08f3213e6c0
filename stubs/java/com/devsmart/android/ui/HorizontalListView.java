/*
 * Stand-in for the third-party HorizontalListView (com.devsmart.android.ui), which no package
 * registry serves. Written from this project's callers only: a view inflated from XML that lays
 * out its adapter's views side by side, scrolls horizontally, and brings an item into view when
 * that item gains or loses focus.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	/** Brings the item that gained focus into view. */
	public void scrollTo(View item) {
		item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()));
	}

	/** Keeps the item that lost focus in view, so the list does not jump when focus leaves it. */
	public void scrollFrom(View item) {
		scrollTo(item);
	}

	/** The items size themselves from this view's height, so they are made again once it is known. */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h != oldh) {
			post(new Runnable() {
				public void run() {
					fill();
				}
			});
		}
	}

	private void fill() {
		row.removeAllViews();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Every item's view is made at once and never reused, since convertView is always
			// null, unlike the library's HorizontalListView, which adds only the items in view and
			// passes removed views back to getView.
			row.addView(adapter.getView(i, null, this));
		}
	}
}
