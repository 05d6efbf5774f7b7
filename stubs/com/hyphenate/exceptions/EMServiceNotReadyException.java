/*
 * Stand-in for the Hyphenate IM SDK's "call cannot be made" exception (see EMCallManager for the codes).
 */
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
	public EMServiceNotReadyException(int errorCode, String message) {
		super(errorCode, message);
	}
}
