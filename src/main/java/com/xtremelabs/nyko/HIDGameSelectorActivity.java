/*
 * Shows a chooser of games and button-mapping profiles for a Bluetooth game controller, and drives
 * controller detection and a firmware update from the same screen. onCreate loads a downloaded
 * game list from app storage, wires the tab buttons, options spinner and sync button, and
 * registers a receiver for ACL connect and disconnect broadcasts. onResume rebuilds the current
 * tab and starts a background probe that sets the static deviceBonded and deviceConnected flags;
 * the receiver, the sync button and the firmware menu all read those flags. The firmware update is
 * a chain of callbacks: the manifest task ends in firmwareJSONCallback, which starts the download,
 * which ends in firmwareDownloadCallback, which starts the flash, which ends in
 * handleUpdateStatus, and each step dismisses and replaces the shared progressDialog.
 */
package com.xtremelabs.nyko;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.xtremelabs.nyko.adapters.HIDGamesListAdapter;
import com.xtremelabs.nyko.adapters.HIDInstalledGamesAdapter;
import com.xtremelabs.nyko.adapters.OptionSpinnerAdapter;
import com.xtremelabs.nyko.adapters.ProfilesListAdapter;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.FirmwareUpdaterUtility;
import com.xtremelabs.nyko.common.NykoInputMethodHelper;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;
import com.xtremelabs.nyko.profile.GameProfileStub;
import com.xtremelabs.nyko.profile.ProfileStubBase;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.tasks.DownloadCallback;
import com.xtremelabs.nyko.tasks.DownloadFirmwareJSONTask;
import com.xtremelabs.nyko.tasks.DownloadFirmwareTask;
import com.xtremelabs.nyko.tasks.UpdateFirmwareTask;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DownloadCallback so the firmware tasks can report back through the callback methods
 * near the end. The popup helpers build their dialogs inside runOnUiThread, so the tasks may call
 * them from a worker thread.
 */
public class HIDGameSelectorActivity extends KeyRemapperActivity implements DownloadCallback {
	
	/**
	 * L2CAP channel numbers for the HID control and interrupt links; initInsecureControlSocket
	 * opens the control channel.
	 */
	public static final int HIDP_CONTROL_CHANNEL = 0x11; // 17
	public static final int HIDP_INTERRUPT_CHANNEL = 0x13; // 19
	/**
	 * Seven-argument BluetoothSocket constructor, looked up once when the class loads with
	 * getDeclaredConstructor and made accessible. It is null when the lookup fails, and
	 * createInsecureL2capSocket then throws NoSuchMethodException instead of building a socket.
	 */
	public static final Constructor<?> _socketConstructor = getConstructor(BluetoothSocket.class, new Class[]{
			int.class,int.class,boolean.class,boolean.class,BluetoothDevice.class,int.class,ParcelUuid.class});
	ArrayList<JSONArray> HIDGamelist; // Games currently listed; used to leave them out of the add-game dialog.
	
	Button HIDGames, addGame, profiles, addProfile;
	Spinner settings;
	/**
	 * The single game tile whose remove button is showing. It is static, shared by every instance,
	 * and changed only through the static setters below.
	 */
	static View itemWithRemoveButton = null;
	static View profileItemWithRemoveButton = null;
	AlertDialog advModePopup; 
	AlertDialog HIDSettingPopup;
	AlertDialog helpPopup;
	AlertDialog addGamePopup;
	AlertDialog connectionPopup;
	AlertDialog bluetoothSettingPopup;
	AlertDialog chooseFirmwarePopup;
	/**
	 * Game list read in onCreate from the app's hid_gamelist_download.json file. It stays null
	 * when the file is missing or cannot be parsed, and refreshInstalledGames then falls back to
	 * the bundled list.
	 */
	JSONArray HID_gamelist_downloaded = null;
	HorizontalListView m_horizontalList;
	ProgressDialog progressDialog;
	boolean updatedAfterConnect = false;
	/**
	 * 0 means the games tab and 1 the profiles tab; onResume uses it to rebuild whichever tab was
	 * last shown.
	 */
	int currentTab = 0;
	boolean previousAction;
	 /**
	  * Keeps the sync button in step with ACL link changes for mDevice: the button is disabled
	  * once the controller is both bonded and connected, and enabled again on disconnect.
	  */
	 private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Only the controller found on resume moves the sync button.
	        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        // Since equals against null is false, broadcasts for any other device, and every
	        // broadcast that arrives while mDevice is null, are ignored.
	        if (device == null || !device.equals(mDevice)) return;
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	
	        } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
        		deviceConnected = true;
        		// Both flags always hold a value here, because mDevice only becomes non-null after
        		// onResume has assigned them.
        		if(deviceBonded && deviceConnected) {
    	        	Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
    	        	sync.setEnabled(false);
    	        	sync.setFocusable(false);
        		}
        	} else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
        	} else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
        		// A disconnect enables sync whatever the bond state, so the user can run the
        		// connection check again.
        		deviceConnected = false;
    			Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
    			sync.setEnabled(true);
    			sync.setFocusable(true);
        	}
	    };
	
	};
	/**
	 * Background connection probe started by onResume; a probe left over from an earlier resume is
	 * cancelled before a new one starts.
	 */
	AsyncTask<Void, Void, Void> controllerCheck;
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * Socket opened by initInsecureControlSocket on platform versions before API 17; the probe
	 * closes it right after the connect attempt.
	 */
	BluetoothSocket controlSocket;
	/**
	 * Static and volatile because the probe thread writes these flags while the UI thread and the
	 * receiver read them. They hold no value until the first onResume assigns them, and every
	 * reader unboxes them.
	 */
	static volatile Boolean deviceBonded=null;
	static volatile Boolean deviceConnected=null;
	BluetoothDevice mDevice;
	/**
	 * Set to "android" or "pc" by the firmware choice dialog; firmwareJSONCallback uses it as the
	 * top-level key into the manifest.
	 */
	String firmwareType="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previousAction = false;
		NykoApplication.initialize(this);
		ActivityHandler.setHIDGameSelectorActivity(this);
		setContentView(R.layout.activity_hidgame_selector);
	    try{
	    	// Reads the whole downloaded list through a read-only memory map and decodes it with
	    	// the platform default charset. Any failure, including a missing file, is only logged
	    	// and leaves HID_gamelist_downloaded null.
	    	FileInputStream fis = this.openFileInput("hid_gamelist_download.json");
	    	FileChannel fc = fis.getChannel();
	    	MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	    	String s = Charset.defaultCharset().decode(bb).toString();
	    	fis.close();
	    	HID_gamelist_downloaded = new JSONArray(s);
	    	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
		m_horizontalList = (HorizontalListView) findViewById(R.id.gamesList);
		// Any touch on the list hides whichever remove buttons are showing. Returning false lets
		// the list still handle the same touch as a scroll or a tap.
		m_horizontalList.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HIDGameSelectorActivity.hideItemRemoveButton();
				HIDGameSelectorActivity.hideProfileItemRemoveButton();
				return false;
			}

		});
		
		// Configure + Button Listener
		addGame = (Button)findViewById(R.id.hid_game_addgame);
		addGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddGame();
			}
		});
		
		addProfile = (Button)findViewById(R.id.hid_game_addprofile);
		addProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Game profile id 1 must exist before the controller screen opens in new-profile
				// mode. When it is missing, a placeholder is stored and selected first.
				GameProfileStub gp = NykoPreferences.getDatabase().getGameProfile(1);
				if (gp == null) {
					gp = new GameProfileStub("placeholder", "placeholder", 1);
					NykoPreferences.getDatabase().saveGameProfile(gp);
					ProfileManager.saveCurrentlySelectedGameId(1);
				} 
				ActivityHandler.startControllerActivityInNewProfileMode();
			}
		});
		
		// Options menu spinner
		settings = (Spinner)findViewById(R.id.hid_helpspinner);
		OptionSpinnerAdapter osa = new OptionSpinnerAdapter(HIDGameSelectorActivity.this);
		settings.setAdapter(osa);
		settings.setSelection(100);
		    settings.setFocusable(false);
		settings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, View view,
					int pos, long id) {
				// Only positions that map to a SettingItemsController entry trigger an action; any
				// other selection is ignored.
				if(pos <= OptionSpinnerAdapter.SettingItemsController.values().length - 1) {
					OptionSpinnerAdapter.SettingItemsController type = OptionSpinnerAdapter.SettingItemsController.getItemFromIndex(pos);
					switch (type) {
					case HELP:
						KeyRemapperDialogBuilder b = new KeyRemapperDialogBuilder(parent.getContext());
						b.setTitle("This will open a new window in your browser.");
						b.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the support page in the browser, then closes the prompt
								// through the helpPopup field that create() below assigns.
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/customer-support/product-support.html?platform=Android&name=PlayPad%20Pro"));
								startActivity(browserIntent);
								helpPopup.dismiss();
							}
						});
						b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           		public void onClick(DialogInterface dialog, int id) {
			           			helpPopup.dismiss();
			           		}
			           	});		
			        	b.setCancelable(true);
			        	helpPopup = b.create();
						helpPopup.show();
						break;
					case ADVSETTINGS:
						ActivityHandler.startAdvancedSettingsActivity();
						break;
					case QUIT:
						try {
							// Quit first unlocks the screen through the service; a failure there
							// is logged and does not stop the exit. The app closes only when the
							// IME helper returns true.
							ServiceHandler.get().unlockScreen();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(NykoInputMethodHelper.handleImeOnAppExit() == true ){
							Common.closeApp();
						}
						break;
					case UPDATEFIRMWARE:
						// Unboxes the static flags, so the firmware chooser only opens when the
						// last probe or broadcast found the controller both bonded and connected.
						if(deviceBonded && deviceConnected) {
							KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
							builder
							.setTitle(R.string.dialog_choose_fw_title)
							.setMessage(R.string.dialog_choose_fw_body)
							.setCancelable(true);
							builder.setPositiveButton("Android", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									firmwareType = "android";
									// Both buttons start the same manifest download and differ
									// only in firmwareType, which firmwareJSONCallback reads when
									// the task reports back.
									final DownloadFirmwareJSONTask task = new DownloadFirmwareJSONTask(HIDGameSelectorActivity.this, progressDialog);
									task.execute();
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("PC", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									firmwareType = "pc";
									final DownloadFirmwareJSONTask task = new DownloadFirmwareJSONTask(HIDGameSelectorActivity.this, progressDialog);
									task.execute();
									dialog.dismiss();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						} else {
							KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
							builder
							.setTitle("Error")
							.setMessage("No controller detected")
							.setCancelable(true);

							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						}
						break;
					default:
						break;
					}
					settings.setSelection(20);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
		sync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBlueToothConnection(); 
			}
		});
		HIDGames = (Button)findViewById(R.id.hid_game_hidgames);
		profiles  =  (Button)findViewById(R.id.hid_game_profiles);
		// The two tab buttons toggle each other: the active tab's button is disabled, the + button
		// for the other tab is hidden, and currentTab records the choice for onResume.
		HIDGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				profiles.setEnabled(true);
				addGame.setVisibility(View.VISIBLE);
				addProfile.setVisibility(View.INVISIBLE);
				currentTab = 0;
				refreshInstalledGames();
			}
		});
		profiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				HIDGames.setEnabled(true);
				addGame.setVisibility(View.INVISIBLE);
				addProfile.setVisibility(View.VISIBLE);
				currentTab = 1;
				showProfiles();
			}
		});
		// The games tab starts out active, matching currentTab's initial value of 0.
		HIDGames.setEnabled(false);
				    
	    Nyko.bindToNykoService(this);
	    Common.handleResolution();
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Every density takes the default branch, so the receiver is always registered here, to be
	    // unregistered in onDestroy. Registering one receiver with three filters makes it receive
	    // all three actions.
	    switch (metrics.densityDpi) {
		    default:
			    IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		    	IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		    	IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		    	registerReceiver(mReceiver, filter1);
		    	registerReceiver(mReceiver, filter2);
		    	registerReceiver(mReceiver, filter3);
		    	
			    settings.setSelection(100);
			    settings.setFocusable(false);
		    	break;	    		    	
	    }	
	    
	}
	
	/**
	 * Keeps at most one game tile's remove button visible: the previous holder is hidden before
	 * the new view is stored. The view passed in is not made visible here.
	 */
	public static void setItemWithRemoveButton(View v) {
		if(itemWithRemoveButton != null) {
			itemWithRemoveButton.setVisibility(View.INVISIBLE);
		}
		itemWithRemoveButton = v;
	}
	
	/**
	 * Hides the current holder but keeps the reference, so a later setItemWithRemoveButton hides
	 * it again without harm.
	 */
	public static void hideItemRemoveButton() {
		if(itemWithRemoveButton != null) {
			itemWithRemoveButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same single-holder rule as setItemWithRemoveButton, applied to profile tiles.
	 */
	public static void setProfileItemWithRemoveButton(View v) {
		if(profileItemWithRemoveButton != null) {
			profileItemWithRemoveButton.setVisibility(View.INVISIBLE);
		}
		profileItemWithRemoveButton = v;
	}
	
	public static void hideProfileItemRemoveButton() {
		if(profileItemWithRemoveButton != null) {
			profileItemWithRemoveButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(mReceiver);
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void recreate() {
		super.recreate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the same spinner state after a configuration change that onCreate and onResume
		// set.
		if(settings!=null) {
			settings.setSelection(100);	
			settings.setFocusable(false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Builds a picker of installed apps that are not yet shown. An app is left out when its
	 * package appears in any row of HIDGamelist or in the gamelist stored under the hidgames
	 * preferences, or when it matches a system package prefix or this app's own package. Picking
	 * an app asks for confirmation, then appends it to the gamelist in the addedgameslist
	 * preferences and refreshes the games tab.
	 */
	public void showAddGame() {

		List<ApplicationInfo> apps = Common.getInstalledApplications();
		final ArrayList<JSONObject> games = new ArrayList<JSONObject>();
		SharedPreferences addedGames = this.getSharedPreferences("hidgames", Context.MODE_WORLD_WRITEABLE) ;
		JSONArray addedGamesList = new JSONArray();
		try {
			// An empty or malformed stored value makes the JSONArray constructor throw; only a
			// stack trace is logged and the empty array from above is kept.
			String jsonStr = addedGames.getString("gamelist", "");					
			addedGamesList = new JSONArray(jsonStr);					
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<JSONArray> list = this.HIDGamelist;
		Iterator<ApplicationInfo> i = apps.iterator();
		while (i.hasNext()) {
			ApplicationInfo info = i.next();
			JSONObject game = new JSONObject();
			try {
				// name starts as the ApplicationInfo name and is replaced by the loaded label only
				// for apps that pass the filter.
				game.put("name", info.name);
				game.put("package", info.packageName);
				boolean found = false;
				// Nested search over the two-game rows; found stops both loops at the first match.
				for(int x = 0; x < list.size(); x++) {
					JSONArray current= list.get(x);
					for(int y = 0; y < current.length() ; y++ ) {
						if(info.packageName.equals(current.getJSONObject(y).getString("package"))) {
							found=true;
							break;
						}
					}				
					if(found) {
						break;
					}
				}
				if (!found) {
					for (int j = 0 ; j < addedGamesList.length(); j++) {
						if(info.packageName.equals(addedGamesList.getJSONObject(j).getString("package"))) {
							found = true;
							break;
						}
					}
				}
				// Removes system apps by prefix and this app by exact name. For example,
				// com.android.settings and android.process.media are dropped by prefix, while
				// com.xtremelabs.nyko is dropped only by the final equals.
				if (!found && !(info.packageName.startsWith("com.android") || info.packageName.startsWith("com.google") ||
						info.packageName.startsWith("com.sec.android") || info.packageName.startsWith("com.wss") ||
						info.packageName.startsWith("android") || info.packageName.equals("com.xtremelabs.nyko"))) {
					// The visible label is loaded only for the apps kept in the list.
					String name = info.loadLabel(getPackageManager()).toString();
					game.put("name", name);
					games.add(game);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final ListAdapter adapter = new HIDInstalledGamesAdapter(games, this);
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, final int which) {

				KeyRemapperDialogBuilder b = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
				b.setMessage("This is app has not been tested for PlayPad compatibility. You are free to try utilizing the HID, mouse or keyboard modes to achieve desired functionality. Examplecorp cannot guarantee compatibility with this title.\nPlease share any results with marketing@examplecorp.example");
				b.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// which is the row tapped in the picker; the adapter is final so this
						// later click can still read that row.
						JSONObject addGame = (JSONObject)adapter.getItem(which);
						SharedPreferences addedGames = HIDGameSelectorActivity.this.getSharedPreferences("addedgameslist", Context.MODE_WORLD_WRITEABLE) ;
						JSONArray addedGamesList = new JSONArray();
						try {
							// A missing or malformed stored list leaves a new empty array, so the
							// first added game starts the list.
							addedGamesList = new JSONArray(addedGames.getString("gamelist",""));
						} catch (Exception e) {
						}

						// No duplicate check happens here; the picker already left out packages
						// found in the current rows.
						addedGamesList.put(addGame);

						String toAdd = addedGamesList.toString();
						SharedPreferences.Editor editor = addedGames.edit();
						editor.putString("gamelist", toAdd);
						// commit stores the new list before refreshInstalledGames reads it back
						// below.
						editor.commit();
						dismissAddGamePopup();
						refreshInstalledGames();
						dialog.dismiss();
					}
				});
				b.setCancelable(true);
				AlertDialog add = b.create();
				add.show();

			}
		};

		KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
		builder.setAdapter(adapter, l);
		builder.setCancelable(true);
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Uses the field, which holds this dialog once create() below has run.
				addGamePopup.dismiss();
			}
		});		


		addGamePopup = builder.create();

		addGamePopup.show();
	}

	public void dismissAddGamePopup() {
		if(addGamePopup != null) {
			addGamePopup.dismiss();
		}
	}
	
	/**
	 * Groups all mapping profiles into rows of two for the horizontal list; for example, five
	 * profiles become [[p1,p2],[p3,p4],[p5]]. pairlist always starts with one empty row, so with
	 * no profiles it is [[]] and the add-profile prompt shows.
	 */
	public void showProfiles() {

		ArrayList <ProfileStubBase> allGames = NykoPreferences.getDatabase().getMappingProfiles(Constants.allGamesStub);
		ArrayList<ArrayList<ProfileStubBase>> pairlist = new ArrayList<ArrayList <ProfileStubBase>>();
		ArrayList<ProfileStubBase> pair = new ArrayList<ProfileStubBase>();
		pairlist.add(pair);
		for(int i = 0; i < allGames.size(); i++) {
			ArrayList<ProfileStubBase> p = pairlist.get(pairlist.size() - 1);
			if(p.size() < 2) {
				p.add(allGames.get(i));
			} else {
				ArrayList<ProfileStubBase> newp = new ArrayList<ProfileStubBase>();
				newp.add(allGames.get(i));
				pairlist.add(newp);
			}
		}

		// A missing adapter, or one that is not an ArrayAdapter, throws here. The exception is
		// only logged and the new adapter is set regardless.
		try {
			((ArrayAdapter)m_horizontalList.getAdapter()).notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ProfilesListAdapter profilesAdapter = new ProfilesListAdapter(HIDGameSelectorActivity.this, pairlist);
		m_horizontalList.setAdapter(profilesAdapter);

		TextView addgamePrompt = (TextView)findViewById(R.id.addGamePrompt);
		addgamePrompt.setText(R.string.addProfile);
		// Rows fill in order, so the first row is empty exactly when there are no profiles.
		if (pairlist.get(0).size() > 0) {
			addgamePrompt.setVisibility(View.GONE);
		} else {
			addgamePrompt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the games tab from the downloaded list, or from the bundled raw gameslist's HID array
	 * when none was downloaded, followed by the user-added games, packed into rows of two. The
	 * added games keep filling the last row, so three listed games and two added ones give
	 * [g1,g2],[g3,a1],[a2].
	 */
	public void refreshInstalledGames() {
		JSONArray games = HID_gamelist_downloaded;
		ArrayList<JSONArray> templist = new ArrayList<JSONArray>();
		JSONArray gamelist = new JSONArray();
		templist.add(gamelist);
		
		try { 
			InputStream is = getResources().openRawResource(R.raw.gameslist);
			// available() is taken as the full size of the raw resource and one read fills the
			// buffer; the bytes are decoded with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString = new String(buffer);
			JSONObject gameslist = new JSONObject(bufferString);
			
			// The bundled list is parsed even when a downloaded one exists, but it is used only as
			// the fallback. A parse failure skips the rest of this block and leaves templist with
			// whatever rows were already filled.
			if(games == null) {
				games = gameslist.getJSONArray("HID");
			}			
			for(int i = 0 ; i < games.length(); i++) {
				JSONArray current = templist.get(templist.size() - 1);
				if(current.length() < 2) {
					current.put(games.getJSONObject(i));
				} else {
					JSONArray newarray = new JSONArray();
					newarray.put(games.getJSONObject(i));
					templist.add(newarray);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SharedPreferences addedGames = this.getSharedPreferences("addedgameslist", Context.MODE_WORLD_WRITEABLE) ;
		try {
			String jsonStr = addedGames.getString("gamelist", "");
			// An empty string means no games were added; it is checked first so that the JSONArray
			// constructor never receives empty input.
			if (!jsonStr.isEmpty()) {

				JSONArray addedGamesList = new JSONArray(jsonStr);
				
				for(int i = 0 ; i < addedGamesList.length(); i++) {
					JSONArray current = templist.get(templist.size() - 1);
					if(current.length() < 2) {
						current.put(addedGamesList.getJSONObject(i));
					} else {
						JSONArray newarray = new JSONArray();
						newarray.put(addedGamesList.getJSONObject(i));
						templist.add(newarray);
					}
				}
			}
			
				
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
		((ArrayAdapter)m_horizontalList.getAdapter()).notifyDataSetInvalidated();
		} catch(Exception e) {
			e.printStackTrace();
		}
	    HIDGamesListAdapter hidGamesAdapter = new HIDGamesListAdapter(this, templist);
	    m_horizontalList.setAdapter(hidGamesAdapter);
	    
	    
		TextView addgamePrompt = (TextView)findViewById(R.id.addGamePrompt);
	    addgamePrompt.setText(R.string.addGame);
	    // Same first-row test as in showProfiles: the prompt shows only when no games at all were
	    // placed.
	    if (templist.get(0).length() > 0)
	    	addgamePrompt.setVisibility(View.GONE);
	    else
	    	addgamePrompt.setVisibility(View.VISIBLE);
	    // Stored last, after the adapter is set, so that showAddGame checks against the rows now
	    // on screen.
	    this.HIDGamelist = templist;
	}
	
    /**
     * Opens an L2CAP connection to the controller's HID control channel and keeps the socket in
     * controlSocket. Returns false on any failure. Failures whose message mentions Permission are
     * not logged; all others print a stack trace.
     */
    private boolean initInsecureControlSocket( BluetoothDevice btd) {
        boolean r = true;
        try {
                this.controlSocket = createInsecureL2capSocket(HIDP_CONTROL_CHANNEL, btd);
    	        this.controlSocket.connect();
        } catch (Exception e1) {
                if( e1.getMessage()==null || !e1.getMessage().contains("Permission"))
                        e1.printStackTrace();
                r = false;
        }
        return r;
    }
    
    
    /**
     * Builds an L2CAP socket through the reflected constructor, reading the type value from
     * BluetoothSocket's static TYPE_L2CAP field. It passes type, -1, false, false, the device, the
     * channel and a null uuid, in the order of the looked-up parameter types.
     */
    private BluetoothSocket createInsecureL2capSocket(int channel, BluetoothDevice btd) throws Exception {
        if( _socketConstructor == null)
                throw new NoSuchMethodException("new BluetoothSocket");
        try {
                Field type_field = BluetoothSocket.class.getDeclaredField("TYPE_L2CAP");
                type_field.setAccessible(true);
                int type = type_field.getInt(null); // static
                return (BluetoothSocket) _socketConstructor.newInstance(type, -1, false, false, btd, channel, null); 
        } catch( InvocationTargetException tex) {
                if( tex.getCause() instanceof Exception)
                        throw (Exception) tex.getCause();
                else
                        throw tex;
        }
    }
    
     /**
      * Returns the declared constructor, made accessible, or null when the class has none with
      * these parameter types or access cannot be granted. Callers test for null rather than
      * catching an exception.
      */
     public static Constructor<?> getConstructor(Class<?> cls,Class<?>[] pars) {
        Constructor<?> m;
        try {
            m = cls.getDeclaredConstructor(pars);
            if (!m.isAccessible())
            	m.setAccessible(true);
        } catch( Exception e) {
            m = null;
        }  
        return m;
    }
     
	 /**
	  * Refreshes the visible tab, then detects the controller from scratch. The flags are reset to
	  * false and paired devices are counted by name; when at most one matches, a background probe
	  * tries a connection and updates the sync button. Finally the HID mode reminder shows, unless
	  * the user turned it off earlier.
	  */
	 @Override
	 protected void onResume() {
		 super.onResume();
		 settings.setFocusable(true);
			if(settings!=null) {
				settings.setSelection(100);
			}
		 previousAction = false;
		 if(currentTab == 0) {
			 refreshInstalledGames();
		 } else if(currentTab==1) {
			 showProfiles();
		 }
		 
		 
		// Both flags are reset before any check, so until the probe reports, the rest of the class
		// treats the controller as absent.
		deviceBonded=deviceConnected=false;
		mDevice=null;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        int devicesConnected = 0;
        if (mBluetoothAdapter == null) {
        	deviceBonded = false;
        } else {
        	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        	if ((pairedDevices == null || pairedDevices.isEmpty()) ) {
        		deviceBonded = false;
        	} else {
				for(BluetoothDevice device : pairedDevices) {
					String name = device.getName();
					// Counts paired devices whose name is one of the three controller names; the
					// count only decides whether the probe runs.
					if( "NYKO PLAYPAD".equals(name) || "NYKO PLAYPAD PRO".equals(name) || "NykoJOY".equals(name)) {
						devicesConnected++;
					}
				}
			}
        }
    	// With zero or one matching device, the utility's own lookup picks the controller. With
    	// two or more, no probe runs and both flags stay false; pressing sync then shows the
    	// multiple-controller dialog.
    	if (devicesConnected <= 1 ) {
    		mDevice = FirmwareUpdaterUtility.getPlaypadBTD();
    		if(mDevice!=null) {
    			deviceBonded=true;
    			// cancel(true) asks a probe still running from an earlier resume to stop; the new
    			// probe is created regardless.
    			if (controllerCheck != null)
    				controllerCheck.cancel(true);
    			controllerCheck = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {
						// From API 17 on, the probe opens an RFCOMM socket on channel 1 through
						// the reflected createRfcommSocket method; older versions use the L2CAP
						// HID control channel instead. Either way the socket is closed right after
						// the connect attempt, because only its success is recorded.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            				try {
            					// Discovery is cancelled first because an ongoing scan slows
            					// connection attempts.
            					mBluetoothAdapter.cancelDiscovery();
            					BluetoothDevice actual = mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
                    			Method m = actual.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
            					BluetoothSocket bts = (BluetoothSocket) m.invoke(actual,1);
            					try {
            						// connect blocks until it succeeds or throws, and the finally
            						// closes the socket in both cases.
            						bts.connect();
            						deviceConnected=true;
            					} finally {
            						bts.close();
            					}
            				} catch (Exception e) {
            					deviceConnected = false;
            					e.printStackTrace();
            				}
						} else {
    				    	// A failure to close the control socket also counts as not connected.
    				    	deviceConnected = initInsecureControlSocket(mDevice);
    	    		    	try {
    		    	    		controlSocket.close();
    					  } catch (Exception e) {
    						deviceConnected = false;
    						e.printStackTrace();
    					  }
						}
    					// Called on the background thread; setSyncButtonStatus posts its view
    					// changes to the UI thread.
    					setSyncButtonStatus();
			            return null;
					}

    			};
    			controllerCheck.execute();
			}
		}
  
        // The preference defaults to true, so the reminder shows on every resume until its
        // checkbox is ticked when the reminder is closed.
        boolean showHIDPopup = NykoPreferences.getBoolean("showHIDPopup", true);
		if (showHIDPopup) {
			KeyRemapperDialogBuilder b = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
			LayoutInflater inflater = LayoutInflater.from(HIDGameSelectorActivity.this);
			View view = inflater.inflate(R.layout.hid_settings_popup, null);
			b.setTitle("Please make sure to set your controller to HID/Gamepad mode.");
			b.setView(view);
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int id) {
           			// Stores the inverse of the checkbox, so ticked means never show it again.
           			// Cancelling with back saves the same value, so the choice is kept either way.
           			NykoPreferences.saveBoolean("showHIDPopup", !((CheckBox)HIDSettingPopup.findViewById(R.id.hid_popup_checkbox)).isChecked());
           			HIDSettingPopup.dismiss();
           		}
           	});		
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                       public void onCancel(DialogInterface dialog) {
                           NykoPreferences.saveBoolean("showHIDPopup", !((CheckBox)HIDSettingPopup.findViewById(R.id.hid_popup_checkbox)).isChecked());
                           HIDSettingPopup.cancel();
                       }
            });						
        	b.setCancelable(true);
        	HIDSettingPopup = b.create();
			HIDSettingPopup.show();
		}
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 if(bluetoothSettingPopup != null) {
			 bluetoothSettingPopup.dismiss();
		 }
		 if(HIDSettingPopup != null) {
			 HIDSettingPopup.dismiss();
		 }
		 if(advModePopup!=null) {
			 advModePopup.dismiss();
		 }
	 }

	 
	 /**
	  * Handles the sync button using the flags from the last probe. Several paired controllers, or
	  * no bond, lead to a dialog that can open the system Bluetooth settings; a bond without a
	  * connection shows a paired notice; a live connection disables the sync button. Nothing
	  * happens when the device has no Bluetooth adapter.
	  */
	 public void checkBlueToothConnection() {
		 BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		 String name;
		 int count = 0;
		 // With no adapter there are no devices and count stays 0; the adapter check below then
		 // skips every dialog.
		 Set<BluetoothDevice> pairedDevices = mBluetoothAdapter != null ? mBluetoothAdapter.getBondedDevices() : null;
		 if (!(pairedDevices == null || pairedDevices.isEmpty()) ) {
			 for(BluetoothDevice device : pairedDevices) {
				// getting device name
				name = device.getName();
				// Matches the same three names as onResume, so both counts agree.
				if( name.compareTo("NYKO PLAYPAD")==0 || name.compareTo("NYKO PLAYPAD PRO")==0 || name.compareTo("NykoJOY")==0) {
					count++;
				}
			 }
		 }
		 if(mBluetoothAdapter != null) {
			 if(count > 1) {
				 Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
				 sync.setEnabled(true);
				 sync.setFocusable(true);
				 KeyRemapperDialogBuilder b = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
				 LayoutInflater inflater = LayoutInflater.from(HIDGameSelectorActivity.this);
				 View view = inflater.inflate(R.layout.bluetooth_settings_popup, null);
				 ((TextView)view.findViewById(R.id.bluetooth_popup_text)).setText("Make sure only one controller is paired to the device");
				 b.setTitle("Multiple controllers detected.");
				 b.setView(view);
				 b.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 bluetoothSettingPopup.dismiss();
							Intent intentBluetooth = new Intent();
			               // Opens the system Bluetooth settings screen by its action string,
			               // launched from the activity that ActivityHandler holds.
			               intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
			               intentBluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			               ActivityHandler.getActivity().startActivity(intentBluetooth);
					 }
				 });
				 b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 bluetoothSettingPopup.dismiss();
					 }
				 });
				 b.setCancelable(true);
				 bluetoothSettingPopup = b.create();
				 bluetoothSettingPopup.show();
			 } else {
				 
				 if(!deviceBonded) {
		        	 	Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
		        	 	sync.setEnabled(true);
		        	 	sync.setFocusable(true);
		        		KeyRemapperDialogBuilder b = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
		        		LayoutInflater inflater = LayoutInflater.from(HIDGameSelectorActivity.this);
		        		View view = inflater.inflate(R.layout.bluetooth_settings_popup, null);
		        		b.setTitle("Bluetooth connection cannot be detected.");
		        		b.setView(view);
		        		b.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				bluetoothSettingPopup.dismiss();
		        				Intent intentBluetooth = new Intent();
				                intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
				                intentBluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				                ActivityHandler.getActivity().startActivity(intentBluetooth);
		        			}
		        		});
		        		b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
			           			bluetoothSettingPopup.dismiss();
			           		}
			           	});
		        		b.setCancelable(true);
		        		bluetoothSettingPopup = b.create();
		        		bluetoothSettingPopup.show();
		        	} else if(deviceBonded && !deviceConnected) {//bonded but disconnected
                			KeyRemapperDialogBuilder b = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
		        		LayoutInflater inflater = LayoutInflater.from(HIDGameSelectorActivity.this);
		        		View view = inflater.inflate(R.layout.bluetooth_not_detected_popup, null);
		        		b.setTitle("Controller is Paired");
		        		b.setView(view);
		        		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
			           			connectionPopup.dismiss();
			           		}
			           	});
		        		b.setCancelable(true);
		        		connectionPopup = b.create();
		        		connectionPopup.show();
		        	} else if(deviceBonded && deviceConnected) {//bonded and connected
		        		Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
		        		sync.setEnabled(false);
		        		sync.setFocusable(false);
		        	}
				 
		        	
	        }
		 }
	 }
	 
	 /**
	  * Applies the flags to the sync button on the UI thread, so the probe's background thread can
	  * call it. Not bonded enables the button, bonded and connected disables it, and bonded but
	  * not connected leaves it as it is.
	  */
	 public void setSyncButtonStatus() {
	     Runnable r = new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				 	if(mBluetoothAdapter != null) {
				 		if(!deviceBonded) {
		    	    		 Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
		    	    		 sync.setEnabled(true);
		     	    		 sync.setFocusable(true);
		       			} else if(deviceBonded && !deviceConnected) {
		    	    		// Paired but not connected: button left as is
		      			} else if(deviceBonded && deviceConnected) {
		      				Button sync = (Button)findViewById(R.id.hidgame_btn_sync);
		      				sync.setEnabled(false);
		      				sync.setFocusable(false);
		      			}
				 	}
	    	    }
	    	};

	    	this.runOnUiThread(r);

	}
	 
	/**
	 * Back runs the same exit as the Quit option: it unlocks the screen, then closes the app only
	 * if the IME helper returns true. super is not called, so otherwise back does nothing.
	 */
	@Override
    public void onBackPressed() {
		try {
			ServiceHandler.get().unlockScreen();
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(NykoInputMethodHelper.handleImeOnAppExit() == true ){
        	Common.closeApp();
        }
    }
	
	/**
	 * Dismisses the running progress dialog and shows an error dialog with msg, built inside
	 * runOnUiThread so the download tasks can call it from any thread. The dialog is not
	 * cancellable and closes only with OK.
	 */
	public void displayErrorPopup(String msg) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	    // Copied to a final local so that the anonymous Runnable can capture it.
	    final String msg_d = msg;
		HIDGameSelectorActivity.this.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
	            AlertDialog.Builder builder = new AlertDialog.Builder(HIDGameSelectorActivity.this);
	            builder.setMessage(msg_d)
	            .setCancelable(false)
	            .setTitle("Error")
	    	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int id) {
	    	        	dialog.dismiss();
	    	        }
	    	    });
	            AlertDialog alert = builder.create();
	            alert.show();
			}
		});
	}
	
	/**
	 * Replaces progressDialog with a non-cancellable spinner for the manifest download. The field
	 * is reassigned inside the posted Runnable, so code that reads progressDialog right after this
	 * call may still see the old dialog.
	 */
	public void displayUpdateJSONPopup () {
		HIDGameSelectorActivity.this.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
		        progressDialog = new ProgressDialog(HIDGameSelectorActivity.this);
		        progressDialog.setTitle("Downloading Firmware Manifest...");
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setMessage("Updating firmware on the controller. Please do not power down the PlayPad");
		        progressDialog.setCancelable(false);
		        progressDialog.show();
			}
		});
	}
	
	/**
	 * Same as displayUpdateJSONPopup, with the title set for the firmware file download.
	 */
	public void displayDownloadFirmwarePopup() {
		HIDGameSelectorActivity.this.runOnUiThread(new Runnable() {
			@Override 
			public void run() {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
		        progressDialog = new ProgressDialog(HIDGameSelectorActivity.this);
		        progressDialog.setTitle("Downloading Firmware");
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setMessage("Updating firmware on the controller. Please do not power down the PlayPad");
		        progressDialog.setCancelable(false);
		        progressDialog.show();
			}
		});
	}
	
	/**
	 * Picks the firmware URL from the manifest: result[firmwareType][deviceType] must exist, and
	 * when its firmwareUrl is empty, the entry's error text is shown instead. For example, with
	 * firmwareType "pc" and device type "X", the manifest
	 * {"pc":{"X":{"firmwareUrl":"u","version":"1"}}} starts downloading u into nykofw.bin.
	 */
	public void firmwareJSONCallback(JSONObject result) {		
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		// The device type comes from the same controller lookup that the flash step later uses,
		// and it selects the entry inside the chosen firmware branch.
		String type = FirmwareUpdaterUtility.getDeviceType(this, FirmwareUpdaterUtility.getPlaypadBTD());
		try {
			if(result == null) {
				displayErrorPopup("Error downloading manifest!");
			} else if(! (result.has(firmwareType)) ) {
				displayErrorPopup("Firmware not found!");
			} else {
				JSONObject json = result.getJSONObject(firmwareType);
				if(! json.has(type)) {
					
					displayErrorPopup("Device not supported!");
				} else {
					String url = json.getJSONObject(type).getString("firmwareUrl");
					// getString throws on a missing firmwareUrl or version, which lands in the
					// catch and shows the manifest error.
					String version = json.getJSONObject(type).getString("version");
					if(url != null && url.length() == 0) {
						String error = json.getJSONObject(type).getString("error");
						displayErrorPopup(error);
					} else {
						// The download task reports back through firmwareDownloadCallback with the
						// result for nykofw.bin.
						final DownloadFirmwareTask t = new DownloadFirmwareTask(this, progressDialog, url, "nykofw.bin");
						t.execute();
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			displayErrorPopup("Manifest error!");
		}		
	}
	
	/**
	 * On success, shows a horizontal progress dialog starting at 0 and starts flashing nykofw.bin
	 * to the controller. A failed download shows the firmware-not-found error instead.
	 */
	public void firmwareDownloadCallback(boolean success, String file) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		if(!success) {
			displayErrorPopup("Firmware not found!");
		} else {
			HIDGameSelectorActivity.this.runOnUiThread(new Runnable() {
				@Override 
				public void run() {
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
			        progressDialog = new ProgressDialog(HIDGameSelectorActivity.this);
			        progressDialog.setTitle("Updating Controller");
			        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			        progressDialog.setMessage("Updating firmware on the controller. Please do not power down the PlayPad");
			        progressDialog.setCancelable(false);
			        progressDialog.setProgress(0);
			        progressDialog.show();
				}
			});
			// Writes the downloaded file to the controller returned by getPlaypadBTD; the outcome
			// comes back through handleUpdateStatus.
			UpdateFirmwareTask task = new UpdateFirmwareTask(this,FirmwareUpdaterUtility.getPlaypadBTD(), progressDialog, "nykofw.bin");
			task.execute();
		}
	}
	
	/**
	 * Shows the final result of the flash in a dialog that cannot be cancelled. On success, its
	 * only button opens the system Bluetooth settings. On failure, the OK handler does nothing, so
	 * the button only closes the dialog.
	 */
	public void handleUpdateStatus(boolean status) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		if(status == true) {
			HIDGameSelectorActivity.this.runOnUiThread(new Runnable() {
				@Override 
				public void run() {

					KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
					builder
					.setTitle(R.string.dialog_firmwareUpdateSuccessTitle)
					.setMessage(R.string.dialog_firmwareUpdateSuccessMessage)
					.setCancelable(false)


					.setPositiveButton(R.string.gotoBluetooth, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							Intent intentBluetooth = new Intent();
							intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
							intentBluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							HIDGameSelectorActivity.this.startActivity(intentBluetooth);
						}
					});


					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		} else {
			HIDGameSelectorActivity.this.runOnUiThread(new Runnable() {
				@Override 
				public void run() {


					KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(HIDGameSelectorActivity.this);
					builder.setMessage(R.string.dialog_firmwareUpdateFailed)
					.setCancelable(false)
					.setTitle(R.string.error)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}
	
}
