/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the error the service
 * answers with, a code and a message.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
	/** No access token: initAccessTokenWithAkSk has not succeeded yet. */
	public static final int NO_TOKEN = 1;
	/** An empty key or secret. */
	public static final int BAD_KEY = 2;
	/** The image file is missing or is not an image. */
	public static final int BAD_IMAGE = 3;

	private final int errorCode;

	public OCRError(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
