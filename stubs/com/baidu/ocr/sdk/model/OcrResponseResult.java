/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the service's answer, its
 * raw JSON; the typed results below extend it.
 */
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {
	private final String jsonRes;

	public OcrResponseResult(String jsonRes) {
		this.jsonRes = jsonRes;
	}

	public String getJsonRes() {
		return jsonRes;
	}
}
