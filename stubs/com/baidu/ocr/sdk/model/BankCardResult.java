/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the bank card recognizer's answer.
 */
package com.baidu.ocr.sdk.model;

public class BankCardResult extends OcrResponseResult {
	public BankCardResult(String jsonRes) {
		super(jsonRes);
	}
}
