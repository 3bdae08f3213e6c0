/*
 * Supplies a spinner with one of two fixed action menus, picked once by the constructor flag: the
 * profile menu of six entries or the controller menu of eight. getCount and getDropDownView both
 * index the chosen enum by position, so the order of the enum constants is the order of the menu.
 * Drop-down rows are inflated fresh on each call and labelled from the enum, except that the lock
 * and sync entries read live state from ServiceHandler and Nyko each time they are drawn. The
 * trailing NOTHING entry is drawn as a 1x1 view, and the closed spinner shows a fixed layout with
 * no label set.
 */
package com.xtremelabs.nyko.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;
import com.xtremelabs.nyko.sdk.Nyko;

public class ActionSelectAdapter implements SpinnerAdapter {

    /**
     * Fixed at construction; decides which enum getCount and getDropDownView index.
     */
    boolean isInProfileScreen;
    Context context;

    public ActionSelectAdapter(Context context, boolean inProfileScreen) {
        this.isInProfileScreen = inProfileScreen;
        this.context = context;
    }

    /**
     * Constant order is the profile menu order, so positions 0 to 5 run from SYNC to NOTHING;
     * itemListName is the label for entries whose text does not depend on live state.
     */
    public enum ActionItemsProfile {
        SYNC       ("Sync Controller"),
        CHANGE_INPUT_METHOD ("Change Input Methods"),
        LOCK       ("Lock"),
        HELP       ("FAQ"),
        QUIT_APP   ("Quit Advanced Mode"),
        NOTHING    ("");
        String itemListName;

        ActionItemsProfile(String listName){
            this.itemListName = listName;
        }

        /**
         * Maps a position straight to a constant by ordinal, so 2 gives LOCK; an index outside 0
         * to 5 throws ArrayIndexOutOfBoundsException, and only getCount keeps spinner positions in
         * range.
         */
        public static ActionItemsProfile getItemFromIndex(int index) {
            return ActionItemsProfile.values()[index];
        }
    }

    /**
     * Adds BACK_TO_GAMES and UPGRADE, so the shared entries sit at other positions than in the
     * profile menu (LOCK is 3 here, 2 there); the code therefore compares constants, never raw
     * positions.
     */
    public enum ActionItemsController {
        SYNC            ("Sync Controller"),
        BACK_TO_GAMES   ("Back to Games"),
        CHANGE_INPUT_METHOD ("Change Input Methods"),
        LOCK            ("Lock"),
        HELP            ("FAQ"),
        UPGRADE         ("Upgrade Firmware"),
        QUIT_APP        ("Quit Advanced Mode"),
        NOTHING         ("");
        String itemListName;

        ActionItemsController(String listName){
            this.itemListName = listName;
        }

        /**
         * Same ordinal lookup over positions 0 to 7, so 3 gives LOCK.
         */
        public static ActionItemsController getItemFromIndex(int index) {
            return ActionItemsController.values()[index];
        }
    }

    @Override
    public int getCount() {
        // Both counts include the NOTHING entry: 6 for the profile menu, 8 for the controller
        // menu.
        if (isInProfileScreen) {
            return ActionItemsProfile.values().length;
        }else {
            return ActionItemsController.values().length;
        }
    }

    @Override
    public Object getItem(int position) {
        // Items and ids carry nothing, so a caller learns only the selected position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed spinner shows this layout whatever is selected, with no text set; a given
        // convertView is reused, and if inflation throws, a blank View from the parent's context
        // is returned so the spinner still gets a view.
        try {
            if (convertView == null) {
                convertView = View
                        .inflate(ActivityHandler.getActivity(),
                                R.layout.action_select_item_display, null);
            }
        } catch (Exception e) {
            convertView = new View(parent.getContext());
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Observers are not kept, so the spinner is never notified; lock and sync labels change only
     * when drop-down rows are built again.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each opening of
        // the list shows the current lock and connection state.
        LinearLayout actionRow = (LinearLayout) View.inflate(
                ActivityHandler.getActivity(),
                R.layout.action_select_item, null);
        TextView actionText =
                (TextView)actionRow.findViewById(R.id.action_select_text);

        if (isInProfileScreen) {
            // The LOCK entry never shows its own label "Lock": it reads "Unlock Screen" while the
            // service reports the screen locked, otherwise "Lock Screen".
            if (ActionItemsProfile.getItemFromIndex(position) == ActionItemsProfile.LOCK) {
                if (ServiceHandler.get().isScreenLock()) {
                    actionText.setText("Unlock Screen");
                }else {
                    actionText.setText("Lock Screen");
                }
            }else if (ActionItemsProfile.getItemFromIndex(position) == ActionItemsProfile.SYNC) {
                // The SYNC entry becomes "Disconnect" while the SDK reports a connection.
                if (Nyko.isConnected()) {
                    actionText.setText("Disconnect");
                }else {
                    actionText.setText("Sync Controller");
                }
            }else {
                actionText.setText(ActionItemsProfile.getItemFromIndex(position).itemListName);
            }
            // The empty entry is shown as a 1x1 placeholder
            if (ActionItemsProfile.getItemFromIndex(position) == ActionItemsProfile.NOTHING) {
                // Text set above is discarded for NOTHING; AbsListView.LayoutParams are used
                // because the drop-down rows live in a list view.
                convertView = new View(ActivityHandler.getActivity());
                convertView.setLayoutParams(new AbsListView.LayoutParams(1,1));
            }else {
                convertView = actionRow;
            }
        }else {
            // Same labelling as the profile branch over the controller enum, so a change to one
            // branch has to be made in the other as well.
            if (ActionItemsController.getItemFromIndex(position) == ActionItemsController.LOCK) {
                if (ServiceHandler.get().isScreenLock()) {
                    actionText.setText("Unlock Screen");
                }else {
                    actionText.setText("Lock Screen");
                }
            }else if (ActionItemsController.getItemFromIndex(position) == ActionItemsController.SYNC) {
                if (Nyko.isConnected()) {
                    actionText.setText("Disconnect");
                }else {
                    actionText.setText("Sync Controller");
                }
            }else {
                actionText.setText(ActionItemsController.getItemFromIndex(position).itemListName);
            }
            if (ActionItemsController.getItemFromIndex(position) == ActionItemsController.NOTHING) {
                convertView = new View(ActivityHandler.getActivity());
                convertView.setLayoutParams(new AbsListView.LayoutParams(1, 1));
            } else {
                convertView = actionRow;
            }
        }
        
        return convertView;
    }
}
