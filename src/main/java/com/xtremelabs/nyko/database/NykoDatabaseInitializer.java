/*
 * Creates the SQLite schema for games, button-mapping profiles, default mappings and touch
 * mappings, and writes profiles into it. SQLiteOpenHelper calls onConfigure on each connection to
 * enable foreign keys. On the first creation of the database file it calls onCreate, which runs
 * the CREATE statements and then initTables to parse the bundled JSON resources. The save methods
 * take an open database from the caller. They insert a game row, or a profile row followed by its
 * key mappings, which need the profile's generated pid.
 */
package com.xtremelabs.nyko.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.KeyEvent;

import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.profile.GameProfileStub;
import com.xtremelabs.nyko.profile.NykoProfile;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NykoDatabaseInitializer extends SQLiteOpenHelper {

	// DB Table names
	public static final String GAME_TABLE = "game";
	public static final String PROFILE_TABLE = "nyko_profile";
	public static final String BUTTON_MAPPING_TABLE = "key_mapping";
	public static final String DEFAULT_MAPPINGS_AVAILABLE_TABLE = "default_profiles_available";
	public static final String DEFAULT_MAPPINGS_LISTINGS_TABLE = "default_profile_listings";
	public static final String TOUCH_MAPPING_TABLE = "touch_mapping";

	// CREATE statements
	public static final String ALLOW_FOREIGNKEY = "PRAGMA foreign_keys = true;";

	public static final String CREATE_GAME_TABLE_SQL = "CREATE TABLE "
			+ GAME_TABLE + " ( " + "gid INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "game_name TEXT, " + "game_package_name TEXT, " + "game_version TEXT"
			+ ")";

	public static final String CREATE_PROFILE_TABLE_SQL = "CREATE TABLE "
			+ PROFILE_TABLE
			+ " ( "
			+ "pid INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "gid INTEGER, "
			+ "profile_name TEXT, "
            + "profile_touch_screenshot_path TEXT, "
			+ " FOREIGN KEY (gid) REFERENCES "
			+ GAME_TABLE
			+ "(gid) ON DELETE CASCADE " + ")";

	/**
	 * The composite primary key allows one android_button per controller button in each profile,
	 * so inserting the same pair twice fails with a constraint error.
	 */
	public static final String CREATE_MAPPING_TABLE_SQL = "CREATE TABLE "
			+ BUTTON_MAPPING_TABLE + " (" + "pid INTEGER , "
			+ "controller_button INTEGER, " + "android_button INTEGER, "
			+ " FOREIGN KEY (pid) REFERENCES " + PROFILE_TABLE
			+ "(pid) ON DELETE CASCADE, " + " PRIMARY KEY (pid, controller_button) )";
	
	public static final String CREATE_DEFAULT_MAPPINGS_AVAILABLE_TABLE = "CREATE TABLE " + 
			DEFAULT_MAPPINGS_AVAILABLE_TABLE + " (dmid INTEGER PRIMARY KEY AUTOINCREMENT, profile_version INTEGER, package_name TEXT " + 
			")";
	
	public static final String CREATE_DEFAULT_MAPPINGS_LISTINGS_TABLE = "CREATE TABLE " + DEFAULT_MAPPINGS_LISTINGS_TABLE + " ( dmid INTEGER, "
			+ "action_button INTEGER, action_value INTEGER, "
			+ " FOREIGN KEY (dmid) REFERENCES " + DEFAULT_MAPPINGS_AVAILABLE_TABLE 
			+ "(dmid) ON DELETE CASCADE " + " ) ";
	
	public static final String CREATE_TOUCH_MAPPING_TABLE_SQL = "CREATE TABLE "
			+ TOUCH_MAPPING_TABLE + " ( " + "pid INTEGER, " + "button_id LONG, "
			+ "button_pos_x INTEGER, " + "button_pos_y INTEGER, "
			+ " FOREIGN KEY (pid) REFERENCES " + PROFILE_TABLE
			+ "(pid) ON DELETE CASCADE, " + " PRIMARY KEY (pid, button_id) "
			+ " ) ";

	// Global variables	
	Context m_context;

	/**
	 * Parsed contents of the raw mappingprofiles and gameslist resources. They are null until
	 * initTables runs, and stay null from the first read or parse failure onward.
	 */
	JSONObject m_profilesList;
	JSONObject m_gamesList;
	/**
	 * called by our application
	 * contructor of the OpenHelper needs context, name, and factory
	 */
	public NykoDatabaseInitializer(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		m_context = context;
	}

	/**
	 * Turns foreign keys on for every connection, before onCreate's transaction, so that the
	 * cascades below take effect.
	 */
	@Override
	public void onConfigure(SQLiteDatabase db) {
		db.execSQL(ALLOW_FOREIGNKEY);
	}

	/**
	 * create the tables for nyko's db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		NLog.d("Create profile: " + CREATE_PROFILE_TABLE_SQL 
				+ "\n\n\n" 
				+ "Create mapping: " + CREATE_MAPPING_TABLE_SQL);
		
		NLog.d("listing table: " + CREATE_DEFAULT_MAPPINGS_LISTINGS_TABLE);

		// Referenced tables are created before the tables that point to them, and initTables runs
		// last, inside the helper's onCreate transaction.
		db.execSQL(CREATE_GAME_TABLE_SQL);
		db.execSQL(CREATE_PROFILE_TABLE_SQL);
		db.execSQL(CREATE_MAPPING_TABLE_SQL);
		db.execSQL(CREATE_DEFAULT_MAPPINGS_AVAILABLE_TABLE);
		db.execSQL(CREATE_DEFAULT_MAPPINGS_LISTINGS_TABLE);
		db.execSQL(CREATE_TOUCH_MAPPING_TABLE_SQL);
		initTables(db);
		NLog.d("Create tables successfully");
	}

	/**
	 * Left empty, so raising the version passed to the constructor keeps existing tables and data
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	public void initTables(SQLiteDatabase db){
		// load the bundled games list and mapping profiles
		JSONArray profilesList = new JSONArray();
		JSONArray gamesList = new JSONArray();
		String profilesString = "";
		String bufferString = "";

		// Each resource is read whole into a byte array sized by available() and decoded with the
		// platform default charset before parsing. Any read or parse exception is printed and
		// swallowed, so onCreate still finishes with the tables created.
		try {
			InputStream is = m_context.getResources().openRawResource(R.raw.gameslist);
			int size = is.available();
			byte[] buffer = new byte[size];
			new DataInputStream(is).readFully(buffer);
			is.close();
			bufferString = new String(buffer);
			m_gamesList = new JSONObject(bufferString);

			is = m_context.getResources().openRawResource(R.raw.mappingprofiles);
			size = is.available();
			buffer = new byte[size];
			new DataInputStream(is).readFully(buffer);
			is.close();

			profilesString = new String(buffer);
			m_profilesList = new JSONObject(profilesString);

			profilesList = m_gamesList.getJSONArray("keyboard");
			gamesList = m_gamesList.getJSONArray("touch");

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void saveGameProfile(GameProfileStub profile, SQLiteDatabase db){

		// A positional insert, so the four values must follow the column order gid, game_name,
		// game_package_name, game_version; the bind arguments keep the strings out of the SQL
		// text.
		String insertQuery = "INSERT INTO " + GAME_TABLE + " VALUES " + "(?, ?, ?, ?) ";
		db.execSQL(insertQuery, new Object[] { profile.getID(), profile.getName(), profile.getPackageName(), profile.getVersion() });
	}

	public void saveMappingProfile(NykoProfile profile, SQLiteDatabase db){
		
		Set<Map.Entry<Integer, KeyEvent>> pairs = profile.getEntrySet();
		
		ContentValues values = new ContentValues();
		values.put("profile_name", profile.getName());
		values.put("gid", profile.getGameID());
		
		
		// insert returns the new rowid (the AUTOINCREMENT pid), or -1 on failure. That value is
		// stored on the profile and becomes the pid of every mapping row. This insert happens
		// before, and outside, the transaction below.
		long insertedID = db.insert(NykoDatabaseInitializer.PROFILE_TABLE, null, values);
		profile.setProfileID(insertedID);
		
		// The per-key inserts are committed together. Each row is (pid, controller key, Android
		// key code): for example, pid 3 with key 5 mapped to KEYCODE_SPACE gives VALUES (3, 5,
		// 62).
		db.beginTransaction();
		
		for (Map.Entry<Integer, KeyEvent> e : pairs) {
		
			db.execSQL("INSERT INTO " + NykoDatabaseInitializer.BUTTON_MAPPING_TABLE + " VALUES  (" + profile.getProfileID() + ", " + e.getKey() + ", " + e.getValue().getKeyCode() + " ) ; "); 
			
	    }
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

}
