/*
 * Runs the screen where a controller profile's button mappings are viewed and edited. onCreate
 * sends the user to the game/profile selector when there is no current profile and the mode is not
 * NEW. Otherwise it binds the service, builds the views and applies the mode from
 * ControllerActivityHandler in checkActivityMode. State is shared through static holders:
 * ProfileManager keeps the current profile, ControllerActivityHandler keeps the mode, and
 * ActivityHandler keeps a reference to this activity so listeners can call back into it. onResume
 * reloads the current profile into the quadrants and picks the quadrant layout from the connected
 * controller type, while beginEditMode and endEditMode swap the read-only name label for the
 * editable field.
 */
package com.xtremelabs.nyko;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.xtremelabs.nyko.adapters.NykoSpinnerAdapter;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoInputMethodHelper;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.layouts.ControllerLayout;
import com.xtremelabs.nyko.listeners.ControllerActivityButtonListener;
import com.xtremelabs.nyko.listeners.ProfileNameTextListener;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ControllerActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.profile.MappingManager;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.profile.ProfileMappings;
import com.xtremelabs.nyko.profile.ProfileStub;
import com.xtremelabs.nyko.profile.ProfileStubBase;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.sdk.common.Mappings;
import com.xtremelabs.nyko.views.DialogHandler;
import com.xtremelabs.nyko.views.Quadrant;

/**
 * The controller mapping Activity.
 * 
 * This is the activity responsible for the action mapping view on the app.
 * 
 * @see KeyRemapperActivity
 */
public class ControllerActivity extends KeyRemapperActivity implements View.OnClickListener {

	/**
	 * Mode values returned by ControllerActivityHandler.getControllerMode() and switched on in
	 * checkActivityMode; EDIT and BACK_STACK take no action there, while NO_INSTANTIATION (0)
	 * leads straight back to profile selection.
	 */
	public static final int ACTIVITY_MODE_NEW_PROFILE = 1;
	public static final int ACTIVITY_MODE_EDIT_PROFILE = 2;
	public static final int ACTIVITY_MODE_VIEW_PROFILE = 3;
	public static final int ACTIVITY_MODE_DUPLICATE_PROFILE = 4;
	public static final int ACTIVITY_MODE_BACK_STACK = 5;
	public static final int ACTIVITY_MODE_NO_INSTANTIATION = 0;

	public static final String ACTIVITY_MODE = "controller_mode";

	private EditText newProfileName;
	/**
	 * True between beginEditMode and endEditMode; decides whether back cancels the edit or leaves
	 * the screen, and is the flag resetAllQuadrantBackgrounds reapplies.
	 */
	private boolean inEditMode = false;
	private ProfileNameTextListener editTextListener = new ProfileNameTextListener();
	private ControllerActivityButtonListener buttonListener = new ControllerActivityButtonListener();
	private ControllerLayout controllerLayout;
	private ViewGroup rootView;

	private Button undoButton;
	private Button saveButton;
	private Button deleteButton;
	private Button cancelButton;

	private TextView currentProfileName;
	/**
	 * Set in onPause and cleared in onResume only when the last profile ID is not -404, so after
	 * such a resume it keeps the value onPause left.
	 */
	private boolean paused;

	/**
	 * Positions 0, 1 and 2 map to the three quadrant layouts; the selector is disabled once a
	 * known controller type is connected.
	 */
	Spinner controllerSelector;
	NykoSpinnerAdapter controllerDropdownAdapter;

    public boolean isPaused() {
        return paused;
    }

	/**
	 * Called on initialization. Responsible for setting up the view and
	 * differentiating between modes of the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NykoApplication.initialize(this);
		super.onCreate(savedInstanceState);

		// Registered before any view is built, because the spinner callback in handleUI reaches
		// this activity through ActivityHandler.getControllerActivity().
		ActivityHandler.setControllerActivity(this);
		setContentView(R.layout.activity_controller);
		
		NLog.d("ControllerActivity onCreate: " + ControllerActivityHandler.getControllerMode());

		NLog.d("Current MODE: " + ControllerActivityHandler.getControllerMode());

		NykoProfile currentProfile = ProfileManager.get().getCurrentProfile();
		int mode = ControllerActivityHandler.getControllerMode();
		// Without a current profile only NEW mode may continue; any other mode finishes here
		// before handleUI runs, and onResume, which uses the view fields, is not reached after
		// finish() in onCreate.
		if (currentProfile == null && mode != ACTIVITY_MODE_NEW_PROFILE) {
			goIntoProfileSelectionMode();
		} else {
			Nyko.bindToNykoService(this);
			Common.handleResolution();
			// Assigns all view fields before the mode is applied and before onResume loads the
			// profile into the quadrants.
			handleUI();
			ControllerActivityHandler.useViewModeLook();
			checkActivityMode();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Common.handleResolution();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Method used to differentiate between multiple modes the app could be in.
	 */
	private void checkActivityMode() {
		NykoProfile currentProfile = ProfileManager.get().getCurrentProfile();

		ProfileStub profileStub;

		// Example: VIEW with system mode set builds a fixed profile from
		// ProfileMappings.SYSTEM_PROFILE and never touches the database; VIEW otherwise loads by
		// the last profile ID.
		switch (ControllerActivityHandler.getControllerMode()) {
		case ACTIVITY_MODE_NO_INSTANTIATION:
			// If the activity has been instantiated without any profile, then
			// go ahead and direct the user into game/profile selection mode.
			goIntoProfileSelectionMode();
			break;
		case ACTIVITY_MODE_EDIT_PROFILE:
			break;
		case ACTIVITY_MODE_NEW_PROFILE:
			ControllerActivityHandler.startInNewMode();
			break;
		case ACTIVITY_MODE_VIEW_PROFILE:
			// If the activity is supposed to be viewing a profile,
			// check to make sure there is in fact a profile to view
			// and then start in view mode. Otherwise send the
			// user back to the game/profile selection mode state.
			if (ProfileManager.isProfileInSystemMode()) {
				// SYSTEM MODE
				ProfileManager.get().setCurrentProfile(
						new NykoProfile(Constants.ID_SYSTEM_MODE, "System Mode", ProfileMappings.SYSTEM_PROFILE));
				ControllerActivityHandler.startInViewMode();
				ControllerActivityHandler.bottomPanelVisible(true);

			} else {
				// The stub is looked up by the last profile ID and then expanded to a full
				// profile; if getProfile returns null the user goes back to selection.
				profileStub = NykoPreferences.getDatabase().getProfileStub(ProfileManager.getLastProfileID());
				currentProfile = NykoPreferences.getDatabase().getProfile(profileStub);

				if (currentProfile != null) {
					ProfileManager.get().setCurrentProfile(currentProfile);
					ControllerActivityHandler.startInViewMode();
				} else {
					goIntoProfileSelectionMode();
				}
			}
			break;

		case ACTIVITY_MODE_BACK_STACK:
			break;
		case ACTIVITY_MODE_DUPLICATE_PROFILE:

			// Load the last profile as an unsaved copy with a numbered name
			// and start in edit mode. If no profile comes back, the user is
			// sent back to selection, as in view mode.
			profileStub = NykoPreferences.getDatabase().getProfileStub(ProfileManager.getLastProfileID());
			currentProfile = NykoPreferences.getDatabase().getProfile(profileStub);
			if (currentProfile != null) {
				// beginEditMode tests for -777 together with NEW mode, so a duplicate, which is
				// not in NEW mode, shows its copied name rather than the helper text.
				currentProfile.setProfileID(-777L);
				// Example: a profile named "Racing" with a next count of 2 becomes "Racing - 2".
				currentProfile.setName(currentProfile.getName() + " - " + Common.getNextCount());
				ProfileManager.get().setCurrentProfile(currentProfile);
				ControllerActivityHandler.startInEditMode();
			} else {
				goIntoProfileSelectionMode();
			}
			break;
		}

	}

	/**
	 * Records the has-run flag only when not finishing and not paused. Because onResume calls this
	 * before clearing paused, the flag is saved on the first resume after onCreate but not on
	 * later resumes that follow an onPause.
	 */
	public void showOverlay(boolean wasDisconnected) {

		if (!isFinishing() && !paused) {
			NykoPreferences.setControllerActivityHasRun();
		}
	}

	/**
	 * Queries the game profile only when a current profile exists with a game ID other than -1; a
	 * selected game alone passes the outer check but leads to no query.
	 */
	public void updateTopBarGameInfo() {
		NykoProfile prof = ProfileManager.get().getCurrentProfile();
		ProfileStubBase currSelGame = ProfileManager.get().getCurrentlySelectedGame();
		if (prof != null || currSelGame != null) {
			if (prof != null && prof.getGameID() != -1) {
				NykoPreferences.getDatabase().getGameProfile(prof.getGameID());
			}
		}
	}

	/**
	 * Lifecycle method called before the activity is paused. Here we just
	 * dismiss any active dialogs
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Set right after super.onPause so that showOverlay, called early in the next onResume,
		// still sees the paused state.
		paused = true;
		// Cancels any pending connection attempt and dismisses each dialog so none remains shown
		// over the paused screen.
		Common.cancelExistingConnect();
		DialogHandler.dismissFAQDialog();
		DialogHandler.dismissControllerNotFoundDialog();
		DialogHandler.dismissScanningDialog();
		DialogHandler.dismissExistingBondDialog();
		DialogHandler.dismissErrorMessage();
	}

	/**
	 * Lifecycle method called when the Activity resumes. Here we mark the
	 * activity as having run, update the controller UI and reload the current
	 * profile into the quadrants.
	 */
	@Override
	protected void onResume() {
	    // The input-method prompt runs before super.onResume and only while a controller is
	    // connected.
	    if (Common.isConnected())
	        NykoInputMethodHelper.handleInputMethodWithPrompt();
	        
		super.onResume();
		showOverlay(false);
		ActivityHandler.setControllerActivity(this);

		if (!Common.isConnected()) {
			// Resetting the stored type to UNKNOWN is what lets the spinner listener from handleUI
			// switch layouts again when nothing is connected.
			NykoPreferences.saveInt(Constants.CONTROLLER_TYPE,
					com.xtremelabs.nyko.sdk.common.Constants.ControllerType.UNKNOWN.toInt()); // No controller connected
		}
		// Uses the live connected type rather than the stored preference to pick the layout and
		// spinner state.
		handleConnectedControllerUI(Common.getConnectedControllerType());

		// Top bar, paused flag and quadrants are refreshed only when the last profile ID differs
		// from -404.
		if (ProfileManager.getLastProfileID() != -404) {
			updateTopBarGameInfo();
			paused = false;
			loadProfileToQuadrants(ProfileManager.get().getCurrentProfile());
		}
	}

	/**
	 * Lifecycle method called when the back button is pressed on the device,
	 * sends the user back to game/profile selection mode unless the profile is
	 * in edit mode in which case it exits edit mode.
	 */
	@Override
	public void onBackPressed() {
		handleBackPressed();
	}

	/**
	 * Public so other code can trigger the same behaviour as the hardware back key: cancel the
	 * edit in edit mode, otherwise leave for profile selection.
	 */
	public void handleBackPressed() {
		if (inEditMode) {
			ControllerActivityButtonListener.handleCancelProfile();
		} else {
			goIntoProfileSelectionMode();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NLog.d("ControllerActivity onDestory()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		NLog.d("ControllerActivity onStop()");

	}

	/**
	 * Method responsible for setting up the View's initial state when first
	 * created.
	 */
	private void handleUI() {

		controllerSelector = (Spinner) findViewById(R.id.controllerSelector);
		controllerDropdownAdapter = new NykoSpinnerAdapter(controllerSelector);
		controllerSelector.setAdapter(controllerDropdownAdapter);
		// Returns false so the spinner still receives the touch and opens its dropdown after being
		// marked selected.
		controllerSelector.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setSelected(true);
				return false;
			}
		});

		// Switches layouts only while the stored controller type is UNKNOWN. Example: nothing
		// connected and position 1 chosen gives the black layout with both center buttons hidden;
		// with a known type stored, the selection changes nothing.
		controllerSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (NykoPreferences.getInt(Constants.CONTROLLER_TYPE,
						com.xtremelabs.nyko.sdk.common.Constants.ControllerType.UNKNOWN.toInt()) == com.xtremelabs.nyko.sdk.common.Constants.ControllerType.UNKNOWN
						.toInt()) {
					if (position == 0) {
						ActivityHandler.getControllerActivity().switchToPlayPadProQuadrants();
					} else if (position == 1) {
						ActivityHandler.getControllerActivity().switchToBlackControllerQuadrants();
					} else if (position == 2) {

						ActivityHandler.getControllerActivity().switchToWhiteControllerQuadrants();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		saveButton = (Button) findViewById(R.id.save);
		// All four buttons share buttonListener, which tells them apart by view; onClick at the
		// end forwards to the same listener.
		saveButton.setOnClickListener(buttonListener);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(buttonListener);

		deleteButton = (Button) findViewById(R.id.delete);
		deleteButton.setOnClickListener(buttonListener);

		undoButton = (Button) findViewById(R.id.undo);
		undoButton.setOnClickListener(buttonListener);

		currentProfileName = (TextView) findViewById(R.id.currentProfileName);

		// With no current profile (NEW mode) the label keeps its layout text, and the edit field
		// below copies whatever the label shows.
		if (ProfileManager.get().getCurrentProfile() != null) {
			currentProfileName.setText(ProfileManager.get().getCurrentProfile().getName());
		}

		newProfileName = (EditText) findViewById(R.id.newProfileName);
		newProfileName.setOnTouchListener(editTextListener);
		newProfileName.setText(currentProfileName.getText());

		rootView = (ViewGroup) findViewById(R.id.rootView);
		// Touching the root hides the soft keyboard and moves focus to the root, taking it off the
		// name field; returning true consumes touches that reach the root itself.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					v.requestFocus();
				}
				return true;
			}
		});

		// Must be assigned before any switchTo...Quadrants call, since each one sets this layout's
		// type.
		controllerLayout = (ControllerLayout) findViewById(R.id.buttonMapLayout);

		initQuadrants();

	}

	/**
	 * Method responsible for handling the result of the Touch Screen
	 * Screenshot chooser to set the custom screenshot the user chose as the
	 * background for the Touch Screen Palette.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1000 marks the screenshot chooser result. The result code is not consulted;
		// only a non-null Intent matters, and the palette activity starts again even when no path
		// could be resolved.
		if (requestCode == 1000) {
			if (data != null) {
				Uri imageUri = data.getData();
				String realPath = Common.getRealPathFromURI(this, imageUri);
				if (realPath == null) {
					// Falls back to the URI's own path when the content lookup yields nothing; the
					// path is saved under the current profile's ID.
					realPath = imageUri.getPath();
				}
				
				if (realPath != null) {
					NykoProfile currProf = ProfileManager.get().getCurrentProfile();
					NykoPreferences.getDatabase().saveTouchScreenshotPath(currProf.getProfileID(), realPath);
				}
				
				ActivityHandler.startTouchControlPaletteActivity();
			}
			
		}
	}

	/**
	 * Gives each quadrant a layout and, for every sub-button view ID, a pair of down/up mapping
	 * codes. Both sticks use the joystick layout with the extra flag and a center code (L3/R3),
	 * the d-pad and face buttons use four directions, and the remaining buttons use the single
	 * layout.
	 */
	public void initQuadrants() {
		NLog.d("ControllerActivity: initQuadrants()");
		Quadrant currentQuadrant;

		currentQuadrant = getQuadrantById(R.id.leftAnalogQuadrant);
		currentQuadrant.setConfig(R.layout.quadrant_joystick_layout, true);
		currentQuadrant.setCodes(R.id.top, Mappings.DOWN_LANALOG_UP, Mappings.UP_LANALOG_UP);
		currentQuadrant.setCodes(R.id.bottom, Mappings.DOWN_LANALOG_DOWN, Mappings.UP_LANALOG_DOWN);
		currentQuadrant.setCodes(R.id.left, Mappings.DOWN_LANALOG_LEFT, Mappings.UP_LANALOG_LEFT);
		currentQuadrant.setCodes(R.id.right, Mappings.DOWN_LANALOG_RIGHT, Mappings.UP_LANALOG_RIGHT);
		currentQuadrant.setCodes(R.id.center, Mappings.DOWN_L3, Mappings.UP_L3);

		currentQuadrant = getQuadrantById(R.id.dpadQuadrant);
		currentQuadrant.setConfig(R.layout.quadrant_mapping_layout);
		currentQuadrant.setCodes(R.id.top, Mappings.DOWN_DPAD_UP, Mappings.UP_DPAD_UP);
		currentQuadrant.setCodes(R.id.bottom, Mappings.DOWN_DPAD_DOWN, Mappings.UP_DPAD_DOWN);
		currentQuadrant.setCodes(R.id.left, Mappings.DOWN_DPAD_LEFT, Mappings.UP_DPAD_LEFT);
		currentQuadrant.setCodes(R.id.right, Mappings.DOWN_DPAD_RIGHT, Mappings.UP_DPAD_RIGHT);

		currentQuadrant = getQuadrantById(R.id.rightAnalogQuadrant);
		currentQuadrant.setConfig(R.layout.quadrant_joystick_layout, true);
		currentQuadrant.setCodes(R.id.top, Mappings.DOWN_RANALOG_UP, Mappings.UP_RANALOG_UP);
		currentQuadrant.setCodes(R.id.bottom, Mappings.DOWN_RANALOG_DOWN, Mappings.UP_RANALOG_DOWN);
		currentQuadrant.setCodes(R.id.left, Mappings.DOWN_RANALOG_LEFT, Mappings.UP_RANALOG_LEFT);
		currentQuadrant.setCodes(R.id.right, Mappings.DOWN_RANALOG_RIGHT, Mappings.UP_RANALOG_RIGHT);
		currentQuadrant.setCodes(R.id.center, Mappings.DOWN_R3, Mappings.UP_R3);

		// ////////////////// Button Quadrants //////////////////
		currentQuadrant = getQuadrantById(R.id.rightButtonQuadrant);
		currentQuadrant.setConfig(R.layout.quadrant_mapping_layout);
		currentQuadrant.setCodes(R.id.top, Mappings.DOWN_BUTTON_Y, Mappings.UP_BUTTON_Y);
		currentQuadrant.setCodes(R.id.bottom, Mappings.DOWN_BUTTON_A, Mappings.UP_BUTTON_A);
		currentQuadrant.setCodes(R.id.left, Mappings.DOWN_BUTTON_X, Mappings.UP_BUTTON_X);
		currentQuadrant.setCodes(R.id.right, Mappings.DOWN_BUTTON_B, Mappings.UP_BUTTON_B);

		currentQuadrant = getQuadrantById(R.id.l1Button);
		currentQuadrant.setConfig(R.layout.quadrant_single_layout);
		currentQuadrant.setCodes(R.id.singleButton, Mappings.DOWN_L1, Mappings.UP_L1);

		currentQuadrant = getQuadrantById(R.id.l2Button);
		currentQuadrant.setConfig(R.layout.quadrant_single_layout);
		currentQuadrant.setCodes(R.id.singleButton, Mappings.DOWN_L2, Mappings.UP_L2);

		currentQuadrant = getQuadrantById(R.id.r1Button);
		currentQuadrant.setConfig(R.layout.quadrant_single_layout);
		currentQuadrant.setCodes(R.id.singleButton, Mappings.DOWN_R1, Mappings.UP_R1);

		currentQuadrant = getQuadrantById(R.id.r2Button);
		currentQuadrant.setConfig(R.layout.quadrant_single_layout);
		currentQuadrant.setCodes(R.id.singleButton, Mappings.DOWN_R2, Mappings.UP_R2);

		currentQuadrant = getQuadrantById(R.id.selectButton);
		currentQuadrant.setConfig(R.layout.quadrant_single_layout);
		currentQuadrant.setCodes(R.id.singleButton, Mappings.DOWN_SELECT, Mappings.UP_SELECT);

		currentQuadrant = getQuadrantById(R.id.startButton);
		currentQuadrant.setConfig(R.layout.quadrant_single_layout);
		currentQuadrant.setCodes(R.id.singleButton, Mappings.DOWN_START, Mappings.UP_START);

		currentQuadrant = getQuadrantById(R.id.home);
		currentQuadrant.setConfig(R.layout.quadrant_single_layout);
		currentQuadrant.setCodes(R.id.singleButton, Mappings.DOWN_HOME, Mappings.UP_HOME);
	}

	/**
	 * Only this layout shows the center buttons on the "LA" and "RA" quadrants; the other two
	 * switch methods hide them.
	 */
	public void switchToPlayPadProQuadrants() {
		controllerLayout.setType(ControllerLayout.controllerType.PLAYPAD_PRO);
		Quadrant quadrant = getQuadrant("LA");
		quadrant.showCenterButton();
		quadrant = getQuadrant("RA");
		quadrant.showCenterButton();
	}

	public void switchToBlackControllerQuadrants() {
		controllerLayout.setType(ControllerLayout.controllerType.PLAYPAD_BLACK);
		Quadrant quadrant = getQuadrant("LA");
		quadrant.hideCenterButton();
		quadrant = getQuadrant("RA");
		quadrant.hideCenterButton();
	}

	public void switchToWhiteControllerQuadrants() {
		controllerLayout.setType(ControllerLayout.controllerType.PLAYPAD_WHITE);
		Quadrant quadrant = getQuadrant("LA");
		quadrant.hideCenterButton();
		quadrant = getQuadrant("RA");
		quadrant.hideCenterButton();
	}

	/**
	 * A null profile changes nothing. Otherwise every ButtonLayoutParams entry's view receives the
	 * profile, then the name label is refreshed through a fresh view lookup.
	 */
	public void loadProfileToQuadrants(NykoProfile profile) {
		NLog.d("ControllerActivity: loadProfileToQuandrants()" + profile);
		if (profile != null) {
			for (ControllerLayout.ButtonLayoutParams buttonDef : ControllerLayout.ButtonLayoutParams.values()) {
				Quadrant currentQuad = getQuadrantById(buttonDef.buttonId);
				currentQuad.setProfile(profile);
			}

			TextView profileName = (TextView) findViewById(R.id.currentProfileName);
			profileName.setText(profile.getName());
		}
	}

	public void quadrantsInEditMode(boolean inEditMode) {
		// Any exception ends the loop silently, so quadrants after the failing one keep their
		// previous edit state.
		try {
			controllerLayout.setInEditMode(inEditMode);
			NLog.d("ControllerActivity: quadrantsInEditMode()" + isInEditMode());
			for (ControllerLayout.ButtonLayoutParams buttonDef : ControllerLayout.ButtonLayoutParams.values()) {
				getQuadrantById(buttonDef.buttonId).setButtonsInEditMode(inEditMode);
			}
		} catch (Exception e) {
		}
	}

	public void resetAllQuadrantBackgrounds() {
		// Reapplies the current edit flag to the layout and every quadrant, which resets their
		// button backgrounds.
		quadrantsInEditMode(inEditMode);
	}

	public void setQuadrantButtonBackgroundByCode(int inputCode, int action) {
		// An input code missing from keyCodeToQuadrant gives a null quadrant ID.
		String quadId = MappingManager.keyCodeToQuadrant.get(inputCode);
		Quadrant quadrant = getQuadrant(quadId);
		quadrant.setButtonBackgroundByCode(inputCode, action);
	}

	public void beginEditMode() {
		// Set first so ControllerActivityHandler's mode is updated before the name field is shown.
		setInEditMode(true);
		currentProfileName.setVisibility(View.GONE);
		newProfileName.setVisibility(View.VISIBLE);
		NykoProfile profile = ProfileManager.get().getCurrentProfile();
		// A current profile is required here; its name is read without a null check.
		String textToBeShown = profile.getName();
		// Helper text replaces the name only for ID -777 in NEW mode, so a new profile starts with
		// a hint instead of a name.
		if (profile.getProfileID() == -777 && ControllerActivityHandler.isControllerInNewMode()) {
			textToBeShown = Common.getString(R.string.editTextHelper);
		}

		newProfileName.setText(textToBeShown);
	}

	public void endEditMode() {
		newProfileName.setVisibility(View.GONE);
		currentProfileName.setVisibility(View.VISIBLE);
		// Typed text is kept only when there is no current profile; otherwise the label shows the
		// stored profile name.
		String newProfileNameStr = newProfileName.getText().toString().trim();
		if (ProfileManager.get().getCurrentProfile() != null) {
			newProfileNameStr = ProfileManager.get().getCurrentProfile().getName();
		}
		currentProfileName.setText(newProfileNameStr);
		setInEditMode(false);
	}

	public boolean isInEditMode() {
		return inEditMode;
	}

	public void setInEditMode(boolean inEditMode) {
		this.inEditMode = inEditMode;

		// Only entering edit mode updates the handler, and only when it is in neither NEW nor
		// DUPLICATE mode, so those modes are not overwritten; leaving edit mode leaves the handler
		// unchanged.
		if (inEditMode && !(ControllerActivityHandler.isControllerInNewMode() || ControllerActivityHandler
				.isControllerInDuplicateMode())) {
			ControllerActivityHandler.setControllerInEditMode();
		}
	}

	public String getNewProfileName() {
		// Trimmed, so "  My Pad " is returned as "My Pad".
		return newProfileName.getText().toString().trim();
	}

	public ViewGroup getRootView() {
		return rootView;
	}

	/**
	 * Sends the user to the game/profile selection state.
	 */
	public void goIntoProfileSelectionMode() {
		// Starts the selector before finishing, so the user lands on selection instead of the
		// previous screen; used from onCreate, checkActivityMode and back handling.
		ActivityHandler.startHIDGameSelectorActivity();
		finish();
	}

	public Quadrant getQuadrant(String quadrantId) {
		// String IDs such as "LA" and "RA" are translated to layout view IDs through
		// MappingManager.quadrantStrIdToLayoutIntId.
		return (Quadrant) findViewById(MappingManager.quadrantStrIdToLayoutIntId.get(quadrantId));
	}

	public Quadrant getQuadrantById(int quadrantId) {
		return (Quadrant) findViewById(quadrantId);
	}

	public void hideControllerSelector(final int type) {
		// Posted to the UI thread so callers on other threads can use it; the selector shows the
		// given index, loses its background and stops accepting input.
		runOnUiThread(new Runnable() {
			public void run() {
				controllerSelector.setSelection(type);
				controllerSelector.setBackgroundDrawable(null);
				controllerSelector.setEnabled(false);
			}
		});
	}

	public void showControllerSelector() {
		runOnUiThread(new Runnable() {
			public void run() {
				controllerSelector.setBackgroundResource(R.drawable.action_menu_bg);
				controllerSelector.setEnabled(true);
				// Replaces the handleUI listener with one that switches layouts on every selection
				// without checking the stored controller type.
				controllerSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (position == 0) {
							switchToPlayPadProQuadrants();
						} else if (position == 1) {
							switchToBlackControllerQuadrants();
						} else if (position == 2) {

							switchToWhiteControllerQuadrants();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

			}
		});
	}

	public void handleConnectedControllerUI(int controllerType) {
		// Example: the white type switches to the white layout and sets index 2, then hides the
		// selector at position 2. UNKNOWN shows the selector and returns without changing the
		// layout. Any unrecognized value leaves the layout as is and hides the selector at
		// position 0.
		int spinnerIndex = 0;

		if (controllerType == com.xtremelabs.nyko.sdk.common.Constants.ControllerType.UNKNOWN.toInt()) {
			showControllerSelector();
			return;
		} else if (controllerType == com.xtremelabs.nyko.sdk.common.Constants.ControllerType.NYKO_PLAYPAD_MINI_BLACK.toInt()) {
			switchToBlackControllerQuadrants();
			spinnerIndex = 1;
		} else if (controllerType == com.xtremelabs.nyko.sdk.common.Constants.ControllerType.NYKO_PLAYPAD_MINI_WHITE.toInt()) {
			switchToWhiteControllerQuadrants();
			spinnerIndex = 2;
		} else if (controllerType == com.xtremelabs.nyko.sdk.common.Constants.ControllerType.NYKO_PLAYPAD_PRO_ONE.toInt()) {
			switchToPlayPadProQuadrants();
			spinnerIndex = 0;
		}

		hideControllerSelector(spinnerIndex);
	}

    @Override
    public void onClick(View v) {
        // Lets the activity itself act as a click listener, with the same handling as the four
        // bottom buttons.
        buttonListener.onClick(v);        
    }
}
