package com.minetix.zhaofei.miniqupaiplus;

import java.io.File;

public class FileUtils {

	/** Size in MB of all files under dir, recursively; 0 for a missing dir. */
	public static double getDirSize(File dir) {
		// For example, 3,145,728 bytes gives 3.0.
		return bytes(dir) / (1024.0 * 1024.0);
	}

	private static long bytes(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// null for a missing or unreadable directory, which then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += bytes(child);
			}
		}
		return size;
	}

	/** Deletes dir with everything under it. */
	public static void deleteDir(File dir) {
		// Children go first, because a directory is deleted only once it is empty. Failed deletes
		// are ignored.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}
}
