/*
 * Stand-in for the JavaScript app engine's utilities: the app context it keeps, unit and colour
 * conversion, the engine's path schemes (fs:// is the app's file storage, widget:// its packaged
 * files under assets/widget) and image loading from those paths.
 */
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.InputStream;

public class UZUtility {
	public static final String ASSET_PREFIX = "file:///android_asset/";
	private static Context sContext;

	public static void setBaseContext(Context context) {
		sContext = context;
	}

	public static Context getBaseContext() {
		return sContext;
	}

	public static int dipToPix(int dip) {
		return Math.round(dip * sContext.getResources().getDisplayMetrics().density);
	}

	/** "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)", "rgba(r,g,b,a)" or a colour name; else transparent. */
	public static int parseCssColor(String css) {
		if (css == null) {
			return Color.TRANSPARENT;
		}
		String c = css.trim().toLowerCase();
		try {
			if (c.startsWith("rgb")) {
				String[] p = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
				int alpha = p.length > 3 ? Math.round(Float.parseFloat(p[3].trim()) * 255) : 255;
				return Color.argb(alpha, Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
						Integer.parseInt(p[2].trim()));
			}
			if (c.length() == 4 && c.charAt(0) == '#') {
				c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
			}
			return Color.parseColor(c);
		} catch (RuntimeException e) {
			return Color.TRANSPARENT;
		}
	}

	public static String makeRealPath(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("fs://")) {
			return sContext.getFilesDir().getAbsolutePath() + "/" + path.substring("fs://".length());
		}
		if (path.startsWith("widget://")) {
			return ASSET_PREFIX + "widget/" + path.substring("widget://".length());
		}
		return path;
	}

	/** The image at an engine path or a file path, or null when it can't be read. */
	public static Bitmap getLocalImage(String path) {
		String real = makeRealPath(path);
		if (real == null || real.isEmpty()) {
			return null;
		}
		if (real.startsWith(ASSET_PREFIX)) {
			try (InputStream in = sContext.getAssets().open(real.substring(ASSET_PREFIX.length()))) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return null;
			}
		}
		return BitmapFactory.decodeFile(real.startsWith("file://") ? real.substring("file://".length()) : real);
	}
}
