/*
 * Fetches default controller mappings for the games stored in the database from a profile server
 * over HTTP, and saves them back to the database. A check collects package names and their current
 * default-profile versions as two parallel arrays, then hands them to a new AsyncTask. On a
 * background thread, that task builds a GET query, reads the XML reply, parses it into
 * DefaultProfile objects and saves each one. Parsing translates server key names and key values
 * through MappingManager's tables, so MappingManager.createHashMaps must have run before any reply
 * is parsed. Network and parse errors are printed and swallowed, so nothing is saved, or only the
 * profiles finished before the error.
 */
package com.xtremelabs.nyko.parsing;

import android.os.AsyncTask;
import android.util.Pair;
import android.view.KeyEvent;

import com.xtremelabs.nyko.common.NLog;
import com.xtremelabs.nyko.common.NykoPreferences;
import com.xtremelabs.nyko.profile.DefaultProfile;
import com.xtremelabs.nyko.profile.MappingManager;
import com.xtremelabs.nyko.profile.ProfileStubBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pulls default game mappings from the profile server and saves them
 * to the local database.
 */
public class ProfileParser {

	/**
	 * Base of the request; the query string is appended right after its trailing question mark,
	 * with no separator before the first parameter.
	 */
	private final static String DEFAULT_PROFILES_REQUEST_BASE_URL = "http://profiles.example/xl/xl.php?";
	private final static String TAG_KEY = "key";
	private final static String TAG_MAPPINGS = "mappings";
	/**
	 * Attributes are read by position, not by name, so each key element must list its key name
	 * first and its key value second, and each mappings element its package name first and profile
	 * version second.
	 */
	private final static int ATTRIBUTE_KEY_NAME_INDEX = 0;
	private final static int ATTRIBUTE_KEY_VALUE_INDEX = 1;
	private final static int ATTRIBUTE_PACKAGE_NAME_INDEX = 0;
	private final static int ATTRIBUTE_PROFILE_VERSION_INDEX = 1;
	/**
	 * Query parameter names; the brackets let each name repeat once per package, and the server
	 * pairs them by order.
	 */
	private final static String POST_REQUEST_PACKAGE_NAME = "packageName[]";
	private final static String POST_REQUEST_VERSION = "profileVersion[]";

	public ProfileParser() {
		super();
	}

	/**
	 * Builds the arrays in the database's game order, so packages[i] and versions[i] always
	 * describe the same game; an empty game list still starts a task, with an empty query.
	 */
	public void checkForUpdates() {
		ArrayList<ProfileStubBase> games = NykoPreferences.getDatabase().getGameProfiles();
		String[] packages = new String[games.size()];
		int[] versions = new int[games.size()];
		int index = 0;
		for(ProfileStubBase game : games) {
			packages[index] = game.getPackageName();
			versions[index] = NykoPreferences.getDatabase().getDefaultProfileVersion(game.getPackageName());
			index++;
		}
		// Returns at once; the fetch, parse and save run on a background thread.
		updateDefaultProfiles().execute(new Pair<String[], int[]>(packages, versions));
	}
	
	/**
	 * The version array is zero-filled, so this package is always sent with version 0, whatever
	 * version is stored locally.
	 */
	public void checkForUpdates(String packageName) {
		String[] packages = {packageName};
		int[] versions = new int[1];
		updateDefaultProfiles().execute(new Pair<String[], int[]>(packages, versions));
	}
	
	/** A new task for each check: a task runs only once. */
	private AsyncTask<Pair<String[], int[]>, Void, Void> updateDefaultProfiles() {
		return new AsyncTask<Pair<String[], int[]>, Void, Void>() {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Pair<String[], int[]>... pairs) {
			// Only the first pair is read; both callers pass exactly one.
			String xml = getXMLFromURL(DEFAULT_PROFILES_REQUEST_BASE_URL, pairs[0].first, pairs[0].second);
			NLog.d("xml string: " + xml);
			// Null means the arrays differed in length; an empty string means no line of the reply
			// was read.
			if (xml != null && !xml.equals("")) {
				ArrayList<DefaultProfile> profiles = extractDefaultProfiles(xml);
				NLog.d("Profiles: " + profiles.toString());
				// Nothing is written when the reply held no complete mappings element.
				if (profiles.size() > 0) {
					populateDatabaseWithProfiles(profiles);
				}
			}
			return null;
		}
	};
	}
	
	private String getXMLFromURL(String url, String[] packageNames, int[] versions) {
		// Shares this lock with extractDefaultProfiles, so tasks started from the same
		// ProfileParser never fetch or parse at the same time.
		synchronized (this) {

			String xmlString = "";
			if (packageNames.length == versions.length) {
				for (int i = 0; i < packageNames.length; i++) {
					// Example: packages {"a.b", "c"} and versions {3, 0} append
					// packageName[]=a.b&profileVersion[]=3&packageName[]=c&profileVersion[]=0 to
					// the base.
					url += ((i == 0) ? "" : "&");
					try {
						url += POST_REQUEST_PACKAGE_NAME + "=" + URLEncoder.encode(packageNames[i], "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					url += "&" + POST_REQUEST_VERSION + "=" + versions[i];
				}
			} else {
				// Mismatched arrays send no request at all.
				return null;
			}

			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			try {

				HttpContext localContext = new BasicHttpContext();
				HttpGet httpGet = new HttpGet(url);

				HttpResponse response = httpClient.execute(httpGet, localContext);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line is rejoined with a newline, so the result always ends in one,
					// even if the body did not.
					xmlString += line + "\n";
				}

			} catch (ClientProtocolException e) {
				// After a failure the method still returns the text read so far, which may be
				// empty or a partial document.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releases the connection, and with it the response stream, on every path.
				httpClient.getConnectionManager().shutdown();
			}

			return xmlString;
		}

	}
	
	private ArrayList<DefaultProfile> extractDefaultProfiles(String xml) {
		synchronized (this) {
			ArrayList<DefaultProfile> returnProfiles = new ArrayList<DefaultProfile>();

			try {
				// the XmlPullParserFactory
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

				// get a new XmlPullParser object from the factory
				XmlPullParser parser = factory.newPullParser();

				// set the current input which is coming from the server
				parser.setInput(new StringReader(xml));
				// get the initial event type
				DefaultProfile tempProfile = null;
				int eventType = parser.getEventType();
				// in a while loop wait for the end of the document
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {

						// A mappings start tag opens a new profile with ID -1. A version that is
						// not an integer throws NumberFormatException, which ends parsing with
						// only the profiles finished before it.
						if (parser.getName().equals(TAG_MAPPINGS)) {
							String packageName = parser.getAttributeValue(ATTRIBUTE_PACKAGE_NAME_INDEX);
							int profileVersion = Integer.parseInt(parser.getAttributeValue(ATTRIBUTE_PROFILE_VERSION_INDEX));
							tempProfile = new DefaultProfile(-1, packageName, profileVersion);
						} else if (parser.getName().equals(TAG_KEY)) {
							// Example: name "DPAD_UP" with value "w" gives the DPAD_UP
							// press/release pair and KEYCODE_W, and both codes of the pair get
							// that key code. A key whose name or value is not found is skipped.
							Pair<Integer, Integer> keyName = getKeyNameTranslation(parser.getAttributeValue(ATTRIBUTE_KEY_NAME_INDEX));
							int keyValue = getKeyValueTranslation(parser.getAttributeValue(ATTRIBUTE_KEY_VALUE_INDEX));
							if (keyName != null && keyValue != -1)
							{
								tempProfile.addPair(keyName.first, keyValue);
								tempProfile.addPair(keyName.second, keyValue);
							}
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						if (parser.getName().equals(TAG_MAPPINGS)) {
							// A profile is kept only once its closing tag is reached, so a
							// document cut short drops the unfinished profile.
							returnProfiles.add(tempProfile);
						}
					}
					eventType = parser.next();
				}

				return returnProfiles;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached only after an exception, and holds the profiles completed before it.
			return returnProfiles;
		}
	}
	
	private Pair<Integer, Integer> getKeyNameTranslation(String keyName) {
		// Lowercasing matches the lower-case keys of xmlKeyToCodePairMapping; an unknown name
		// yields null.
		return MappingManager.xmlKeyToCodePairMapping.get(keyName.toLowerCase());
	}
	
	private int getKeyValueTranslation(String keyValue) {
		int keyCode = -1;
		// Lookup order: first the lower-cased table of named keys, then single letters and digits
		// by arithmetic, otherwise -1.
		String tempStr = keyValue.toLowerCase();
		// characterToKeyCodeTranslationLower stays null until MappingManager.createHashMaps runs,
		// and this call needs it built.
		if (MappingManager.characterToKeyCodeTranslationLower.containsKey(tempStr)) {
			keyCode = MappingManager.characterToKeyCodeTranslationLower.get(tempStr);
		} else if (tempStr.length() == 1) {
			if (Character.isLetter(tempStr.charAt(0))) {
				// Android's letter key codes run in order, so "d" gives KEYCODE_A + 3, which is
				// KEYCODE_D.
				keyCode = tempStr.charAt(0) - 'a' + KeyEvent.KEYCODE_A;
			} else if (Character.isDigit(tempStr.charAt(0))) {
				// Digit key codes also run in order, so "7" gives KEYCODE_0 + 7; "." never gets
				// here because the table above lists it.
				keyCode = tempStr.charAt(0) - '0' + KeyEvent.KEYCODE_0;
			}
		}

		return keyCode;
	}
	
	private void populateDatabaseWithProfiles(ArrayList<DefaultProfile> profiles) {
		// Profiles are saved one by one, in the order the server listed them.
		for (DefaultProfile dp : profiles) {
			NykoPreferences.getDatabase().saveDefaultProfile(dp);
		}
	}
}
