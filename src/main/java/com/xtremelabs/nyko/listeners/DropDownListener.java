/*
 * Handles selections in the action drop-down, which offers one item set on the profile screen and
 * another on the controller screen. The selected position is turned into an enum item of the
 * matching set and dispatched to connect or disconnect, pick an input method, lock the screen,
 * show help, upgrade firmware, go back, or quit. After each handled choice the spinner is set to
 * position 20.
 */
package com.xtremelabs.nyko.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.xtremelabs.nyko.HIDGameSelectorActivity;
import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.adapters.ActionSelectAdapter;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NykoInputMethodHelper;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.views.DialogHandler;

public class DropDownListener implements AdapterView.OnItemSelectedListener 
{
	private Spinner actionSelector;
	/**
	 * Chooses which enum set positions are mapped to, and which actions are available.
	 */
	private boolean isInProfileScreen;
	
	public DropDownListener(Spinner actionSelector, boolean isInProfileScreen)
	{
		this.actionSelector = actionSelector;
		this.isInProfileScreen = isInProfileScreen;
	}
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	{
		// With no current activity, the selection is ignored.
		if( ActivityHandler.getActivity() == null )
		{
			return;
		}
		
		// The highest valid position is the size of the chosen enum minus one. For example, with
		// five items maxIndex is 4 and position 5 returns here.
		int maxIndex = isInProfileScreen ? ActionSelectAdapter.ActionItemsProfile.values().length - 1 : ActionSelectAdapter.ActionItemsController.values().length -1;
		
		if( position > maxIndex )
		{
			return;
		}
		
		if( isInProfileScreen )
		{
			switch( ActionSelectAdapter.ActionItemsProfile.getItemFromIndex(position) )
			{
				case SYNC:
					// Sync works as a toggle: it connects when disconnected and disconnects when
					// connected.
					if( !Nyko.isConnected() )
					{
						Common.initiateConnectionWithDialog();
					}
					else
					{
						Common.disconnect();
					}
					break;
				case CHANGE_INPUT_METHOD:
					handleChangeInputMethod();
					break;
				case LOCK:
					ServiceHandler.get().toggleScreenLock();
					break;
				case HELP:
					DialogHandler.showHelpDialog();
					break;
				case QUIT_APP:
					handleQuitApp();
					break;
				default:
					break;
			}
			
			// Both branches reset the spinner to position 20 after handling a choice.
			actionSelector.setSelection(20);
		
		} else
		{
			switch( ActionSelectAdapter.ActionItemsController.getItemFromIndex(position) )
			{
				case SYNC:
					if( !Nyko.isConnected() )
					{
						Common.initiateConnectionWithDialog();
					}
					else
					{
						Common.disconnect();
					}
					break;
				case BACK_TO_GAMES:
					ActivityHandler.getControllerActivity().handleBackPressed();
					break;
				case CHANGE_INPUT_METHOD:
					handleChangeInputMethod();
					break;
				case LOCK:
					ServiceHandler.get().toggleScreenLock();
					break;
				case HELP:
					DialogHandler.showHelpDialog();
					break;
				case UPGRADE:
					handleFirmwareUpgrade();
					break;
				case QUIT_APP:
					handleQuitApp();
					break;
				default:
					break;
			}

			actionSelector.setSelection( 20 );
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) 
	{
	}
	
	/**
	 * When connected, the update confirmation gets true only for firmware "101". When
	 * disconnected, a dialog offers to sync instead.
	 */
	private void handleFirmwareUpgrade() 
	{
		if( Common.isConnected() )
		{
			if( Nyko.getFirmwareVersion().equals( "101" ) )
			{
				DialogHandler.displayConfirmToUpdateDialog( true );
			} else
			{
				DialogHandler.displayConfirmToUpdateDialog( false );
			}
		}
		else
		{
			KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder( ActivityHandler.getActivity() );
			builder.setTitle( R.string.dialog_errorDeviceDisconnected )
			.setMessage( R.string.dialog_reconnect )
			.setCancelable( false )
			.setPositiveButton( R.string.sync, new DialogInterface.OnClickListener() 
			{
				public void onClick( DialogInterface dialog, int id ) 
				{
					Common.connect();
				}
			})
			.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() 
			{
				public void onClick( DialogInterface dialog, int id ) 
				{
				}
			} );
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The keyboard is dismissed first, then the input method picker is shown on the UI thread.
	 */
	private void handleChangeInputMethod()
	{
		NykoInputMethodHelper.dismissKeyboard();
		ActivityHandler.getActivity().runOnUiThread( new Runnable() 
		{
			@Override
			public void run()
			{
				NykoInputMethodHelper.showInputMethodPicker();
			}
		});
	}
	
	/**
	 * Starts the game selector activity on the UI thread; this activity is not finished here.
	 */
	private void handleQuitApp()
	{
		ActivityHandler.getActivity().runOnUiThread( new Runnable() 
		{
			@Override
			public void run()
			{
				Intent i = new Intent( ActivityHandler.getActivity(), HIDGameSelectorActivity.class );
				ActivityHandler.getActivity().startActivity( i );
			}
		});
	}
}
