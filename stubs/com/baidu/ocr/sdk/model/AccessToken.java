/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere): the access token that
 * initAccessTokenWithAkSk hands back.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
	private final String accessToken;

	public AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
