/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): what every recognize
 * request carries, the image file and its form parameters (sent as strings).
 */
package com.baidu.ocr.sdk.model;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public abstract class BaseParams {
	private File imageFile;
	private final Map<String, String> params = new TreeMap<>();

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	public File getImageFile() {
		return imageFile;
	}

	/** The form parameters, sorted by name. */
	public Map<String, String> getParams() {
		return params;
	}

	protected void put(String key, Object value) {
		params.put(key, String.valueOf(value));
	}
}
