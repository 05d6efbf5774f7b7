/*
 * Stand-in for the JavaScript app engine's module base class: the engine creates one per module with
 * the web view of the page that uses it, and calls its jsmethod_ methods.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

public class UZModule {
	protected Context mContext;
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = webView.getActivity();
	}

	public Context context() {
		return mContext;
	}

	public Activity activity() {
		return mWebView.getActivity();
	}

	public void startActivity(Intent intent) {
		activity().startActivity(intent);
	}

	public String makeRealPath(String path) {
		return UZUtility.makeRealPath(path);
	}

	/** Whether the page draws under the status bar; this engine shows its pages below it. */
	public boolean inImmerseState() {
		return false;
	}
}
