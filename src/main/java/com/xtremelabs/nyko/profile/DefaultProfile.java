/*
 * Collects key pairs into a mapping that the profile owns; the id is the only field that can
 * change after construction.
 */
package com.xtremelabs.nyko.profile;

import java.util.HashMap;

/**
 * A game's built-in key mapping as served by the profile server: controller input code to
 * Android key code.
 */
public class DefaultProfile {

	private int id;
	private final String packageName;
	private final int version;
	private final HashMap<Integer, Integer> mapping = new HashMap<Integer, Integer>();

	public DefaultProfile(int id, String packageName, int version) {
		this.id = id;
		this.packageName = packageName;
		this.version = version;
	}

	public void addPair(int key, int value) {
		// A repeated key replaces its earlier value, so the last pair added wins.
		mapping.put(key, value);
	}

	public HashMap<Integer, Integer> getMapping() {
		// Returns the live map, so changes a caller makes alter this profile.
		return mapping;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersion() {
		return version;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "DefaultProfile " + id + " " + packageName + " v" + version + " " + mapping;
	}
}
