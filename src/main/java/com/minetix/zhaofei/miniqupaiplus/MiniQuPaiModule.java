/*
 * JavaScript methods for the host web view. record copies options into CameraUtils and launches
 * MediaRecorderActivity. getCacheSize and clearCache work on CameraUtils.cachePath, which record
 * sets. The successPublic overloads send a JSON object with a "status" key, plus an optional extra
 * key, through the module context.
 */
package com.minetix.zhaofei.miniqupaiplus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniQuPaiModule extends UZModule {
	private final int PERMISSION_REQUEST_CODE = 1;
	private final String[] permissionManifest = {
			Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

	public MiniQuPaiModule(UZWebView webView) {
		super(webView);
	}

	/**
	 * 动态申请权限
	 */
	@UzJavascriptMethod
	public void jsmethod_permissionCheck(UZModuleContext moduleContext) {
		// Requests both permissions if either is missing, then reports status true at once, before
		// the user answers.
		if (Build.VERSION.SDK_INT >= 23) {
			boolean permissionState = true;
			for (String permission : permissionManifest) {
				if (PermissionChecker.checkSelfPermission(context(), permission) != PackageManager.PERMISSION_GRANTED) {
					permissionState = false;
				}
			}
			if (!permissionState) {
				ActivityCompat.requestPermissions(activity(), permissionManifest, PERMISSION_REQUEST_CODE);
			}
		}
		successPublic(moduleContext);
	}
	/**
	 * js录制入口
	 */
	@UzJavascriptMethod
	public void jsmethod_record(UZModuleContext moduleContext) {
		// Durations arrive in seconds and are multiplied by 1000 below, so maxDuration 8 becomes
		// 8000 ms.
		int minDuration = moduleContext.optInt("minDuration", 1);
		int maxDuration = moduleContext.optInt("maxDuration", 8);
		int bitRate = moduleContext.optInt("bitRate",1800);
		Boolean isBackCamera = moduleContext.optBoolean("isBackCamera", true);
		String videoPath = makeRealPath("fs://miniqupai/");
		File f = new File(videoPath);
		if (!f.exists()) {
			// mkdirs creates any missing parent directories as well.
			f.mkdirs();
		}
		// The context is kept in a static field and so outlives this call.
		CameraUtils.mJsCallback = moduleContext;
		CameraUtils.cachePath = videoPath;
		CameraUtils.mMaxDuration = maxDuration * 1000;
		CameraUtils.mMinDuration = minDuration * 1000;
		CameraUtils.isBackCamera = isBackCamera;
		CameraUtils.mBiteRate = bitRate ;
		// MediaRecorderActivity reads this flag in onCreate to move its camera switch below the
		// status bar.
		CameraUtils.mIsStatusBar = inImmerseState();
		Intent intent = new Intent(context(), MediaRecorderActivity.class);
		startActivity(intent);

	}
	/**
	 * 获取缓存大小 
	 */
	@UzJavascriptMethod
	public void jsmethod_getCacheSize(UZModuleContext moduleContext) {
		// Depends on record having set cachePath earlier in this process.
		File workFile = new File(CameraUtils.cachePath);
		double cacheSize = FileUtils.getDirSize(workFile);
		// "0.00" always gives two decimals, e.g. 0 becomes "0.00".
		successPublic(moduleContext, "cacheSize", new DecimalFormat("0.00").format(cacheSize));
	}
	/**
	 * 清空缓存
	 */
	@UzJavascriptMethod
	public void jsmethod_clearCache(UZModuleContext moduleContext) {
		// Deletes the directory that record creates and that MediaRecorderActivity writes clips
		// into.
		FileUtils.deleteDir(new File(CameraUtils.cachePath));
		successPublic(moduleContext);
	}

	public void successPublic(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			if (moduleContext != null) {
				moduleContext.success(ret, false);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void successPublic(UZModuleContext moduleContext, boolean status) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", status);
			if (moduleContext != null) {
				moduleContext.success(ret, false);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void successPublic(UZModuleContext moduleContext, String key,
			Object value) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			// A null or empty key is skipped, so only "status" is sent.
			if (!TextUtils.isEmpty(key)) {
				ret.put(key, value);
			}
			if (moduleContext != null) {
				moduleContext.success(ret, false);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void setJSONObject(JSONObject data, String key, Object value) {
		try {
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
