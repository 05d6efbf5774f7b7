/*
 * Stand-in for the Hyphenate IM SDK's async result callback (EMCallBack).
 */
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String error);
}
