/*
 * Stand-in for the JavaScript app engine's application class: at app start it hands the engine
 * the app context that the resource finder and the utilities use.
 */
package com.uzmap.pkg;

import android.app.Application;

import com.uzmap.pkg.uzkit.UZUtility;

public class UZApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		UZUtility.setBaseContext(this);
	}
}
