/*
 * A checked exception that carries the name and KeyEvent of a rejected key, and sets no message.
 */
package com.xtremelabs.nyko.exceptions;

import android.view.KeyEvent;

public class InvalidKeyException extends Exception {

	private static final long serialVersionUID = 1L;
	private String keyName;
	private KeyEvent keyEvent;

	public InvalidKeyException(String keyname, KeyEvent e) {
		this.keyName = keyname;
		this.keyEvent = e;
	}
	
	public String getKeyName() {
		return keyName;
	}

	public KeyEvent getKeyEvent() {
		return keyEvent;
	}
}
