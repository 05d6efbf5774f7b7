package com.quadatec.baiduocrrecognizer;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packaged (widget://) files live in the app's assets, which {@code new File(...)} can't open: this
 * copies one into the app's cache dir and gives the copy's path.
 */
public class MouleUtil {

	private static final String ASSET_PREFIX = "file:///android_asset/";

	/**
	 * The absolute path of a readable copy of the widget:// file; when it can't be copied (e.g. no
	 * such asset), the resolved path itself, which the reader then refuses as unreadable.
	 */
	public static String getReadPath(UZModule module, String widgetPath) {
		String realPath = module.makeRealPath(widgetPath);
		// Paths outside the assets, and null, are returned unchanged.
		if (realPath == null || !realPath.startsWith(ASSET_PREFIX)) {
			return realPath;
		}
		String asset = realPath.substring(ASSET_PREFIX.length());
		// The copy keeps the asset's relative path under the cache dir, so same-named assets in
		// different folders don't collide. Each call overwrites it.
		File copy = new File(module.context().getCacheDir(), asset);
		copy.getParentFile().mkdirs();
		try {
			InputStream in = module.context().getAssets().open(asset);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buf = new byte[8192];
				// read returns -1 at the end of the stream.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			// Removes any partial copy.
			copy.delete();
			return realPath;
		}
		return copy.getAbsolutePath();
	}
}
