/*
 * Shows a list of game JSON objects, each as a row with its "name" in white and the icon of its
 * installed "package". A null list is replaced by an empty one, ids come from each object's "id"
 * field, and observer registration has no effect.
 */
package com.xtremelabs.nyko.adapters;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.xtremelabs.nyko.HIDGameSelectorActivity;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;

import java.util.ArrayList;

import org.json.JSONObject;

public class HIDInstalledGamesAdapter implements ListAdapter {

	HIDGameSelectorActivity activity;
	private ArrayList<JSONObject> games;
	LinearLayout lastSelectedEntry = null;
	

	public HIDInstalledGamesAdapter(ArrayList<JSONObject> g,HIDGameSelectorActivity activity) {
		games = g;
		this.activity = activity;
		if (games == null) games = new ArrayList<JSONObject>();
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 when "id" is absent or not readable as an int, so {"id":7} gives 7 and {}
		// gives -1.
		long itemId = -1;
		if (getItem(position).has("id")) {
			try {
				itemId = getItem(position).getInt("id");
			} catch (Exception e) {}
		}
		return itemId;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused as is; only a null view is inflated anew.
		LinearLayout entry = (LinearLayout)view;
		if (entry == null) {
			entry = (LinearLayout)View.inflate(activity, R.layout.application_view_entry, null);
		} 

		TextView text = (TextView)entry.findViewById(R.id.gamesListItemTextAVE);
		text.setTextColor(Color.WHITE);
		try {
			String name = getItem(position).getString("name");
			text.setText(name);
		} catch (Exception e) {}

		ImageView image = (ImageView)entry.findViewById(R.id.gamesListItemImageAVE);
		try {
			// The size passed is the ImageView's current width, which is 0 before the view's first
			// layout; the icon is set as the background, not the image.
			Drawable d = Common.getApplicationIcon(getItem(position).getString("package"), image.getWidth());
			image.setBackgroundDrawable(d);
		} catch (Exception e) {
		}
		return entry;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Reports stable ids although they come from the "id" field, where every object without
		// one gets -1.
		return true;
	}

	@Override
	public boolean isEmpty() {
		return games.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

}
