/*
 * Builds a popup for one game described by a JSON object: "package" names the installed app, and
 * the optional "name" and "company" keys fill the text fields. The constructor first finds or
 * creates the saved game profile for that package and makes it ProfileManager's current game. It
 * then fills the icon and text, then adjusts the view by the type string. Only the "keyboard" type
 * fills profile slots, and those slots read the current game set in the first step, so that step
 * must come first. Slot clicks and the Launch button hand control to other screens.
 */
package com.xtremelabs.nyko.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ControllerActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.GameProfileStub;
import com.xtremelabs.nyko.profile.ProfileStubBase;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileDialog extends AlertDialog{

	String type;
	JSONObject data;
	Context context;
	
	public ProfileDialog(Context ctx,String t,JSONObject d) {
		super(ctx);
		context = ctx;
		type = t;
		data = d;
		View v = LayoutInflater.from(context).inflate(R.layout.popup_profile, null);
		setView(v);
		ProfileStubBase selectedProfile = null;
		
		ArrayList<ProfileStubBase> profiles = NykoPreferences.getDatabase().getGameProfiles();
		int index = -1;
		// Any exception in this block, such as a missing "package" key or a package that is not
		// installed, is printed and skips the remaining selection calls. ProfileManager's current
		// game then stays as it was before the dialog opened.
		try {
			// Linear search by package name; the first saved profile that matches wins.
			for(int i = 0;i < profiles.size();i++){
				if(profiles.get(i).getPackageName().equals(data.getString("package"))){
					index = i;
					selectedProfile=profiles.get(i);
					break;
				}
			}
			// No saved profile matched, so one is built from the installed app's label and uid and
			// stored, and the loop above finds it the next time this package is shown.
			if(index==-1){
				ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(data.getString("package"), 0);
				// "name" is optional: without it the game is stored under the installed app's label.
				selectedProfile = new GameProfileStub(data.optString("name", info.loadLabel(ctx.getPackageManager()).toString()), data.getString("package"),info.uid );
				NykoPreferences.getDatabase().saveGameProfile((GameProfileStub) selectedProfile);
			}
			ProfileManager.get().setCurrentlySelectedGame(selectedProfile);
			ProfileManager.newProfileOption = 1;
			// The fixed profile id is saved before the game id, and the game id is read back from
			// the current game set two lines above.
			ProfileManager.saveCurrentlySelectedProfileId(-777);
			ProfileManager.saveCurrentlySelectedGameId(ProfileManager.get().getCurrentlySelectedGame().getID());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		ImageView imageView = (ImageView) v.findViewById(R.id.popup_profile_icon);
		// A separate try keeps a failure in filling the icon or text from undoing the selection
		// above. Keys missing from the JSON leave the layout's own text.
		try {
			Drawable d1 = Common.getApplicationIcon(data.getString("package"),imageView.getWidth());
			imageView.setImageDrawable(d1);
			if(data.has("name")) {
				TextView tf = (TextView) v.findViewById(R.id.popup_profile_tf);
				tf.setText(data.getString("name"));
			}
			if(data.has("company")) {
				TextView tf = (TextView) v.findViewById(R.id.popup_profile_tf1);
				tf.setText(data.getString("company"));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// init if game type
		if(type.equals("HID") ) {
			TextView tv = (TextView) v.findViewById(R.id.popup_profile_label);
			tv.setText("HID Game");
			TextView tv2 = (TextView) v.findViewById(R.id.popup_profile_subtext);
			tv2.setVisibility(View.GONE);
			TextView tv3 = (TextView) v.findViewById(R.id.popup_profile_desc);
			tv3.setText("This game is HID-compatible." +
					"\nNo profiles are required for gameplay.\nMake sure your controller is synced to HID Controller mode.");
			LinearLayout profilelist = (LinearLayout) v.findViewById(R.id.popup_profile_list);
			// INVISIBLE hides the slots but keeps their space in the layout, unlike the GONE used
			// for the subtext.
			profilelist.setVisibility(View.INVISIBLE);
		}
		
		if(type.equals("mouse") ) {
			TextView tv = (TextView) v.findViewById(R.id.popup_profile_label);
			tv.setText("Mouse Game");
			TextView tv2 = (TextView) v.findViewById(R.id.popup_profile_subtext);
			tv2.setVisibility(View.GONE);
			TextView tv3 = (TextView) v.findViewById(R.id.popup_profile_desc);
			tv3.setText("This game is mouse-mode compatible." +
					"\nNo profiles are required for gameplay." +
					"\nMake sure your controller is synced to mouse mode.");
			
			LinearLayout profilelist = (LinearLayout) v.findViewById(R.id.popup_profile_list);
			profilelist.setVisibility(View.INVISIBLE);

		}
		
		if(type.equals("keyboard") ) {
			TextView tv = (TextView) v.findViewById(R.id.popup_profile_label);
			tv.setText("Keyboard Game");
			TextView tv2 = (TextView) v.findViewById(R.id.popup_profile_subtext);
			tv2.setVisibility(View.VISIBLE);
			TextView tv3 = (TextView) v.findViewById(R.id.popup_profile_desc);
			tv3.setVisibility(View.GONE);
			
			// Uses the current game set above; if that step failed, this is whichever game was
			// current before.
			ProfileStubBase psb = ProfileManager.get().getCurrentlySelectedGame();
			ArrayList<ProfileStubBase> allGames = NykoPreferences.getDatabase().getMappingProfiles(psb);
		
			// draw profiles
			ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();
			LinearLayout item1 = (LinearLayout) v.findViewById(R.id.popup_profile_list_item1);
			LinearLayout item2 = (LinearLayout) v.findViewById(R.id.popup_profile_list_item2);
			LinearLayout item3 = (LinearLayout) v.findViewById(R.id.popup_profile_list_item3);
			LinearLayout item4 = (LinearLayout) v.findViewById(R.id.popup_profile_list_item4);
			layouts.add(item1);layouts.add(item2);layouts.add(item3);layouts.add(item4);
			
			// Up to four saved profiles fill the slots in list order, and the rest show "Add". For
			// example, two profiles fill slots 1 and 2 while slots 3 and 4 become Add; six
			// profiles show only the first four and no Add slot.
			int max = Math.min(allGames.size(), 4);
			for(int i = 0;i < max;i++) {
				setProfileToProfile(layouts.get(i), allGames.get(i));
			}
			
			// draw remaining to add
			for(int i = max;i < 4;i++) {
				setProfileToAdd(layouts.get(i));
			}
			
		}

		// add buttons and listeners
				
		setButton(AlertDialog.BUTTON_POSITIVE, "Launch Game",
		    new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface arg0,
		    		  int arg1) {
		    	try {
		    		
		    		// Opens the package's launch intent; any failure is printed and nothing is
		    		// launched.
		    		String gamePack =data.getString("package");
		    		Intent launchIntent = ProfileDialog.this.context.getPackageManager()
		    		.getLaunchIntentForPackage(gamePack);
		    		ProfileDialog.this.context.startActivity(launchIntent);
		    	}
		    	catch(Exception e) {
		    		e.printStackTrace();
		    	}
		      }
		    });
		
		setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
			    new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface arg0,
			    		  int arg1) {
			    	arg0.dismiss();
			      }
			    });
	}
	
	
	/**
	 * Shows a saved mapping profile in a slot, with the highlight colour when its ID equals the
	 * stored "currentProfile" preference (-1 when unset) and grey otherwise. A click stores the
	 * profile and game ids, passes the profile to the controller handler, opens the controller
	 * screen in view mode and dismisses the dialog.
	 */
	protected void setProfileToProfile(final LinearLayout profile, final ProfileStubBase currentProfile) {

		TextView tv = (TextView) profile.findViewById(R.id.profile_item_label);
		tv.setText(currentProfile.getName());

		ImageView iv = (ImageView) profile.findViewById(R.id.profile_item_icon);
		iv.setImageResource(R.drawable.profile_custom);
		
		int currentSetProfileId = NykoPreferences.getInt("currentProfile", -1);
		if(currentProfile.getID() == currentSetProfileId) {
			RelativeLayout frameLayout = (RelativeLayout)profile.findViewById(R.id.profile_item_bg);
			frameLayout.setBackgroundColor(0xffd11242);
		}
		else {
			RelativeLayout frameLayout = (RelativeLayout)profile.findViewById(R.id.profile_item_bg);
			frameLayout.setBackgroundColor(0xff404040);
		}

		profile.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)	{
	            	ProfileManager.saveCurrentlySelectedProfileId(currentProfile.getID());
	            	ProfileManager.saveCurrentlySelectedGameId(ProfileManager.get().getCurrentlySelectedGame().getID());
	            	
	            	ControllerActivityHandler.setProfileStub(currentProfile);
	            	ActivityHandler.startControllerActivityInViewMode(currentProfile);
	            	ProfileDialog.this.dismiss();
	            }
	        });
	}

		/**
		 * Turns a slot into an "Add" entry with its edit label hidden (its space kept) and a grey
		 * background. A click opens the controller screen in new-profile mode and closes the
		 * dialog.
		 */
		protected void setProfileToAdd(final LinearLayout profile) {

			TextView tv = (TextView) profile.findViewById(R.id.profile_item_label);
			tv.setText("Add");

			TextView tv1 = (TextView) profile.findViewById(R.id.profile_item_edit);
			tv1.setVisibility(View.INVISIBLE);

			RelativeLayout frameLayout = (RelativeLayout)profile.findViewById(R.id.profile_item_bg);
			frameLayout.setBackgroundColor(0xff404040);

			
			profile.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	ActivityHandler.startControllerActivityInNewProfileMode();
	            	ProfileDialog.this.dismiss();
	            }
	        });
		}
	
	

}
