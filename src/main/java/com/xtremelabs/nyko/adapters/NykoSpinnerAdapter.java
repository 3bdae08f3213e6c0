/*
 * A spinner adapter with a fixed set of three controller models. The collapsed spinner shows the
 * selected model's name in white. Each dropdown row shows the name beside an icon picked by
 * position.
 */
package com.xtremelabs.nyko.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;

import java.util.ArrayList;

/**
 * An adapter that provides the controller entries of a Spinner (DropDown).
 */
public class NykoSpinnerAdapter extends BaseAdapter {

	/**
	 * This order matters: getDropDownView maps positions 0, 1 and 2 to the icons in this same
	 * order.
	 */
	private String[] controllerNames = { "PlayPad Pro", "PlayPad Black", "PlayPad White" };
	ArrayList<String> controllers = new ArrayList<String>();

	/**
	 * Initialize the adapter for a spinner.
	 * @param controllerSelector a reference to a spinner instance.
	 */
	public NykoSpinnerAdapter(Spinner controllerSelector) {
		// The names are copied into a list once. The Spinner argument is not used beyond this
		// constructor.
		for (String s : controllerNames) {
			controllers.add(s);
		}
	}

	public int getCount() {
		return (controllers.size());
	}


	public String getItem( int position ) {
		return controllers.get( position );
	}


	/**
	 * The position doubles as the id, which works because the list never changes after
	 * construction.
	 */
	public long getItemId( int position ) {
		return position;
	}


	public boolean isEmpty() {
		return controllers == null || controllers.size() == 0;
	}


	public boolean isEnabled( int position ) {
		return true;
	}


	public View getView( int position, View convertView, ViewGroup parent ) {

		// The recycled view is reused only as a TextView from dropdown_list_selected, which is
		// inflated when none is given.
		TextView v = ( TextView ) convertView;
		if ( v == null ) {
			v = ( TextView ) View.inflate( ActivityHandler.getControllerActivity(), R.layout.dropdown_list_selected, null );
		}
		v.setText( getItem( position ) );
		v.setTextColor(Color.WHITE);

		return v;
	}


	/**
	 * Set up a dropdown item with the controller's image and name.
	 */
	public View getDropDownView( final int position, View row, ViewGroup parent ) {

		LinearLayout layoutRow = (LinearLayout) row;
		if ( layoutRow == null ) {
			layoutRow = ( LinearLayout ) View.inflate( ActivityHandler.getControllerActivity(), R.layout.controller_dropdown_item, null );
		}

		ImageView controllerImage = ( ImageView ) layoutRow.findViewById( R.id.controllerImage );	

		// Only positions 0 to 2 set an image. Any other position would keep whatever image the
		// recycled row last showed.
		if (position == 0)
			controllerImage.setImageResource(R.drawable.icn_playpad_pro);

		else if 
		(position == 1)
			controllerImage.setImageResource(R.drawable.icn_playpad_black);

		else if
		(position == 2)
			controllerImage.setImageResource(R.drawable.icn_playpad_white);

		TextView text = ( TextView ) layoutRow.findViewById( R.id.listItemText );
		text.setText( getItem( position ) );
		text.setTextColor(Color.WHITE);

		return layoutRow;
	}
}
