/*
 * Provides static access to one private SharedPreferences file through typed save and get helpers,
 * and holds the app's NykoDatabase. It also keeps two values in memory only: the selected quadrant
 * button and the overlay-delay flag. Both reset when the process restarts. Each save commits
 * synchronously.
 */
package com.xtremelabs.nyko.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.xtremelabs.nyko.database.NykoDatabase;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ProfileManager;
import com.xtremelabs.nyko.views.NykoQuadrantButton;

/**
 * Name:    Preferences
 * Desc:    Handles saving user preferences. initPreferences must be called
 *          before any value is read or saved.
 * Prefs:   NykoPreferences
 */
public class NykoPreferences {

  /**
   * Name of the one preferences file that every getter and saver here reads and writes.
   */
  private static final String NYKO_PREFERENCES = "NykoPreferences";    
  private static Context context;
  private static NykoDatabase nykoDB;
  private static NykoQuadrantButton focusedNykoButton;
  /**
   * Starts false and can only be set to true; nothing here clears it.
   */
  private static boolean userWaitedForOverlayDelay = false;
  
  /**
  * @Name: initPreferences
  * @Desc: Called at initialization to get a context and init the database.
  */
  public static void initPreferences(Context appContext) {
    // The context is replaced on every call, and the database and first-time setup below run only
    // once.
    context = appContext;
    if( nykoDB == null) {
      ActivityHandler.initPreference(appContext);
      nykoDB = new NykoDatabase(context);
      NLog.d("NykoPreferences: initPreferneces");
      // systemMode is reset to false only on the first initialisation in a process, because later
      // calls skip this block.
      saveBoolean("systemMode", false);
    }
    // HAS_BLUETOOTH is refreshed on every call, not just the first.
    saveBoolean("HAS_BLUETOOTH", BluetoothManager.hasBluetoothStackImplementation());
  }     

  public static KeyEvent getKeyEvent(int buttonSentId) {
          // Returns null when ProfileManager has no current profile. Otherwise it returns that
          // profile's mapping for the button id.
          return ProfileManager.get().getCurrentProfile() != null ? ProfileManager.get().getCurrentProfile().getKeyEvent(buttonSentId) : null;
  }
  
  public static NykoDatabase getDatabase() {
    return nykoDB;
  }

  public static void saveString(String key, String value) {
    SharedPreferences.Editor editor = getSharedEditor();
    editor.putString(key, value);
    // commit writes to disk before returning. Its success result is ignored.
    editor.commit();
  }
  
  public static String getString(String key, String defaultValue) { 
    return getSharedPreferences().getString(key, defaultValue);
  }
  
  public static void saveBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = getSharedEditor();
    editor.putBoolean(key, value);
    editor.commit();
  }
  
  public static boolean getBoolean(String key, boolean defaultValue) {
    return getSharedPreferences().getBoolean(key, defaultValue);    
  }
  
  public static void saveInt(String key, int value) {
    SharedPreferences.Editor editor = getSharedEditor();
    editor.putInt(key, value);
    editor.commit();
  }
  
  /**
   * After removal, the getters return the default value the caller passes in.
   */
  public static void clearKeyValue(String key) {	    
	 SharedPreferences.Editor editor = getSharedEditor();
	 editor.remove(key);
	 editor.commit();
  }
  
  public static int getInt(String key, int defaultValue) {
    return getSharedPreferences().getInt(key, defaultValue);    
  }
  
  /**
   * Reads a persisted flag, so it stays true across restarts once the setter has run.
   */
  public static boolean hasProfileActivityRun() {
    return getBoolean("profileRanBefore", false);  
  }
  
  public static void setProfileActivityHasRun() {
    saveBoolean("profileRanBefore", true);
  }
  
  public static boolean hasControllerActivityRun() {
    return getBoolean("controllerRanBefore", false);  
  }
  
  public static void setControllerActivityHasRun() {
    saveBoolean("controllerRanBefore", true);
  }
  
  public static NykoQuadrantButton getSelectedQuadrantButton() {
    return focusedNykoButton;
  }
  
  public static void setSelectedQuadrantButton(NykoQuadrantButton b) {
    focusedNykoButton = b;
  }
  
  private static SharedPreferences getSharedPreferences() {
    // Uses the context saved by initPreferences. Before that call the context is null, and every
    // read or save fails.
    return context.getSharedPreferences(NYKO_PREFERENCES, Context.MODE_PRIVATE);
  }
  
  private static SharedPreferences.Editor getSharedEditor() {
    return getSharedPreferences().edit();
  }
  
  public static boolean hasUserWaitedForOverlayDelay() {
    return userWaitedForOverlayDelay;
  }

  public static void userWaitedForOverlayDelay() {
    userWaitedForOverlayDelay = true;
  }
}
