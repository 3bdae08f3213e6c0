/*
 * A horizontal list of profile columns, where each outer element holds the one or two profiles
 * stacked in that column. For each column, getView gets a row view, clears what an earlier bind
 * left on it, then calls setupItem for the top cell and, if there are two profiles, the bottom
 * cell too. setupItem reads the cell's tag as an index into the column. It then wires the cell's
 * focus, click, long-click and touch listeners, a delete confirmation, and the label and icon
 * sized from the screen. The touch point and the moved flag are shared by every cell, so a drag on
 * any cell suppresses the click and long-click that end it.
 */
package com.xtremelabs.nyko.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.xtremelabs.nyko.HIDGameSelectorActivity;
import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ControllerActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.ProfileStubBase;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProfilesListAdapter extends ArrayAdapter<ArrayList<ProfileStubBase>> {
	/**
	 * Recomputed for every bound cell from the display's shorter side, then used as the icon size.
	 */
	int width, height;
	/**
	 * Holds the profile of the cell bound most recently. Listeners capture their own copy instead.
	 */
	ProfileStubBase profile;
	
	private ArrayList<ArrayList<ProfileStubBase>> m_data;
	private final HIDGameSelectorActivity context;
	JSONArray addedGamesList;
int customgameIndex=0;
	public ProfilesListAdapter(HIDGameSelectorActivity context, ArrayList<ArrayList<ProfileStubBase>> objects) {
		super(context, R.layout.listitem, objects);
		m_data = objects;
		this.context = context;
	
	}

	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP by whichever cell is touched.
	 */
	PointF touch = null;
	/**
	 * Reset to false on each ACTION_DOWN and set once the finger moves more than 25 px, which
	 * cancels the click and long-click that follow.
	 */
	boolean moved = false;
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (rowView == null) {
			// A fresh row is inflated when there is nothing to recycle.
			rowView = inflater.inflate(R.layout.profile_listitem, parent,
					false);
		} else if (rowView.getTag().toString().compareTo("hid") == 0) {
			// A recycled view tagged "hid" is not a profile row, so it is not reused.
			rowView = inflater.inflate(R.layout.profile_listitem, parent,
					false);
		}
		
			
			// This clears remove buttons, names, icons and the bottom cell's listeners left on the
			// recycled view before the cells are bound again.
			resetView(convertView);

	
			// The parent is assumed to be a HorizontalListView. The cells need it for their height
			// and for focus scrolling.
			final HorizontalListView hlv = (HorizontalListView) parent;
			
			// A column with one profile binds only the top cell. The bottom cell keeps the blank
			// state that resetView gave it.
			if(m_data.get(position).size() == 1){
				View topItem = rowView.findViewById(R.id.listitem_clickarea1);
				setupItem(topItem, position, hlv);
			}
			
			// Columns of any size other than 1 or 2 get no cells bound.
			if(m_data.get(position).size() == 2){
				View topItem = rowView.findViewById(R.id.listitem_clickarea1);
				setupItem(topItem, position, hlv);
				
				View bottomItem = rowView.findViewById(R.id.listitem_clickarea2);
				setupItem(bottomItem, position, hlv);
			}			
		
		return rowView;
	}
	
	private void resetView(View view){
		if(view != null){
		// An exception here is printed, and the rest of the reset is skipped.
		try{
			((Button)view.findViewById(R.id.remove_game_button)).setVisibility(View.INVISIBLE);
			((Button)view.findViewById(R.id.remove_game_button_1)).setVisibility(View.INVISIBLE);
			((TextView)view.findViewById(R.id.listItemTF)).setText("");
			((TextView)view.findViewById(R.id.listItemTF_1)).setText("");
			((ImageView)view.findViewById(R.id.listItemImage)).setImageDrawable(null);
			((ImageView)view.findViewById(R.id.listItemImage_1)).setImageDrawable(null);
			// A column with one profile leaves the bottom cell unbound: it must not open or
			// delete the last one's.
			view.findViewById(R.id.listitem_clickarea2).setOnClickListener(null);
			view.findViewById(R.id.listitem_clickarea2).setOnLongClickListener(null);

		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}
	
	@SuppressLint("NewApi")
	private void setupItem(View view, final int position, final HorizontalListView hlv){
		
		view.setFocusable(true);
		view.setClickable(true);
		view.setEnabled(true);
		
		// The focused cell gets the highlight background, and its column is scrolled into view or
		// away as focus comes and goes.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				v.setBackgroundDrawable((hasFocus)? context.getResources().getDrawable(R.drawable.listitem_bg) : null);
				if(hasFocus)
					hlv.scrollTo((View) v.getParent());
				else
					hlv.scrollFrom((View) v.getParent());
			}
			
		});
		
		// The tag of the click area is its index in the column, 0 for top and 1 for bottom, and it
		// must parse as an int.
		int jsonarrayindex=Integer.parseInt(view.getTag().toString());
		profile = m_data.get(position).get(jsonarrayindex);
		final ProfileStubBase itemProfile = profile;
		
		// Each column gets half the list's height, so two cells fill it; for example, 600 px gives
		// 300 px.
		int h = hlv.getHeight();
		((View) view.getParent()).getLayoutParams().height = h/2;
		
		Button removegame;
			
		if(jsonarrayindex == 0){
			removegame = (Button) view.findViewById(R.id.remove_game_button);
		}else{
			removegame = (Button) view.findViewById(R.id.remove_game_button_1);
		}
		
		// The delete button stays hidden until a long click shows it.
		removegame.setVisibility(View.INVISIBLE);
		final Button button=removegame;
		removegame.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				KeyRemapperDialogBuilder builder=new KeyRemapperDialogBuilder(
						ActivityHandler.getActivity());
				// The dialog cannot be dismissed by Back. Yes deletes the profile by id and
				// reloads the list through showProfiles; No only closes it.
				builder.setMessage(R.string.dialog_deleteProfile).setCancelable(false)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										NykoPreferences.getDatabase()
												.deleteProfile(itemProfile.getID());
										context.showProfiles();
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 213 dpi is the TV density
		boolean istvdpi = metrics.densityDpi == DisplayMetrics.DENSITY_TV;
			
			TextView textView = null;
		
			if(jsonarrayindex == 0){
				textView = (TextView) view.findViewById(R.id.listItemTF);
			}if(jsonarrayindex == 1){
				textView = (TextView) view.findViewById(R.id.listItemTF_1);
			}		

			// On a TV-density screen the label is 0.8 of the dimension, set in pixels; for
			// example, a 30 px dimension gives 24 px.
			if (istvdpi) {
				float d = context.getResources().getDimension( R.dimen.hid_game_icon_font_size1);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * d);
			}
			
			// A failure to set the name is ignored, and the label stays blank from the reset.
			try
			{
				
				textView.setText(profile.getName());
			}catch(Exception e)
			{
				
			}

			
			ImageView imageView = null;
			
			if(jsonarrayindex == 0){
				imageView = (ImageView) view.findViewById(R.id.listItemImage);
			}if(jsonarrayindex == 1){
				imageView = (ImageView) view.findViewById(R.id.listItemImage_1);
			}			
			imageView.setImageDrawable(null);
		
					
			Display display = context.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			// Display.getSize is used only from HONEYCOMB_MR2 on. Older versions read the width
			// and height separately.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				size.x = display.getWidth();
				size.y = display.getHeight();
			}else
				display.getSize(size);
			
			
			// For example, on a 1280x720 display the shorter side is 720, which gives 90 px icons
			// on TV density (720/8) and 120 px otherwise (720/6).
			if (istvdpi) {

				width = (Math.min(size.y, size.x) / 8);

				height = (Math.min(size.y, size.x) / 8);

			} else {

				
				width = (Math.min(size.y, size.x) / 6);
				height = (Math.min(size.y, size.x) / 6);
			}

			// If setting the image or its layout size throws, the default game icon is shown
			// instead.
			try
			{
				imageView.setImageResource(R.drawable.profile_custom);
				imageView.getLayoutParams().height=height;
				imageView.getLayoutParams().width=width;
			}catch(Exception e)
			{
				imageView.setImageResource(R.drawable.default_game_icon);
			}

			// A tap that was not a drag stores the profile as the current selection, hands it to
			// the controller handler, and opens the controller screen in view mode.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	
					try {
						
						if(!moved){
							ProfileManager.saveCurrentlySelectedProfileId(itemProfile.getID());	
							ControllerActivityHandler.setProfileStub(itemProfile);
							ActivityHandler.startControllerActivityInViewMode(itemProfile);
						}
						
					} 

					catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
			
			// A drag returns false so the long press is not consumed. Otherwise the activity is
			// told about this remove button before it is shown, so later touches can hide it.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					
					try {
						
						if(moved){
							return false;
						}
						
						HIDGameSelectorActivity.setProfileItemWithRemoveButton(button);
						button.setVisibility(View.VISIBLE);
						
					} 

					catch (Exception e1) {
						e1.printStackTrace();
					}
					return true;
				}
			});
			
			// ACTION_DOWN also hides any remove button shown earlier, from a game or a profile
			// cell.
			view.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						moved=false;
						touch = new PointF(event.getRawX(), event.getRawY());
						HIDGameSelectorActivity.hideItemRemoveButton();
						HIDGameSelectorActivity.hideProfileItemRemoveButton();
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE)
					{
						if(touch != null){
							PointF p = new PointF(event.getRawX(), event.getRawY());
							// More than 25 px from the down point counts as a drag, not a click
							if (Math.sqrt((p.x - touch.x) * (p.x - touch.x) + (p.y - touch.y) * (p.y - touch.y)) > 25) {
								moved = true;
							}
			   			}
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						touch = null;
					}
					
					// Returning false leaves the event unconsumed, so the click and long-click
					// listeners still fire.
					return false;
				}
			});
	}
}
