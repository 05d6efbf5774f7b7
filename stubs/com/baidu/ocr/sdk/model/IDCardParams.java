/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the identity card
 * recognizer's parameters.
 */
package com.baidu.ocr.sdk.model;

public class IDCardParams extends BaseParams {
	public void setDetectDirection(boolean detectDirection) {
		put("detect_direction", detectDirection);
	}

	/** "front" or "back". */
	public void setIdCardSide(String side) {
		put("id_card_side", side);
	}

	/** The compression quality (0-100) of the image as sent. */
	public void setImageQuality(int quality) {
		put("image_quality", quality);
	}
}
