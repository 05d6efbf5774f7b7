/*
 * Stand-in for the JavaScript app engine's web view, which hosts the pages that call the modules.
 * The engine itself is not served anywhere; here it only carries the activity the page runs in.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {
	final Activity activity;

	public UZWebView(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
