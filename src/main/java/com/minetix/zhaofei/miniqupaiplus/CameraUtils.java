/*
 * Static settings shared across the process. MiniQuPaiModule.jsmethod_record writes them before it
 * starts MediaRecorderActivity, which reads them as it opens.
 */
package com.minetix.zhaofei.miniqupaiplus;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class CameraUtils {
	/**
	 * Durations are in milliseconds; record overwrites both with seconds times 1000.
	 */
	public static int mMinDuration = 1000;
	public static int mMaxDuration = 8000;
	public static boolean isBackCamera = true; 
	public static String cachePath ;
	public static UZModuleContext mJsCallback;
	public static int mAspectRatio = 0;
	public static int mRecordResolution = -1;
	public static int mGop = 3;
	public static int mBiteRate = 1800;
	public static int mFps = 20;
	public static boolean mIsStatusBar = false;
}
