/*
 * Backs a spinner with four fixed menu entries from the nested enum, where a row's position is the
 * entry's ordinal. The closed spinner always shows one constant label. Each drop-down row is
 * inflated from the same item layout and shows the entry's display name. A position at or past the
 * entry count gets an empty one-pixel view. The entries never change, so observers are ignored and
 * ids stay stable.
 */
package com.xtremelabs.nyko.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.xtremelabs.nyko.R;

/**
 * Spinner adapter for the game selector's settings menu, built like ActionSelectAdapter: each
 * position is an item's ordinal, and a position past the items shows nothing.
 */
public class OptionSpinnerAdapter implements SpinnerAdapter {

    Context context;

    public OptionSpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Declaration order is the order of the drop-down rows and the index that getItemFromIndex
     * maps from, so reordering the constants moves the rows.
     */
    public enum SettingItemsController {
        HELP            ("Help"),
        ADVSETTINGS     ("Advanced Settings"),
        QUIT            ("Quit"),
        UPDATEFIRMWARE  ("Update Firmware");
        String itemListName;

        SettingItemsController(String listName) {
            this.itemListName = listName;
        }

        /**
         * values() returns the constants in declaration order; an index below 0 or past the last
         * constant throws ArrayIndexOutOfBoundsException.
         */
        public static SettingItemsController getItemFromIndex(int index) {
            return SettingItemsController.values()[index];
        }
    }

    @Override
    public int getCount() {
        return SettingItemsController.values().length;
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked here: position 4 gives null, while a negative position
        // reaches getItemFromIndex and throws.
        return position < getCount() ? SettingItemsController.getItemFromIndex(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /** The closed spinner shows "Settings" whatever the position. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The label is set only when the view is inflated; a recycled view already carries it,
            // because the label never depends on position.
            convertView = View.inflate(context, R.layout.action_select_item, null);
            ((TextView) convertView.findViewById(R.id.action_select_text)).setText("Settings");
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Example: with four entries, position 4 lands here and gets a blank 1x1 view instead of a
        // row.
        if (position >= getCount()) {
            View nothing = new View(context);
            nothing.setLayoutParams(new AbsListView.LayoutParams(1, 1));
            return nothing;
        }
        View row = View.inflate(context, R.layout.action_select_item, null);
        ((TextView) row.findViewById(R.id.action_select_text))
                .setText(SettingItemsController.getItemFromIndex(position).itemListName);
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /** The items never change, so there is nothing to tell an observer. */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
