/*
 * Stand-in for the Hyphenate IM SDK's "no call is on" exception (answer/reject/end with no call).
 */
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {
	public EMNoActiveCallException(String message) {
		super(803, message);
	}
}
