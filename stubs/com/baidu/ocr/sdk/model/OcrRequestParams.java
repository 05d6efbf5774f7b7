/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the parameters of the
 * card, licence and invoice recognizers, set by name.
 */
package com.baidu.ocr.sdk.model;

public class OcrRequestParams extends BaseParams {
	public void putParam(String key, Object value) {
		put(key, value);
	}
}
