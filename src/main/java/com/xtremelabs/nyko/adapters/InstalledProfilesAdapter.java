/*
 * A list adapter that shows installed profiles by name and, on a tap, assigns the tapped profile
 * to one of four controller buttons. The button slot is fixed per adapter by the buttonPosition
 * given to the constructor, and every row's click handler reads it to pick the matching
 * ProfileManager setter. Rows reuse a recycled view when the list supplies one, otherwise they
 * inflate application_view_entry.
 */
package com.xtremelabs.nyko.adapters;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.xtremelabs.nyko.ControllerActivity;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.ProfileStubBase;

import java.util.ArrayList;

public class InstalledProfilesAdapter implements ListAdapter {

	private ArrayList<ProfileStubBase> profiles;
	
	/**
	 * Looked up once when the adapter is built, and used to inflate new rows.
	 */
	ControllerActivity activity;
	
	LinearLayout lastSelectedEntry = null;
	
	/**
	 * Only 1 to 4 assign a profile. Any other value makes row taps log a message and do nothing
	 * else.
	 */
	int buttonPosition;


	/**
	 * A null list is replaced by an empty one, so getCount, isEmpty and getItem never dereference
	 * null.
	 */
	public InstalledProfilesAdapter( ArrayList<ProfileStubBase> profiles, int buttonPosition ) {
		this.profiles = profiles;
		this.buttonPosition = buttonPosition;
		activity = ActivityHandler.getControllerActivity();
		if( profiles == null )
		{
			this.profiles = new ArrayList<ProfileStubBase>();
		}
	}

	
	public int getCount() {
		return profiles.size();
	}


	public boolean hasStableIds() {
		return true;
	}


	public ProfileStubBase getItem(int position) {
		return profiles.get(position);
	}


	public long getItemId(int position) {
		// Ids come from the profile itself rather than the position, which matches hasStableIds
		// returning true.
		return getItem(position).getIDlong();
	}


	public View getView( final int position, View view, ViewGroup parent ) {

		// The recycled view is assumed to be a LinearLayout from the same layout, since
		// getViewTypeCount reports a single type.
		LinearLayout entry = (LinearLayout) view;
		if ( entry == null ) {
			entry = (LinearLayout) View.inflate( activity, R.layout.application_view_entry, null );
		}

		TextView text = (TextView) entry.findViewById( R.id.gamesListItemTextAVE );
		text.setTextColor(Color.WHITE);

		text.setText( getItem( position ).getName() );
		
		((ImageView)entry.findViewById(R.id.gamesListItemImageAVE)).setVisibility(View.GONE);
		// A new listener is set on each bind, replacing any from the row's earlier position, so a
		// tap always acts on the profile now shown.
		entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				NLog.d("User assiged profile: " + getItem( position ).getName() + " to some button: " + v.getId());
				
				int profileId = getItem( position ).getID();
				
				// Assign the selected profile to the chosen button
				switch (buttonPosition) {
				case 1:
					ProfileManager.setButton1Profile(profileId);
					break;
				case 2:
					ProfileManager.setButton2Profile(profileId);
					break;
				case 3:
					ProfileManager.setButton3Profile(profileId);
					break;
				case 4:
					ProfileManager.setButton4Profile(profileId);
					break;

				default:
					break;
				}
			}
		});

		return entry;
	}


	public boolean isEmpty() {
		return profiles.isEmpty();
	}


	/**
	 * Observers are not stored, so nothing here notifies the list when the profiles list changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
	}


	public void unregisterDataSetObserver(DataSetObserver observer) {
	}


	public boolean areAllItemsEnabled() {
		return true;
	}


	public boolean isEnabled(int position) {

		return true;
	}


	public int getItemViewType( int position ) {
		return 0;
	}


	public int getViewTypeCount() {
		return 1;
	}
}
