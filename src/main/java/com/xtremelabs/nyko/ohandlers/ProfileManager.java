/*
 * Tracks the current profile and the selected game in a single instance. Through NykoPreferences
 * it also saves selection IDs, a temporary profile and game pair, a system-mode flag and four
 * button profile IDs. The current profile and game are resolved lazily: when unset, they are
 * looked up in the database from the last saved IDs. -404 is the read default meaning nothing was
 * saved, and the initial game stub's ID -666 marks that no game has been chosen yet.
 */
package com.xtremelabs.nyko.ohandlers;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.profile.ProfileStubBase;

/**
 * Class which contains helpful methods for operations on Nyko Profiles
 */
public class ProfileManager {
	private static ProfileManager self = new ProfileManager();
	public static int newProfileOption = 0;

	private NykoProfile currentProfile;
	private ProfileStubBase currentlySelectedGame = new ProfileStubBase("NOT_PROPERLY_INSTANTIATED", -666);

	public static ProfileManager get() {
		// refresh returns the same instance, so every call yields the one shared manager.
		return self.refresh();
	}

	public static void loadProfile(ProfileStubBase bp) {
		get().setCurrentProfile(NykoPreferences.getDatabase().getProfile(bp.getID(), bp.getName()));
		// After the database load, the new current profile is pushed into the controller
		// activity's quadrants, so a controller activity must be registered.
		ActivityHandler.getControllerActivity().loadProfileToQuadrants(get().getCurrentProfile());
	}

	public static NykoProfile getDefaultProfile() {
		return new NykoProfile("Default", -2, null);
	}

	public static NykoProfile getDefaultProfileIterative(int iter) {
		return new NykoProfile("1 - 22", true, iter);
	}

	public static int getLastProfileID() {
		return NykoPreferences.getInt("lastProfileID", -404);
	}

	public static void saveCurrentlySelectedProfileId(int id) {
		NykoPreferences.saveInt("lastProfileID", id);
	}

	public static int getSelectedGameID() {
		return NykoPreferences.getInt("lastGameID", -404);
	}

	public static void saveCurrentlySelectedGameId(int id) {
		NykoPreferences.saveInt("lastGameID", id);
	}

	public static void saveCurrentProfileInTmpStorage() {
		NykoPreferences.saveInt("tmpProfileID", ProfileManager.get().getCurrentProfile().getProfileID());
		NykoPreferences.saveInt("tmpGameID", ProfileManager.get().getCurrentlySelectedGame().getID());
	}

	public static void loadProfileFromTmpStorage() {
		int lastProfId = NykoPreferences.getInt("tmpProfileID", -404);
		int lastGameId = NykoPreferences.getInt("tmpGameID", -404);
		// Both temporary IDs must have been saved. Then they become the last-selected IDs and the
		// profile is loaded from the database, while the in-memory selected game stays as it was.
		if (lastProfId != -404 && lastGameId != -404) {
			ProfileManager.saveCurrentlySelectedGameId(lastGameId);
			ProfileManager.saveCurrentlySelectedProfileId(lastProfId);
			get().setCurrentProfile(NykoPreferences.getDatabase().getProfile(lastProfId));
		}
	}

	public ProfileManager refresh() {
		return this;
	}

	public NykoProfile getCurrentProfile() {
		if (currentProfile == null) {
			// Fetched once and cached; when no profile ID has been saved the result is null and
			// the lookup runs again on the next call.
			currentProfile = getLastSelectedProfile();
		}
		return currentProfile;
	}

	public void setCurrentProfile(NykoProfile profile) {
		this.currentProfile = profile;
	}

	public void setCurrentlySelectedGame(ProfileStubBase gameAtRow) {
		if (gameAtRow != null) {
			setProfileInSystemMode(false); /* Always restore mode when game is selected */
			currentlySelectedGame = gameAtRow;
		}
	}

	public ProfileStubBase getCurrentlySelectedGame() {
		// Trace on first use: the -666 stub triggers a lookup, where a saved game ID of -1 gives
		// an all-games stub with ID 1 and any other ID goes to the database; a null result then
		// falls back to Constants.allGamesStub.
		if (currentlySelectedGame == null || (currentlySelectedGame != null && currentlySelectedGame.getID() == -666)) {
			currentlySelectedGame = getLastSelectedGameProfile();
		}
		if (currentlySelectedGame == null) {
			currentlySelectedGame = Constants.allGamesStub;
		}
		return currentlySelectedGame;
	}

	public NykoProfile getLastSelectedProfile() {
		int lastProfileId = getLastProfileID();
		// The saved ID is first resolved to a stub, and that stub is then used to fetch the full
		// profile.
		return lastProfileId == -404 ? null : NykoPreferences.getDatabase().getProfile(NykoPreferences.getDatabase().getProfileStub(lastProfileId));
	}

	public ProfileStubBase getLastSelectedGameProfile() {
		int lastGameId = getSelectedGameID();
		return lastGameId == -1 ? new ProfileStubBase(Common.getString(R.string.all_game_list_name), 1) : NykoPreferences.getDatabase().getGameProfile(lastGameId);

	}

	public static void setProfileInSystemMode(boolean inSystemMode) {
		NykoPreferences.saveBoolean("systemMode", inSystemMode);
	}

	public static boolean isProfileInSystemMode() {
		return NykoPreferences.getBoolean("systemMode", false);
	}

	public static void setButton1Profile(int profileId) {
		NykoPreferences.saveInt("b1Profile", profileId);
	}

	public static void setButton2Profile(int profileId) {
		NykoPreferences.saveInt("b2Profile", profileId);
	}

	public static void setButton3Profile(int profileId) {
		NykoPreferences.saveInt("b3Profile", profileId);
	}

	public static void setButton4Profile(int profileId) {
		NykoPreferences.saveInt("b4Profile", profileId);
	}

	public static int getButton1ProfileId() {
		return NykoPreferences.getInt("b1Profile", -404);
	}

	public static int getButton2ProfileId() {
		return NykoPreferences.getInt("b2Profile", -404);
	}

	public static int getButton3ProfileId() {
		return NykoPreferences.getInt("b3Profile", -404);
	}

	public static int getButton4ProfileId() {
		return NykoPreferences.getInt("b4Profile", -404);
	}
}
