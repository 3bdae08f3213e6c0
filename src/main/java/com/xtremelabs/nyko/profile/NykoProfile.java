/*
 * Holds one controller profile: a profile ID, a game ID, a name and a map from integer input codes
 * to Android KeyEvents. Every constructor chains to the no-argument one, so the map always starts
 * as a private copy of ProfileMappings.GAMEPAD_PROFILE. A constructor can then replace it with a
 * copy of a caller's map or overlay a DefaultProfile's codes on it. Key codes convert to and from
 * display strings through MappingManager's tables, with letter and digit arithmetic as the
 * fallback.
 */
package com.xtremelabs.nyko.profile;

import android.view.KeyEvent;

import com.xtremelabs.nyko.common.NLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class NykoProfile {

	/**
	 * Never null after construction. Each value's action is kept when setKeyCode swaps in a new
	 * key code.
	 */
	private HashMap<Integer, KeyEvent> gamepadToKeyboardMapper;
	private int profileID = -1;
	private int gameID = -1;
	private String profileName = "";


	public NykoProfile() {
		initMappings();
	}

	public NykoProfile(String profileName) {
		this();
		this.profileName = profileName;
	}
	
	public NykoProfile(String profileName, boolean dummyBoolean, int dummyInt) {
		this(profileName);
	}


	public NykoProfile(String profileName, int profileID) {
		this(profileName);
		this.profileID = profileID;
	}

	/**
	 * initMappings runs twice on this path. The chain installs the defaults, then this call swaps
	 * in a copy of the given map, or the defaults again if that map is null.
	 */
	public NykoProfile(int profileID, String profileName, HashMap<Integer, KeyEvent> gamepadToKeyboardMapping) {
		this(profileName, profileID);
		initMappings(gamepadToKeyboardMapping);
	}

	public NykoProfile(ProfileStub profileStub, HashMap<Integer, KeyEvent> gamepadToKeyboardMapping) {
		this(profileStub.getID(), profileStub.getName(), gamepadToKeyboardMapping);
		gameID = profileStub.getGameID();
	}

	/**
	 * Overlays defaultProfile's codes on the gamepad defaults, and a null defaultProfile keeps the
	 * defaults. Each key it lists must already exist in the map, because setKeyCode copies the
	 * existing event's action.
	 */
	public NykoProfile(String profileName, int profileID, DefaultProfile defaultProfile) {
		this(profileName, profileID);
		if (defaultProfile != null) {
			Map<Integer, Integer> keyCodeMap = defaultProfile.getMapping();
			Set<Entry<Integer, Integer>> entrySet = keyCodeMap.entrySet();
			Iterator<Entry<Integer, Integer>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<Integer, Integer> entry = iterator.next();
				setKeyCode(entry.getKey(), entry.getValue());
			}
		}
	}

	public void initMappings() {
		initMappings(null);
	}

	/**
	 * HashMap.clone is shallow: puts and removes on this profile don't reach the source map, but
	 * the KeyEvent objects are shared.
	 */
	@SuppressWarnings("unchecked")
	public void initMappings(HashMap<Integer, KeyEvent> gamepadToKeyboardMapping) {
		if (gamepadToKeyboardMapping != null) {
			NLog.d("NykoProfile initMappings()");
			gamepadToKeyboardMapper = (HashMap<Integer, KeyEvent>) gamepadToKeyboardMapping.clone();
		} else {
			gamepadToKeyboardMapper = (HashMap<Integer, KeyEvent>) ProfileMappings.GAMEPAD_PROFILE.clone();
		}
	}
	
	/**
	 * Returns the live map, so edits made through it change this profile.
	 */
	public HashMap<Integer,KeyEvent> getMappings(){
		return gamepadToKeyboardMapper;
	}

	public void setName(String name) {
		profileName = name;
	}

	public String getName() {
		return profileName;
	}

	public void setGameID(int gameID) {
		this.gameID = gameID;
	}

	public int getGameID() {
		return gameID;
	}

	/**
	 * Narrowing keeps only the low 32 bits, so 4294967301 (2^32 + 5) is stored as 5.
	 */
	public void setProfileID(long id) {
		profileID = (int) id;
	}

	public int getProfileID() {
		return profileID;
	}

	public int getKeyCode(int bytes) {
		KeyEvent keyEvent = getKeyEvent(bytes);
		if(keyEvent != null){
			return keyEvent.getKeyCode();
		} else {
			return -1;
		}
	}

	/**
	 * An unmapped input arrives here as -1, and any code with no translation falls back to "&". If
	 * KEYCODE_C (31) is not in the table, it gives 31 + ('a' - 29) = 31 + 68 = 99, which is "c".
	 */
	public String getKeyCharacter(int bytes) {
		int keyCode = getKeyCode(bytes);
		String keyCharacter = "&";
		if (MappingManager.keyCodeToCharacterTranslation.containsKey(keyCode)) {
			keyCharacter = MappingManager.keyCodeToCharacterTranslation.get(keyCode);
		} else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			keyCharacter = String.valueOf((char) (keyCode + ('a' - KeyEvent.KEYCODE_A)));
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			keyCharacter = String.valueOf((char) (keyCode + ('0' - KeyEvent.KEYCODE_0)));
		}
		return keyCharacter;
	}
	
	/**
	 * Does the same lookup on a raw key code, but falls back to its decimal digits, so an
	 * untranslated 200 yields "200".
	 */
	public String getKeyCharacterFromKeyCode(int keyCode) {
		String keyCharacter = "" + keyCode;
		if (MappingManager.keyCodeToCharacterTranslation.containsKey(keyCode)) {
			keyCharacter = MappingManager.keyCodeToCharacterTranslation.get(keyCode);
		} else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
			keyCharacter = String.valueOf((char) (keyCode + ('a' - KeyEvent.KEYCODE_A)));
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			keyCharacter = String.valueOf((char) (keyCode + ('0' - KeyEvent.KEYCODE_0)));
		}
		return keyCharacter;
	}

	/**
	 * Inverse of the lookups above, returning -1 when nothing matches. "c" gives 99 - 97 + 29 =
	 * 31, and "7" gives 55 - 48 + 7 = 14.
	 */
	public int getKeyCode(String character) {
		int keyCode = -1;
		if (MappingManager.characterToKeyCodeTranslation.containsKey(character)) {
			keyCode = MappingManager.characterToKeyCodeTranslation.get(character);
		} else if (character.length() == 1) {
			if (Character.isLetter(character.charAt(0))) {
				keyCode = (character.charAt(0) - 'a') + KeyEvent.KEYCODE_A;
			} else if (Character.isDigit(character.charAt(0))) {
				keyCode = (character.charAt(0) - '0') + KeyEvent.KEYCODE_0;
			}
		}
		return keyCode;
	}

	private void setKeyEvent(int bytes, KeyEvent keyEvent) {
		gamepadToKeyboardMapper.put(bytes, keyEvent);
	}

	/**
	 * bytes must already be mapped. The replacement KeyEvent keeps the previous event's action and
	 * changes only the key code.
	 */
	public void setKeyCode(int bytes, int keyCode) {
		KeyEvent prevKeyEvent = gamepadToKeyboardMapper.get(bytes);
		KeyEvent newKeyEvent = new KeyEvent(prevKeyEvent.getAction(), keyCode);
		setKeyEvent(bytes, newKeyEvent);
	}

	public KeyEvent getKeyEvent(int bytes) {
		return gamepadToKeyboardMapper.get(bytes);
	}

	public Set<Entry<Integer, KeyEvent>> getEntrySet() {
		return gamepadToKeyboardMapper.entrySet();
	}
}
