/*
 * Handles the profile editor's buttons (undo, save, cancel, delete, help) and runs the save,
 * delete, cancel and reprogram flows, most of them behind confirmation dialogs. Saving writes the
 * current profile from ProfileManager to the preferences database, returns the screen to view mode
 * and offers to reprogram. Reprogramming runs on a background thread that checks the firmware
 * version, builds the component map from the current profile and reports the result on the UI
 * thread. The reprogramStarted flag is shared between the caller and that thread, and the thread's
 * finally block clears it.
 */
package com.xtremelabs.nyko.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xtremelabs.nyko.ControllerActivity;
import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.FirmwareUpdaterUtility;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoInputMethodHelper;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.common.ReprogramUtility;
import com.xtremelabs.nyko.exceptions.InvalidKeyException;
import com.xtremelabs.nyko.exceptions.TouchMappingNotCompatibleException;
import com.xtremelabs.nyko.exceptions.TouchNotSupportedException;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ControllerActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.reprogram.ReprogramHelper;
import com.xtremelabs.nyko.sdk.common.ComponentButtonId;
import com.xtremelabs.nyko.sdk.reprogram.ControllerComponent;
import com.xtremelabs.nyko.views.DialogHandler;

import java.util.HashMap;

public class ControllerActivityButtonListener implements View.OnClickListener
{
	/**
	 * True while a reprogram is being set up or running; handleReprogram ignores new requests
	 * until it is cleared.
	 */
	boolean reprogramStarted = false;
	/**
	 * Time in milliseconds of the last accepted reprogram press. For example, a press at 5000 is
	 * accepted and one at 5800 is dropped because the gap is under 1000.
	 */
	long reprogramPressed = 0;

	@Override
	public void onClick(View v)
	{
		// Dispatches on the clicked view's id; ids not listed here are ignored.
		switch(v.getId() )
		{
		case R.id.undo:
			handleUndoProfile();
			break;
		case R.id.save:
			// If the current profile is missing or has ID -777, save goes straight to
			// handleSaveProfile; any other ID first asks whether to overwrite the stored profile.
			NykoProfile profile = ProfileManager.get().getCurrentProfile();
			if(  ProfileManager.get().getCurrentProfile() == null || ( profile.getProfileID() == -777 ) )
			{
				handleSaveProfile(null);
			}
			else
			{
				displaySaveOverwriteDialog(profile.getProfileID() );
			}
			break;
		case R.id.cancel:
			handleCancelProfile();
			break;
		case R.id.delete:
			handleDeleteProfile();
			break;
		case R.id.title_help:
			// The help overlay is shown only outside edit mode; in edit mode a toast asks the user
			// to leave it first.
			if( !ActivityHandler.getControllerActivity().isInEditMode() )
			{
				ActivityHandler.getControllerActivity().showOverlay(true);
			}
			else
			{
				Toast toast = Toast.makeText(
						ActivityHandler.getActivity(),
						"Please quit edit mode to see help information.",
						Toast.LENGTH_SHORT );
				toast.show();
			}
			break;
		}
	}
	
	/**
	 * Gates the request, then reprograms a connected controller. reprogramStarted stays set until
	 * the finally block of reprogramController's thread clears it.
	 */
	public void handleReprogram()
	{
		if( !reprogramStarted )
		{
			// ignore presses within a second of the previous one
			if( System.currentTimeMillis() - reprogramPressed >= 1000 )
			{
				reprogramPressed = System.currentTimeMillis();
				reprogramStarted = true;

				try
				{
					// When not connected, the flag is reset right away because no thread will
					// start to clear it.
					if( !Common.isConnected() )
					{
						displayControllerMustBeConnectedDialog();	
						reprogramStarted = false;
					}
					else
					{
						reprogramController();
					}
				} 
				catch (Exception e)
				{
					reprogramStarted = false;
				}
			}
		}
	}

	private void displayControllerMustBeConnectedDialog() 
	{
		// Only informs the user; the OK button does nothing else.
		KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
		builder.setMessage(R.string.controller_must_be_connected)
		.setCancelable(false)
		.setTitle(R.string.controller_must_be_connected_title)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
			
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Confirms overwriting before saving. The message depends on profileId: -777 uses the
	 * new-profile text and any other ID uses the save-to-existing text. Cancel returns without
	 * saving.
	 */
	private void displaySaveOverwriteDialog( final int profileId )
	{
		KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
		int string_id = R.string.dialog_saveToExisting;
		if( profileId == -777 )
		{
			string_id = R.string.dialog_saveNewProfile;
		}
		builder.setMessage(string_id)
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				handleSaveProfile(null);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				return;
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Throws if there is no current profile, because it reads that profile's ID.
	 */
	private static void handleUndoProfile() 
	{
		// Makes the stored copy of the current profile current again, discarding unsaved changes.
		ProfileManager.get().setCurrentProfile( NykoPreferences.getDatabase().getProfile( 
						ProfileManager.get().getCurrentProfile().getProfileID() ) );
		ActivityHandler.getControllerActivity().loadProfileToQuadrants( ProfileManager.get().getCurrentProfile() );
	}
	
	public void handleDeleteProfile() 
	{
		// A profile with ID -2 cannot be deleted; only a toast is shown.
		if( ProfileManager.get().getCurrentProfile().getProfileID() != -2 )
		{
			KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
			builder.setMessage(R.string.dialog_deleteProfile)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
					// On confirmation the profile is deleted, -404 is stored as the selected
					// profile ID, and the controller screen is closed.
					NykoPreferences.getDatabase().deleteProfile(ProfileManager.get().getCurrentProfile().getProfileID());
					ProfileManager.saveCurrentlySelectedProfileId(-404);
					ActivityHandler.getControllerActivity().finish();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
				}
			} );
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			Common.toast("Cannot delete default profile");
		}
	}
	
	/**
	 * Edit mode is entered only for profiles whose ID is not -2; for -2 the call does nothing.
	 */
	public void handleEditProfile()
	{
		if( ProfileManager.get().getCurrentProfile().getProfileID() != -2 )
		{
			ActivityHandler.getControllerActivity().beginEditMode();
			ControllerActivityHandler.useEditLook();
		}
	}

	/**
	 * Static so it can be called without a listener instance. Any exception thrown while building
	 * or showing the dialog is printed and swallowed.
	 */
	public static void handleCancelProfile() 
	{
		try
		{
			KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
			builder.setMessage(R.string.cancel_profile_selection)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
					// New and duplicate modes only clear the mode and return to selection,
					// without reloading a stored profile.
					if( ControllerActivityHandler.isControllerInNewMode() )
					{
						ControllerActivityHandler.setControllerActivityMode(ControllerActivity.ACTIVITY_MODE_NO_INSTANTIATION);
						ActivityHandler.getControllerActivity().goIntoProfileSelectionMode();
					} 
					else if (ControllerActivityHandler.isControllerInDuplicateMode() )
					{
						ControllerActivityHandler.setControllerActivityMode(ControllerActivity.ACTIVITY_MODE_NO_INSTANTIATION);
						ActivityHandler.getControllerActivity().goIntoProfileSelectionMode();
					}
					else
					{
						// The bottom panel is shown only when the current profile's ID is not -2.
						ControllerActivityHandler.bottomPanelVisible( ProfileManager.get().getCurrentProfile().getProfileID() != -2 ? true : false );
						ActivityHandler.getControllerActivity().endEditMode();
						// As Undo: the stored profile becomes current again so unsaved changes are
						// dropped before returning to selection; the handler is back in view mode.
						handleUndoProfile();
						ControllerActivityHandler.setControllerInViewMode();
						ControllerActivityHandler.useViewModeLook();
						NykoInputMethodHelper.dismissKeyboard();
						ActivityHandler.getControllerActivity().goIntoProfileSelectionMode();
					}
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					return;
				}
			} );
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Prompts for a new name in a single text field and shows the soft keyboard with the dialog.
	 */
	private void showChangeNameDialog( )
	{
		KeyRemapperDialogBuilder alert = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
		alert.setTitle(R.string.dialog_enterNewName);
		final EditText input = new EditText(ActivityHandler.getActivity());
		LinearLayout layout = new LinearLayout(ActivityHandler.getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(10, 0, 10, 0);
		layout.addView(input);
		alert.setView(layout).setCancelable(false);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Editable value = input.getText();
				// Setting the ID to -777 makes handleSaveProfile store the profile with the false
				// flag instead of the overwrite flag. An empty name sends the user back to the
				// enter-name prompt.
				ProfileManager.get().getCurrentProfile().setProfileID(-777L);
				handleSaveProfile(value.toString());
			}});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				return;
			}
		});
		
		AlertDialog dialog = alert.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}
	
	/**
	 * Shows the started dialog, then returns right away; all further work happens on the thread.
	 */
	public void reprogramController()
	{
		DialogHandler.displayReprogramStartedDialog();
		final Thread reprogramThread = new Thread()
		{
		public void run()
		{
			super.run();
			
			try 
			{
				final NykoProfile currentProfile = ProfileManager.get().getCurrentProfile();

				String firmwareVersion = "";
				try 
				{
					// If this call throws, firmwareVersion keeps its empty start value, so the
					// catch block shows the version-not-found dialog and stops.
					firmwareVersion = FirmwareUpdaterUtility.getFirmwareVersion();
				} catch( Exception e )
				{
					if( !(firmwareVersion.equals( "101" )) )
					{
						if( firmwareVersion.isEmpty() )
						{
							DialogHandler.displayVersionNotFound();
						} else
						{
							DialogHandler.displayVersionNotSupported( "v" + firmwareVersion );
						}
						DialogHandler.dismissReprogramStartedDialog();
						return;
					}
				}

				// Only firmware "101" is accepted. An empty version shows not-found; any other
				// value is shown with a "v" prefix, for example "v102".
				if( !(firmwareVersion.equals( "101" )) )
				{
					DialogHandler.dismissReprogramStartedDialog();
					if( firmwareVersion.isEmpty() )
					{
						DialogHandler.displayVersionNotFound();
					} else
					{
						DialogHandler.displayVersionNotSupported( "v" + firmwareVersion );
					}
					DialogHandler.dismissReprogramStartedDialog();
					return;
				}

				// Builds the component map from the profile read at the start of the thread; the
				// profile-specific exceptions below are handled in their own catch blocks.
				HashMap<ComponentButtonId, ControllerComponent> components = ReprogramHelper.getControllerComponents( currentProfile );
				final boolean success = ReprogramUtility.reprogramController( components );
				// The result is reported on the UI thread. On success the profile's ID is also
				// stored under the "currentProfile" preference.
				ActivityHandler.getActivity().runOnUiThread( new Runnable() 
				{
					@Override
					public void run() 
					{
						DialogHandler.dismissReprogramStartedDialog();
						if( success ) 
						{
							DialogHandler.showReprogramSuccessDialog();
							int id = currentProfile.getProfileID();
							NykoPreferences.saveInt("currentProfile", id);
						} else
						{
							DialogHandler.showReprogramFailureDialog();
						}
					}
				} );
			} 
			catch (InvalidKeyException keyE) 
			{
				DialogHandler.displayReprogramFailedDueToInvalidKey( keyE.getKeyName() );
			}
			catch( TouchMappingNotCompatibleException e )
			{
				DialogHandler.displayTouchMappingNotCompatibleDialog();
			}
			catch (TouchNotSupportedException e)
			{
				DialogHandler.showTouchNotSupportedDialog();
			}
			catch (Exception e) 
			{
				// A cancelled sensitivity choice ends quietly; any other error is a failed
				// reprogram.
				if( !"Cancelled".equals( e.getMessage() ) )
				{
					DialogHandler.showReprogramFailureDialog();
				}
			} 
			finally
			{
				// Runs on every path, including the early returns for a bad version, so
				// handleReprogram accepts presses again.
				reprogramStarted = false;
				DialogHandler.dismissReprogramStartedDialog();
			}
		}
		};

		reprogramThread.start();
	}
	
	/**
	 * A null newName means the name is read from the activity's name field.
	 */
	public void handleSaveProfile(String newName)
	{
		//gather and save input
		NykoProfile currProfile;
		if( newName == null )
		{
			newName = ActivityHandler.getControllerActivity().getNewProfileName();
		}
			
		// The name is accepted only if it is non-empty and does not contain the helper hint text,
		// so a field still showing its hint counts as unnamed.
		if( newName.length() != 0 && !newName.contains(Common.getString(R.string.editTextHelper)) )
		{
			currProfile = ProfileManager.get().getCurrentProfile();
			// A negative game ID is replaced with 1 before saving.
			if( currProfile.getGameID() < 0 )
			{
				currProfile.setGameID(1);
			}
			currProfile.setName(newName);

			// ID -777 is saved with the false flag; any other ID is saved with true, the overwrite
			// path.
			if( currProfile.getProfileID() == -777 )
			{
				NykoPreferences.getDatabase().saveMappingProfile(currProfile, false);
			} else
			{
				NykoPreferences.getDatabase().saveMappingProfile(currProfile, true);
			}
			// After saving, the profile becomes current and selected, and the screen leaves edit
			// mode before the reprogram prompt appears.
			ProfileManager.get().setCurrentProfile(currProfile);
			ProfileManager.saveCurrentlySelectedProfileId(currProfile.getProfileID());
			ControllerActivityHandler.setControllerInViewMode();
			ControllerActivityHandler.useViewModeLook();
			ActivityHandler.getControllerActivity().endEditMode();
			NykoInputMethodHelper.dismissKeyboard();
			KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
			builder.setMessage("The controller must be reprogrammed before the profile will take effect.  Would you like to reprogram?")
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
					// Starts the reprogram thread directly; its finally block still clears
					// reprogramStarted.
					reprogramController();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			NLog.d( "save being pressed" );
		}
		else
		{
			// A rejected name leads to showChangeNameDialog, which calls this method again with
			// the typed name.
			KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
			builder.setMessage(R.string.dialog_enterNewName)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
					showChangeNameDialog();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
