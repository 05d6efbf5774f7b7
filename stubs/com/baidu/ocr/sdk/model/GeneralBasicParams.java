/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the parameters of the
 * basic text recognizers (general, accurate, enhanced, web image).
 */
package com.baidu.ocr.sdk.model;

public class GeneralBasicParams extends BaseParams {
	public void setDetectDirection(boolean detectDirection) {
		put("detect_direction", detectDirection);
	}

	public void setLanguageType(String languageType) {
		put("language_type", languageType);
	}

	public void setDetectLanguage(boolean detectLanguage) {
		put("detect_language", detectLanguage);
	}
}
