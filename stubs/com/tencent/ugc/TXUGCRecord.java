/*
 * Stand-in for the video recording SDK's camera recorder (a device: the served SDK needs a camera
 * and Android-only native libraries). The preview shows nothing; a camera or the microphone opens
 * when the device reports that hardware (PackageManager system features), otherwise the recorder
 * reports event 3 or 4. startRecord/stopRecord time the take with SystemClock and write the clip
 * (as many bytes as a 1800 kbps recording of that length) and a small JPEG cover at the given paths.
 */
package com.tencent.ugc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TXUGCRecord {
	private static final int EVT_CAMERA_FAILED = 3;
	private static final int EVT_MIC_FAILED = 4;
	/** Bytes per millisecond of a 1800 kbps clip. */
	private static final int BYTES_PER_MS = 1800 * 1000 / 8 / 1000;

	private static TXUGCRecord sInstance;

	private final Context mContext;
	private final PartsManager mPartsManager = new PartsManager();
	private TXRecordCommon.ITXVideoRecordListener mListener;
	private VideoProcessListener mProcessListener;
	private TXRecordCommon.TXUGCSimpleConfig mConfig;
	private TXCloudVideoView mPreviewView;
	private int mHomeOrientation;
	private int mRenderRotation;
	private int mRecordSpeed;
	private int mAspectRatio;
	private boolean mFront;
	private boolean mCameraOpen;
	private boolean mRecording;
	private long mPartStart;
	private String mVideoPath;
	private String mCoverPath;

	/** Receives the preview frames for custom processing; this preview produces none. */
	public interface VideoProcessListener {
	}

	/** The takes recorded so far. */
	public class PartsManager {
		private final List<Long> mParts = new ArrayList<>();

		/** Milliseconds recorded so far, the take in progress included. */
		public long getDuration() {
			long total = 0;
			for (long part : mParts) {
				total += part;
			}
			if (mRecording) {
				total += SystemClock.elapsedRealtime() - mPartStart;
			}
			return total;
		}

		public void deleteAllParts() {
			mParts.clear();
		}
	}

	private TXUGCRecord(Context context) {
		mContext = context;
	}

	/** One recorder per application. */
	public static synchronized TXUGCRecord getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new TXUGCRecord(app);
		}
		return sInstance;
	}

	public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
		mListener = listener;
	}

	public void setVideoProcessListener(VideoProcessListener listener) {
		mProcessListener = listener;
	}

	/**
	 * This and the three setters below only store the value, and nothing in this stub reads it;
	 * the SDK applies each to the preview or the recording.
	 */
	public void setHomeOrientation(int orientation) {
		mHomeOrientation = orientation;
	}

	public void setRenderRotation(int rotation) {
		mRenderRotation = rotation;
	}

	public void setRecordSpeed(int speed) {
		mRecordSpeed = speed;
	}

	public void setAspectRatio(int ratio) {
		mAspectRatio = ratio;
	}

	public void startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
		mConfig = config;
		mPreviewView = view;
		openCamera(config.isFront);
	}

	public void switchCamera(boolean isFront) {
		if (mPreviewView != null) {
			openCamera(isFront);
		}
	}

	private void openCamera(boolean front) {
		mFront = front;
		mCameraOpen = hasFeature(front ? PackageManager.FEATURE_CAMERA_FRONT : PackageManager.FEATURE_CAMERA);
		if (!mCameraOpen) {
			event(EVT_CAMERA_FAILED, "camera " + (front ? "front" : "back") + " not available");
		}
	}

	public void stopCameraPreview() {
		mCameraOpen = false;
		mPreviewView = null;
	}

	/** Starts a take; nothing is recorded while the camera or the microphone can't be opened. */
	public void startRecord(String videoPath, String coverPath) {
		if (!mCameraOpen || mRecording) {
			return;
		}
		if (!hasFeature(PackageManager.FEATURE_MICROPHONE)) {
			event(EVT_MIC_FAILED, "microphone not available");
			return;
		}
		mVideoPath = videoPath;
		mCoverPath = coverPath;
		mPartStart = SystemClock.elapsedRealtime();
		mRecording = true;
	}

	/** Ends the take and writes the clip and its cover; without a take the result is negative. */
	public void stopRecord() {
		TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
		result.retCode = -1;
		if (mRecording) {
			long duration = SystemClock.elapsedRealtime() - mPartStart;
			mRecording = false;
			mPartsManager.mParts.add(duration);
			try {
				writeClip(mVideoPath, duration * BYTES_PER_MS);
				writeCover(mCoverPath);
				result.retCode = 0;
				result.videoPath = mVideoPath;
				result.coverPath = mCoverPath;
			} catch (IOException e) {
				result.retCode = -2;
			}
		}
		if (mListener != null) {
			mListener.onRecordComplete(result);
		}
	}

	public PartsManager getPartsManager() {
		return mPartsManager;
	}

	/** No background music is ever played by this recorder. */
	public void stopBGM() {
	}

	public void release() {
		stopCameraPreview();
		mRecording = false;
		mListener = null;
		mProcessListener = null;
		synchronized (TXUGCRecord.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private boolean hasFeature(String feature) {
		return mContext.getPackageManager().hasSystemFeature(feature);
	}

	private void event(int event, String description) {
		if (mListener != null) {
			Bundle param = new Bundle();
			param.putString("description", description);
			mListener.onRecordEvent(event, param);
		}
	}

	/**
	 * The clip is only zero bytes, as many as a 1800 kbps take of that length would fill; the SDK
	 * writes an encoded video that players can open.
	 */
	private static void writeClip(String path, long size) throws IOException {
		byte[] chunk = new byte[64 * 1024];
		try (OutputStream out = new FileOutputStream(path)) {
			for (long left = size; left > 0; left -= chunk.length) {
				out.write(chunk, 0, (int) Math.min(left, chunk.length));
			}
		}
	}

	private static void writeCover(String path) throws IOException {
		Bitmap cover = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		cover.eraseColor(Color.DKGRAY);
		try (OutputStream out = new FileOutputStream(path)) {
			cover.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			cover.recycle();
		}
	}
}
