/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the parameters of the
 * text recognizers that also locate the words.
 */
package com.baidu.ocr.sdk.model;

public class GeneralParams extends BaseParams {
	public void setDetectDirection(boolean detectDirection) {
		put("detect_direction", detectDirection);
	}

	public void setVertexesLocation(boolean vertexesLocation) {
		put("vertexes_location", vertexesLocation);
	}

	public void setRecognizeGranularity(String granularity) {
		put("recognize_granularity", granularity);
	}
}
