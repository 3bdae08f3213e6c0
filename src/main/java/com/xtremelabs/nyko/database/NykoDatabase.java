/*
 * Stores and loads controller-mapping data in a local SQLite database: custom profiles that map
 * controller buttons to Android key codes, game entries, per-package default profiles,
 * touch-button positions and screenshot paths. Private query helpers return raw cursors, and the
 * public loaders walk those cursors into stub or profile objects and then close them. Every save
 * that replaces a set of rows first compiles one insert statement, then opens a transaction,
 * deletes the old rows, and inserts one row per pair. Only a run with no failed insert is marked
 * successful. Nothing else closes the database handles, so close() must be called when the object
 * is no longer used.
 */
package com.xtremelabs.nyko.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;
import android.view.KeyEvent;

import com.xtremelabs.nyko.common.Common;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.profile.DefaultProfile;
import com.xtremelabs.nyko.profile.GameProfileStub;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.profile.ProfileMappings;
import com.xtremelabs.nyko.profile.ProfileStub;
import com.xtremelabs.nyko.profile.ProfileStubBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class handles all things database such as
 * loading profiles and storing them back.
 *
 */
@SuppressLint("NewApi")
public class NykoDatabase {

    /**
     * Kept from the constructor, but no method here reads it again.
     */
    Context context;
    NykoDatabaseInitializer dbHelper;
    SQLiteDatabase nykoWriteDatabase;
    /**
     * The read handle serves only the cursor queries.
     */
    SQLiteDatabase nykoReadDatabase;

    /**
     * Column names shared with the cursor readers; the positional INSERT statements below rely on
     * column order instead of these names.
     */
    public static final String COL_PROFILE_NAME = "profile_name";
    public static final String COL_GAME_PACKAGE_NAME = "game_package_name";
    public static final String COL_PROFILE_ID = "pid";
    public static final String COL_GAME_ID = "gid";
    public static final String COL_ANDROID_BUTTON = "android_button";
    public static final String COL_CONTROLLER_BUTTON = "controller_button";
    public static final String COL_GAME_NAME = "game_name";
    public static final String COL_GAME_VERSION = "game_version";
    public static final String COL_PROFILE_TOUCH_BUTTON_SCREENSHOT_PATH = "profile_touch_screenshot_path";

    /**
     * Touch-mapping rows hold a pid, a button id and an x and y position, in the bind order used
     * by saveTouchMappings.
     */
    public static final String COL_TOUCH_MAPPINGS_BUTTON_ID = "button_id";
    public static final String COL_TOUCH_MAPPINGS_BUTTON_POS_X = "button_pos_x";
    public static final String COL_TOUCH_MAPPINGS_BUTTON_POS_Y = "button_pos_y";


    //Default Profile Columns
    public static final String COL_DEFAULT_MAPPINGS_AVAILABLE_ID = "dmid";
    /**
     * Default-profile rows are looked up by this package-name column; the dmid column links them
     * to their listings.
     */
    public static final String COL_DEFAULT_MAPPINGS_AVAILABLE_PACKAGE_NAME = "package_name";
    public static final String COL_DEFAULT_MAPPINGS_AVAILABLE_PROFILE_VERSION = "profile_version";

    /**
     * Each default listing row stores one pair: action_button is the key and action_value is the
     * value in DefaultProfile's mapping.
     */
    public static final String COL_DEFAULT_MAPPINGS_LISTINGS_ACTION_BUTTON = "action_button";
    public static final String COL_DEFAULT_MAPPINGS_LISTINGS_ACTION_VALUE = "action_value";



    /* Setting up and gaining reference to DB. */
    public NykoDatabase(Context context) {
        this.context = context;
        // Opens or creates the database named NykoProfilesDatabase at schema version 1 through the
        // helper.
        dbHelper = new NykoDatabaseInitializer(context, "NykoProfilesDatabase", null, 1);
        nykoWriteDatabase = dbHelper.getWritableDatabase();
        nykoReadDatabase = dbHelper.getReadableDatabase();

        if (!NykoPreferences.hasProfileActivityRun()) {
            enableForeignKey();
            initDefaultProfiles();

        }
    }

    /*
     * Stores the built-in default profile
     * mappings in the database.
     */

    private void initDefaultProfiles() {
        //only one default profile is set up here
        HashMap<Integer, KeyEvent> mappings = ProfileMappings.MEGANOID_PROFILE;

        //Adding this profile to the database
        ContentValues values = new ContentValues();
        // The row gets only the package name returned for index 4, so its profile_version column
        // is left unset.
        values.put(COL_DEFAULT_MAPPINGS_AVAILABLE_PACKAGE_NAME, Common.getPackageNameAtIndex(4));
        // SQLiteDatabase.insert returns the new row id, or -1 on error; that id becomes the first
        // column of every listing written below.
        int dpid = (int) nykoWriteDatabase.insert("default_profiles_available", null, values);

        //Adding values from HashMap defined above
        Set<Integer> buttons = mappings.keySet();
        // Each key of the built-in map becomes one listing row. The key is the action button and
        // the KeyEvent's key code is the stored value.
        for (Integer buttonAction : buttons) {

            KeyEvent event = mappings.get(buttonAction);
            // The values are in the same order that saveDefaultProfile binds: entry id, action
            // button, action value. All three are ints, so no quoting is needed.
            String insertMapping = "INSERT INTO default_profile_listings VALUES ("
                    + dpid + ", " + buttonAction + ", " + event.getKeyCode() + ")";
            execSQL(insertMapping);
        }

    }


    /* Loads all profiles from database. */
    public ArrayList<ProfileStubBase> getAllMappingProfiles() {
        // Reads every nyko_profile row; an empty table yields an empty list.
        Cursor c = getAllProfiles();
        ArrayList<ProfileStubBase> profiles = new ArrayList<ProfileStubBase>();
        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndex(COL_PROFILE_NAME));
                    int profileID = c.getInt(c.getColumnIndex(COL_PROFILE_ID));
                    int gameID = c.getInt(c.getColumnIndex(COL_GAME_ID));
                    // Stubs carry only name, pid and gid; the key mappings are loaded later
                    // through getProfile.
                    profiles.add(new ProfileStub(name, profileID, gameID));
                } while (c.moveToNext());
            }
        }
        c.close();
        return profiles;
    }

    /* Returns list of custom profiles for a specific game. */
    public ArrayList<ProfileStubBase> getMappingProfiles(ProfileStubBase bp) {
        // The stub's id is used as a game id (gid), so the stub passed in must be a game entry, as
        // deleteGame does.
        Cursor c = getProfilesFromGameID(bp.getID());
        ArrayList<ProfileStubBase> profiles = new ArrayList<ProfileStubBase>();
        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndex(COL_PROFILE_NAME));
                    int profileID = c.getInt(c.getColumnIndex(COL_PROFILE_ID));
                    int gameID = c.getInt(c.getColumnIndex(COL_GAME_ID));
                    profiles.add(new ProfileStub(name, profileID, gameID));
                } while (c.moveToNext());
            }
        }
        c.close();
        return profiles;
    }

    /* Returns list of all game profiles. */
    public ArrayList<ProfileStubBase> getGameProfiles() {
        Cursor c = getAllGames();
        ArrayList<ProfileStubBase> profiles = new ArrayList<ProfileStubBase>();
        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    int gameID = c.getInt(c.getColumnIndex(COL_GAME_ID));
                    // The version is read as an int from the game_version column; getGameProfile
                    // does not read it.
                    int versionID = c.getInt(c.getColumnIndex(COL_GAME_VERSION));
                    String gameName = c.getString(c.getColumnIndex(COL_GAME_NAME));
                    String packageName = c.getString(c.getColumnIndex(COL_GAME_PACKAGE_NAME));
                    profiles.add(new GameProfileStub(gameName, packageName, gameID, versionID));
                } while (c.moveToNext());
            }
        }
        c.close();
        return profiles;
    }

    /* Returns the Game Profile with the given game id, or null if none. */
    public GameProfileStub getGameProfile(int gameId) {
        Cursor c = getGameProfileCursor(gameId);
        GameProfileStub gameProfile = null;
        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                String gameName = c.getString(c.getColumnIndex(COL_GAME_NAME));
                String packageName = c.getString(c.getColumnIndex(COL_GAME_PACKAGE_NAME));
                // Only the first matching row is used, and this constructor is called without a
                // version.
                gameProfile = new GameProfileStub(gameName, packageName, gameId);
            }
        }
        c.close();

        return gameProfile;
    }

    /* Inflates an NykoProfile from a profile id and name. */
    public NykoProfile getProfile(int ID, String name) {
        Cursor c = getMappingsForProfile(ID);
        // The profile starts with no mappings; each key_mapping row with this pid then adds one
        // pair.
        NykoProfile cprof = new NykoProfile(ID, name, null);
        if (c != null && c.moveToFirst()) {
            do {
                // controller_button is the key and android_button the key code passed to
                // setKeyCode; getProfile(ProfileStub) follows the same order.
                int bytes = c.getInt(c.getColumnIndex(COL_CONTROLLER_BUTTON));
                int code = c.getInt(c.getColumnIndex(COL_ANDROID_BUTTON));
                cprof.setKeyCode(bytes, code);
                NLog.d("Loaded byte-key pair: " + bytes + ", " + code);
            } while (c.moveToNext());
        }
        c.close();
        return cprof;
    }

    /* Inflates an NykoProfile from a ProfileStub */
    public NykoProfile getProfile(ProfileStub stub) {

        NykoProfile cprof = null;
        // -20 is the id getProfileStub gives a stub when no profile matches. Such a stub returns
        // null here without running a query.
        if (stub.getID() != -20) {
            Cursor c = getMappingsForProfile(stub.getID());
            cprof = new NykoProfile(stub, null);
            if (c != null && c.moveToFirst()) {
                do {
                    int bytes = c.getInt(c.getColumnIndex(COL_CONTROLLER_BUTTON));
                    int code = c.getInt(c.getColumnIndex(COL_ANDROID_BUTTON));
                    cprof.setKeyCode(bytes, code);
                } while (c.moveToNext());
            }
            c.close();
        }

        return cprof;
    }

    /* Returns profile by id. */
    public NykoProfile getProfile(int ID) {
        // If no profile has this pid, the name is the empty string and the result is a profile
        // with no mappings, not null.
        String name = getProfileName(ID);
        return getProfile(ID, name);
    }

    /* Returns a ProfileStub with name, pid and gid
     * without the mappings.
     */
    public ProfileStub getProfileStub(int ID) {
        Cursor c = getProfileInfo(ID);
        // This fallback carries id -20, the sentinel that getProfile(ProfileStub) turns into null.
        ProfileStub ps = new ProfileStub("Not Found", -20);
        if (c != null && c.moveToFirst()) {
            int gameId = c.getInt(c.getColumnIndex(COL_GAME_ID));
            String profileName = c.getString(c.getColumnIndex(COL_PROFILE_NAME));
            ps = new ProfileStub(profileName, ID, gameId);
        }
        c.close();
        return ps;
    }

    public void saveGameProfile(GameProfileStub profile) {
        //Attempts to save new game profile.
        String insertQuery = "INSERT INTO game VALUES (null, ?, ?, ?) ";

        // The first column gets null; name, package name and version fill the other three, in that
        // order.
        SQLiteStatement stmt = nykoWriteDatabase.compileStatement(insertQuery);
        try {
            stmt.bindString(1, profile.getName());
            stmt.bindString(2, profile.getPackageName());
            stmt.bindLong(3, profile.getVersion());
            // executeInsert returns the new row id, which becomes the profile's id. On failure the
            // id stays as it was and the caller is told.
            profile.setID((int) stmt.executeInsert());
        } catch (Exception e) {
            // Any failure is rethrown as Android's unchecked SQLException naming the package. The
            // finally block still closes the statement.
            throw new SQLException("Could not save game " + profile.getPackageName(), e);
        } finally {
            stmt.close();
        }
    }

    /**
     * With override false a new nyko_profile row is created and its id stored on the profile. With
     * override true the existing pid is kept and only the name is rewritten.
     */
    public void saveMappingProfile(NykoProfile profile, boolean override) {
        Set<Map.Entry<Integer, KeyEvent>> pairs = profile.getEntrySet();
        if (!override) {
            //This pair is not in database yet so let's add it.
            ContentValues values = new ContentValues();
            values.put(COL_PROFILE_NAME, profile.getName());
            values.put(COL_GAME_ID, profile.getGameID());
            // This insert, and the rename below, run before the transaction begins, so they stay
            // even if the mapping rows are rolled back.
            long insertedID = nykoWriteDatabase.insert("nyko_profile", null, values);
            profile.setProfileID(insertedID);
        } else {
            renameProfile(profile.getProfileID(), profile.getName());
        }

        SQLiteStatement stmt = nykoWriteDatabase.compileStatement("INSERT INTO key_mapping VALUES (?, ?, ?)");
        nykoWriteDatabase.beginTransaction();

        if (override) {
            // Only an overridden profile can have old rows; a newly inserted pid has none to
            // clear.
            execSQL("DELETE FROM key_mapping WHERE pid = " + profile.getProfileID());
        }

        try {

            for (Map.Entry<Integer, KeyEvent> e : pairs) {

                // Every row is bound in the order pid, controller button (map key), Android key
                // code taken from the KeyEvent.
                stmt.bindLong(1, profile.getProfileID());
                stmt.bindLong(2, e.getKey());
                stmt.bindLong(3, e.getValue().getKeyCode());
                stmt.executeInsert();

            }
            // Only a complete set commits; after a failed insert the DELETE above and the rows
            // written before it are rolled back, so the stored mappings stay as they were.
            nykoWriteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is only logged; the caller is not told that the mappings were not saved.
            NLog.d("Could not Save new Mappings, because of " + e);
        }

        // Sits outside the try, so it runs on both paths and either commits or rolls back the
        // transaction.
        nykoWriteDatabase.endTransaction();
        stmt.close();
    }

    /*
     * Returns the matching DefaultProfile
     * for an application based on the package name,
     * or null if there is none.
     */
    public DefaultProfile getDefaultProfile(String packageName) {
        // getDefaultProfileTableEntryID yields -1 when no row has this package name; that is
        // reported as null.
        int entryID = getDefaultProfileTableEntryID(packageName);
        return entryID == -1 ? null : getDefaultProfile(entryID, packageName);
    }


    /*
     * Loads the default profile mappings
     * based on the DefaultProfilesAvailable Table id.
     */
    public DefaultProfile getDefaultProfile(int ID, String packageName) {
        Cursor c = getDefaultMappings(ID);

        // The version comes from a second lookup by package name and is -1 if that row is missing.
        int version = getDefaultProfileVersion(packageName);
        DefaultProfile cprof = new DefaultProfile(ID, packageName, version);

        if (c != null && c.moveToFirst()) {
            do {
                // action_button becomes the key and action_value the value, the reverse of how
                // saveDefaultProfile writes them.
                int bytes = c.getInt(c.getColumnIndex(COL_DEFAULT_MAPPINGS_LISTINGS_ACTION_BUTTON));
                int code = c.getInt(c.getColumnIndex(COL_DEFAULT_MAPPINGS_LISTINGS_ACTION_VALUE));
                cprof.addPair(bytes, code);
            } while (c.moveToNext());
        }

        c.close();

        return cprof;
    }

    /*
     * Saves a default profile to the database.
     */
    public void saveDefaultProfile(DefaultProfile profile) {
        Set<Map.Entry<Integer, Integer>> pairs = profile.getMapping().entrySet();
        // -1 means there is no row for this package yet, so one is inserted; otherwise the
        // existing row is updated and keeps its dmid.
        long profileEntryID = getDefaultProfileTableEntryID(profile.getPackageName());
        //no entry in DefaultProfileAvailable table for this packageName
        if (profileEntryID == -1) {
            ContentValues values = new ContentValues();
            values.put(COL_DEFAULT_MAPPINGS_AVAILABLE_PACKAGE_NAME, profile.getPackageName());
            values.put(COL_DEFAULT_MAPPINGS_AVAILABLE_PROFILE_VERSION, profile.getVersion());
            profileEntryID = nykoWriteDatabase.insert("default_profiles_available", null, values);
        }
        //entry exists in DefaultProfileAvailable table for this packageName
        else {
            ContentValues values = new ContentValues();
            values.put(COL_DEFAULT_MAPPINGS_AVAILABLE_PACKAGE_NAME, profile.getPackageName());
            values.put(COL_DEFAULT_MAPPINGS_AVAILABLE_PROFILE_VERSION, profile.getVersion());
            // The package name and version are rewritten on the row matching the existing dmid.
            nykoWriteDatabase.update("default_profiles_available", values,
                    COL_DEFAULT_MAPPINGS_AVAILABLE_ID + " = " + profileEntryID, null);
        }
        // The profile takes on the row id, so the listings below and later loads use the same
        // entry id.
        profile.setId((int) profileEntryID);
        //insert new values
        SQLiteStatement stmt = nykoWriteDatabase.compileStatement("INSERT INTO "
                + "default_profile_listings VALUES (?, ?, ?)");
        nykoWriteDatabase.beginTransaction();

        //clear out existing Default Profile mappings
        execSQL("DELETE FROM default_profile_listings WHERE "
                + COL_DEFAULT_MAPPINGS_AVAILABLE_ID + " = " + profileEntryID);

        try {
            for (Map.Entry<Integer, Integer> e : pairs) {
                // getId() is profileEntryID narrowed to int by the setId call above.
                stmt.bindLong(1, profile.getId());
                stmt.bindLong(2, e.getKey());
                stmt.bindLong(3, e.getValue());
                stmt.executeInsert();

            }
            // Only a complete set commits; after a failed insert the DELETE above is rolled back
            // with the listings written before it.
            nykoWriteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Only logged; the default-profile row written before the transaction stays updated
            // even when its listings roll back.
            NLog.d("Could not Save new Default, because of " + e);
        }

        nykoWriteDatabase.endTransaction();
        stmt.close();
    }

    /*
     * Deletes a profile from the database.
     */
    public void deleteProfile(int ID) {
        // Removes the nyko_profile row whose pid matches, through deleteMappings.
        deleteMappings(ID);
    }


    /*
     * ***************Default Profiles Table Helpers****************
     */

    //returns the id in the profile table belonging to packageName
    private int getDefaultProfileTableEntryID(String packageName) {
        return getDefaultProfileValByColumn(packageName, COL_DEFAULT_MAPPINGS_AVAILABLE_ID);
    }

    //gets the profile version stored for packageName
    public int getDefaultProfileVersion(String packageName) {
        return getDefaultProfileValByColumn(packageName, COL_DEFAULT_MAPPINGS_AVAILABLE_PROFILE_VERSION);
    }

    //returns value in a column of DefaultProfiles table for packageName row
    private int getDefaultProfileValByColumn(String packageName, String columnName) {
        // The package name is bound as an argument. String.valueOf turns a null name into the text
        // "null", which is then matched like any other name.
        Cursor c = nykoReadDatabase.query("default_profiles_available", null, "package_name = ?",
                new String[]{String.valueOf(packageName)}, null, null, null);
        // -1 is what callers read as "no row"; only the first matching row's column is returned.
        int intVal = -1;
        if (c.moveToFirst()) {
            intVal = c.getInt(c.getColumnIndex(columnName));
        }
        c.close();
        return intVal;
    }

    /*
     * ********************* Queries *************************
     */

    private Cursor getAllProfiles() {
        // These query helpers hand back open cursors, and each caller must close the cursor it
        // receives. Integer ids are written straight into the WHERE text.
        Cursor c = nykoReadDatabase.query("nyko_profile", null, null, null, null, null, null);

        return c;
    }

    private Cursor getAllGames() {
        Cursor c = nykoReadDatabase.query("game", null, null, null, null, null, null);

        return c;
    }

    private Cursor getGameProfileCursor(int ID) {
        Cursor c = nykoReadDatabase.query("game", null, "gid" + " = " + ID, null, null, null, null);

        return c;
    }

    private Cursor getProfilesFromGameID(int ID) {
        Cursor c = nykoReadDatabase.query("nyko_profile", null, "gid" + " = " + ID, null, null, null, null);

        return c;
    }

    private Cursor getMappingsForProfile(int ID) {
        Cursor c = nykoReadDatabase.query("key_mapping", null, "pid" + " = " + ID, null, null, null, null);

        return c;
    }

    private Cursor getDefaultMappings(int ID) {
        Cursor c = nykoReadDatabase.query("default_profile_listings", null, COL_DEFAULT_MAPPINGS_AVAILABLE_ID + " = " + ID, null, null, null, null);
        return c;
    }


    private Cursor getProfileInfo(int ID) {
        Cursor c = nykoReadDatabase.query("nyko_profile", null, "pid" + " = " + ID, null, null, null, null);

        return c;
    }

    private String getProfileName(int ID) {
        String name = "";
        // Only the name column is fetched. A missing pid leaves the name as the empty string.
        Cursor c = nykoReadDatabase.query("nyko_profile", new String[]{"profile_name"}, "pid" + " = " + ID, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            name = c.getString(c.getColumnIndex(COL_PROFILE_NAME));
        }
        c.close();
        return name;
    }


    private void printProfiles() {

        Cursor c = getAllProfiles();
        NLog.d("Printing Profiles..");
        if (c != null && c.moveToFirst()) {
            do {
                NLog.d("Profile: " + c.getString(c.getColumnIndex(COL_PROFILE_NAME))
                        + ", " + c.getInt(c.getColumnIndex(COL_PROFILE_ID)));
            } while (c.moveToNext());
        }
        c.close();
    }

    public void saveTouchScreenshotPath(int profileId, String imagePath) {
        // The path is bound as an argument; a null path is stored as the text "null" by
        // String.valueOf.
        nykoWriteDatabase.execSQL("UPDATE nyko_profile SET " + COL_PROFILE_TOUCH_BUTTON_SCREENSHOT_PATH + " = ? WHERE pid = " + profileId,
                new Object[]{String.valueOf(imagePath)});
    }

    public void clearTouchScreenshotPath(int profileId) {
        // Stores an empty string rather than NULL, so getTouchScreenshotPath then returns "" for
        // this profile, not null.
        execSQL("UPDATE nyko_profile SET " + COL_PROFILE_TOUCH_BUTTON_SCREENSHOT_PATH + " = '' WHERE pid = " + profileId);
    }

    public String getTouchScreenshotPath(int profileId) {
        Cursor c = nykoReadDatabase.query("nyko_profile", new String[]{COL_PROFILE_TOUCH_BUTTON_SCREENSHOT_PATH}, "pid" + " = " + profileId, null, null, null, null);
        // null means no nyko_profile row has this pid.
        String path = null;
        if (c != null && c.moveToFirst()) {
            path = c.getString(c.getColumnIndex(COL_PROFILE_TOUCH_BUTTON_SCREENSHOT_PATH));
        }
        if (c != null) {
            c.close();
        }
        return path;
    }

    /**
     * Existing rows for pid are deleted in the same transaction as the new ones are written.
     */
    public void saveTouchMappings(int pid, HashMap<Integer, Pair<Integer, Integer>> mappings) {
        //save new mappings
        String insertQuery = "INSERT INTO touch_mapping VALUES (?, ?, ?, ?)";
        // Compiled before the transaction starts; the old rows are deleted inside it, as the
        // method comment says.
        SQLiteStatement stmt = nykoWriteDatabase.compileStatement(insertQuery);

        nykoWriteDatabase.beginTransaction();

        //delete existing mappings
        execSQL("DELETE FROM touch_mapping WHERE pid = " + pid);

        Set<Integer> buttonIds = mappings.keySet();
        Pair<Integer, Integer> pos = new Pair<Integer, Integer>(-1, -1);
        try {

            for (Integer buttonId : buttonIds) {
                // Example: an entry 3 -> (120, 540) writes the row (pid, 3, 120, 540). If the map
                // holds a null pair, the unboxing below throws, the exception is caught, and no
                // row is committed.
                pos = mappings.get(buttonId);
                stmt.bindLong(1, pid);
                stmt.bindLong(2, buttonId);
                stmt.bindLong(3, pos.first);
                stmt.bindLong(4, pos.second);
                stmt.executeInsert();
            }
            // Only a complete set commits; after a failed insert the old positions are kept.
            nykoWriteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Only logged; the caller gets no signal that the touch positions were left unchanged.
            NLog.d("Could not save Touch Mappings, because of " + e);
        }

        nykoWriteDatabase.endTransaction();
        stmt.close();
    }

    public HashMap<Integer, Pair<Integer, Integer>> getTouchMappings(int profileId) {
        HashMap<Integer, Pair<Integer, Integer>> mappings = new HashMap<Integer, Pair<Integer, Integer>>();
        // A missing profile, or one with no touch rows, gives an empty map. If two rows share a
        // button id, the later row read wins.
        Cursor c = nykoReadDatabase.query("touch_mapping", null, "pid=" + profileId, null, null, null, null);
        int buttonId;
        Pair<Integer, Integer> pos;
        if (c != null && c.moveToFirst()) {
            do {
                buttonId = c.getInt(c.getColumnIndex(COL_TOUCH_MAPPINGS_BUTTON_ID));
                pos = new Pair<Integer, Integer>(c.getInt(c.getColumnIndex(COL_TOUCH_MAPPINGS_BUTTON_POS_X)), c.getInt(c.getColumnIndex(COL_TOUCH_MAPPINGS_BUTTON_POS_Y)));
                mappings.put(buttonId, pos);
            } while (c.moveToNext());
        }
        c.close();
        return mappings;
    }


    private void enableForeignKey() {
        // Issued on the write handle only, and only from the constructor's first-run branch.
        execSQL("PRAGMA foreign_keys = true;");
    }

    private void execSQL(String query) {
        nykoWriteDatabase.execSQL(query);
    }

    /**
     * Callers share this open handle; it becomes unusable after close().
     */
    public SQLiteDatabase getWriteDatabase() {
        return nykoWriteDatabase;
    }


    public void deleteGame(String packageName) {
        ProfileStubBase game = null;
        // Retrieve game id first
        for (ProfileStubBase pStub : getGameProfiles()) {
            if (pStub.getPackageName().equals(packageName)) {
                game = pStub;
            }
        }
        // Delete mapping profiles
        if (game != null) {
            // Each custom profile with this game's gid is removed before the game row itself.
            for (ProfileStubBase pStubBase : getMappingProfiles(game)) {
                deleteProfile(pStubBase.getID());
            }
        }
        // Delete game entry
        nykoWriteDatabase.execSQL("DELETE FROM game WHERE "
                + COL_GAME_PACKAGE_NAME + " = ?", new Object[]{String.valueOf(packageName)});
    }

    private void deleteMappings(int ID) {
        execSQL("DELETE FROM nyko_profile WHERE pid = " + ID);
    }

    private void renameProfile(int ID, String newName) {
        //Attempts to rename profile.

        String insertQuery = "UPDATE nyko_profile SET " + COL_PROFILE_NAME + " = ?  WHERE pid = " + ID;
        // The new name is bound as an argument. A failure is only logged, so saveMappingProfile
        // goes on to rewrite the mappings under the old name.
        SQLiteStatement stmt = nykoWriteDatabase.compileStatement(insertQuery);
        try {
            stmt.bindString(1, newName);
            stmt.execute();
        } catch (Exception e) {
            NLog.d("Could not rename profile: " + e);
        }
        stmt.close();
    }

    /*
     * ********************** Database Utils **********************
     */

    public void close() {
        // The write handle is closed before the read handle. If a close throws, the catch still
        // closes the helper.
        try {
            if (nykoWriteDatabase.isOpen()) {
                nykoWriteDatabase.close();
            }
            if (nykoReadDatabase.isOpen()) {
                nykoReadDatabase.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        } catch (Exception e) {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

}
