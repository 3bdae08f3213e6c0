/*
 * Adds a game ID to ProfileStubBase; the two-argument constructor leaves it at 0.
 */
package com.xtremelabs.nyko.profile;

public class ProfileStub extends ProfileStubBase {
	
	int gid = 0;
	
	public ProfileStub(String name, int id) {
		super(name, id);
	}
	
	public ProfileStub(String name, int id, int gameID) {
		super(name, id);
		gid = gameID;
	}
	
	public int getGameID(){
		return gid;
	}
}
