/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the listener that receives
 * either the service's answer or its error.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
	void onResult(T result);

	void onError(OCRError error);
}
