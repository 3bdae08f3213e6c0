/*
 * Lightweight profile record of a name, an optional package name and an integer ID, ordered by
 * ascending ID. The two-argument constructor leaves packageName null, and compareTo returns 0 for
 * equal IDs whatever the names are.
 */
package com.xtremelabs.nyko.profile;

public class ProfileStubBase implements Comparable<ProfileStubBase> {

	String name, packageName;
	int id;

	public ProfileStubBase(String name, int id) {
		this.name = name;
		this.id = id;
	}
	
	public ProfileStubBase(String name, String packageName, int id) {
		this.name = name;
		this.packageName = packageName;
		this.id = id;
	}

	public String getName() {
		return name;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public int getID() {
		return id;
	}
	
	public long getIDlong(){
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	@Override
	public int compareTo(ProfileStubBase another) {
		return Integer.compare(id, another.getID());
	}

}
