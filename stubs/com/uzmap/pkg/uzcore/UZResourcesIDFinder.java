/*
 * Stand-in for the JavaScript app engine's resource lookup: modules find the app's resources by
 * name, in the app's own package.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzkit.UZUtility;

public class UZResourcesIDFinder {

	private static int find(String name, String type) {
		Context context = UZUtility.getBaseContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResLayoutID(String name) {
		return find(name, "layout");
	}

	public static int getResIdID(String name) {
		return find(name, "id");
	}

	public static int getResDrawableID(String name) {
		return find(name, "drawable");
	}

	public static int getResStringID(String name) {
		return find(name, "string");
	}

	public static int getResRawID(String name) {
		return find(name, "raw");
	}

	public static int getResStyleID(String name) {
		return find(name, "style");
	}

	public static String getString(String name) {
		return UZUtility.getBaseContext().getString(getResStringID(name));
	}
}
