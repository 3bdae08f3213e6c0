/*
 * A profile stub that adds a version number (default 0) and orders stubs by name.
 */
package com.xtremelabs.nyko.profile;

public class GameProfileStub extends ProfileStubBase implements Comparable<ProfileStubBase> {

	int version = 0;
	
	public GameProfileStub(String name, String packageName, int profile_id) {
		super(name, packageName, profile_id);
	}

	public GameProfileStub(String name, String packageName, int profile_id, int version) {
		super(name, packageName, profile_id);
		this.version = version;	
	}
	
	public void setVersion(int v) {
		version = v;
	}
	
	public int getVersion() {
		return version;
	}
	
	@Override
	public int compareTo(ProfileStubBase another) {
		return getName().compareTo(another.getName());
	}
	
	public ProfileStub getProfileStub() {
		// The ID is passed as both the second and the third constructor argument.
		return new ProfileStub(getName(), getID(), getID());
	}

}
