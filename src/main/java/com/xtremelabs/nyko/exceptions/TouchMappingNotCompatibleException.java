/*
 * A checked exception with no message, cause or data; only its type carries meaning.
 */
package com.xtremelabs.nyko.exceptions;

public class TouchMappingNotCompatibleException extends Exception {

	private static final long serialVersionUID = 5025636219239845179L;

	public TouchMappingNotCompatibleException() {
	}
}
