/*
 * A checked exception with no message, cause or data; only its type carries meaning.
 */
package com.xtremelabs.nyko.exceptions;

public class TouchNotSupportedException extends Exception {

	private static final long serialVersionUID = 8849790596963528310L;

	public TouchNotSupportedException() {
	}
}
