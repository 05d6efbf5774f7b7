/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the text recognizers' answer.
 */
package com.baidu.ocr.sdk.model;

public class GeneralResult extends OcrResponseResult {
	public GeneralResult(String jsonRes) {
		// Only the raw JSON, unlike the SDK, whose GeneralResult also parses the word list.
		super(jsonRes);
	}
}
