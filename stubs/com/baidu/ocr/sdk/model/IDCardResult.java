/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the identity card recognizer's answer.
 */
package com.baidu.ocr.sdk.model;

public class IDCardResult extends OcrResponseResult {
	public IDCardResult(String jsonRes) {
		// Only the raw JSON, unlike the SDK, whose IDCardResult also parses the card's fields.
		super(jsonRes);
	}
}
