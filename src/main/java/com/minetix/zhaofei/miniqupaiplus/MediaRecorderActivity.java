/*
 * Full-screen recording screen built on TXUGCRecord. onStart checks permissions and starts a
 * preview in the TXCloudVideoView. A long press on WXRecordButton records to a timestamped path
 * under CameraUtils.cachePath. Releasing the button queues a stop through handler.
 * onRecordComplete then opens PlayerVideoActivity with the video and cover paths and finishes this
 * screen. Settings are copied from CameraUtils fields when the activity is created, and
 * mStartPreview keeps the preview from being started twice.
 */
package com.minetix.zhaofei.miniqupaiplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener, TXRecordCommon.ITXVideoRecordListener {
	// Null until startCameraPreview runs, and null again after onDestroy; every gesture callback
	// checks for this.
	private TXUGCRecord mTXCameraRecord;
	private TXCloudVideoView mVideoView;

	private CheckBox mCameraSwitch;
	private WXRecordButton wxRecordButton;
	private ImageView mTitleBack;

    //视频录制默认值
    private int mCurrentAspectRatio = 0;
    // Set by onActivityRotation: rotation 0 gives 1, 90 gives 0, 270 gives 2, and 180 keeps the
    // default 1.
    private int mHomeOrientation = 1;
    private int mRenderRotation = 0;
    // Guards startCameraPreview; onStop and onConfigurationChanged clear it so the next call
    // builds the preview again.
    private boolean mStartPreview = false;
    private int mRecommendQuality = 1;
    private int mMinDuration = CameraUtils.mMinDuration;
    private int mMaxDuration = CameraUtils.mMaxDuration;
    // Inverted from the shared back-camera flag and toggled by the switch checkbox.
    private boolean mFront = !CameraUtils.isBackCamera;
    private int mRecordSpeed = 2;
	// Computed once in onCreate, so every recording in this activity instance writes to the same
	// file.
	private String customVideoPath;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message that arrives while the progress dialog is showing is dropped, and nothing
			// retries the stop.
			if (!CustomProgressDialog.showing()) {
				mTitleBack.setVisibility(View.VISIBLE);
				mCameraSwitch.setVisibility(View.VISIBLE);
				mTXCameraRecord.stopRecord();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on for the whole time this window is shown, recording included.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loadViews();
		// 获取状态栏高度
		int statusBarHeight = 0;
		// The flag comes from the module's immersive-state check; otherwise the height stays 0 and
		// only the 20 dp margin applies.
		if (CameraUtils.mIsStatusBar) {
			// A result of 0 means the platform has no such dimension.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
		}
		RelativeLayout.LayoutParams recordBackParams = (RelativeLayout.LayoutParams) mCameraSwitch.getLayoutParams();
		// Example: a 72 px status bar plus 20 dp in pixels gives the switch's top margin.
		recordBackParams.topMargin = statusBarHeight + UZUtility.dipToPix(20);
		mCameraSwitch.setLayoutParams(recordBackParams);
		// CameraUtils.cachePath must already be set by jsmethod_record, because new File(null)
		// throws.
		customVideoPath = getCustomVideoOutputPath();
	}

	private void loadViews() {
		setContentView(UZResourcesIDFinder.getResLayoutID("activity_media_recorder"));
		mVideoView = (TXCloudVideoView) findViewById(UZResourcesIDFinder.getResIdID("record_preview"));
		mVideoView.enableHardwareDecode(true);

		mCameraSwitch = (CheckBox) findViewById(UZResourcesIDFinder.getResIdID("record_camera_switcher"));
		mCameraSwitch.setOnClickListener(this);

		wxRecordButton = (WXRecordButton) findViewById(UZResourcesIDFinder.getResIdID("record_controller"));

		mTitleBack = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("title_back"));
		mTitleBack.setOnClickListener(this);

		// Uses the same millisecond maximum that startCameraPreview passes as maxDuration.
		wxRecordButton.setMax(CameraUtils.mMaxDuration);
		wxRecordButton.setGestureListener(new WXRecordButton.GestureListener() {
			@Override
			public void onLongPressStart() {
				// Without the permissions no recorder was made, so the press is ignored.
				if (mTXCameraRecord == null) {
					return;
				}
				mTitleBack.setVisibility(View.GONE);
				mCameraSwitch.setVisibility(View.GONE);
				// The cover path is the video path with ".mp4" swapped for ".jpg", e.g. "clip.mp4"
				// becomes "clip.jpg".
				String customCoverPath = customVideoPath.replace(".mp4", ".jpg");
				mTXCameraRecord.startRecord(customVideoPath, customCoverPath);
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onLongPressEnd() {
				if (mTXCameraRecord == null) {
					return;
				}
				// Detaching the listener ignores later presses, so each activity instance records
				// one clip.
				wxRecordButton.setGestureListener(null);
				// The cast binds before the division, so milliseconds become whole seconds by
				// truncation: 1900 ms gives 1 and takes the delayed branch, while 2500 ms gives 2
				// and stops at once.
				int duration = (int) mTXCameraRecord.getPartsManager().getDuration() / 1000;
				// Clears earlier messages so that only one stop is queued.
				handler.removeCallbacksAndMessages(null);
				if (duration > 1) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessageDelayed(1000, 500);
				}
			}

			@Override
			public void onLongPressForceOver() {
				if (mTXCameraRecord == null) {
					return;
				}
				// Same stop path as onLongPressEnd, including the 500 ms delay for clips under two
				// whole seconds.
				wxRecordButton.setGestureListener(null);
				int duration = (int) mTXCameraRecord.getPartsManager().getDuration() / 1000;
				handler.removeCallbacksAndMessages(null);
				if (duration > 1) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessageDelayed(1000, 500);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved at runtime through UZResourcesIDFinder, so they are compared with if
		// chains instead of switch cases.
		if (id == UZResourcesIDFinder.getResIdID("title_back")) {
			onBackPressed();
		} else if (id == UZResourcesIDFinder.getResIdID("record_camera_switcher")) {
			// Toggles even when no recorder exists, so the chosen side reaches
			// simpleConfig.isFront when the preview starts later.
			mFront = !mFront;
			if (mTXCameraRecord != null) {
				mTXCameraRecord.switchCamera(mFront);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs first so startCameraPreview passes the current orientation to the recorder.
		onActivityRotation();
		if (hasPermission()) {
			startCameraPreview();
		} else {
			// When permissions are missing a request has already been made; the preview then
			// starts in onRequestPermissionsResult once they are granted.
			sendDataError("相机权限异常");
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request dialog does not stop this activity, so onStart does not run again after it.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			startCameraPreview();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		//隐藏窗口时候停止采集并隐藏预览
		if (mTXCameraRecord != null) {
			// Stops capture but keeps the recorder; clearing mStartPreview lets the next onStart
			// rebuild the preview.
			mTXCameraRecord.setVideoProcessListener(null);
			mTXCameraRecord.stopCameraPreview();
			mStartPreview = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A stop still pending from a short clip would reach the released recorder.
		handler.removeCallbacksAndMessages(null);
		if (mTXCameraRecord != null) {
			// Stops background music and preview, detaches the listener and deletes recorded parts
			// before releasing.
			mTXCameraRecord.stopBGM();
			mTXCameraRecord.stopCameraPreview();
			mTXCameraRecord.setVideoRecordListener(null);
			if (mTXCameraRecord.getPartsManager() != null) {
				mTXCameraRecord.getPartsManager().deleteAllParts();
			}
			mTXCameraRecord.release();
			mTXCameraRecord = null;
			mStartPreview = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onActivityRotation();
		// Restarts the preview so the new orientation is applied; the flag is cleared even without
		// a recorder so that startCameraPreview runs.
		if (mTXCameraRecord != null) {
			mTXCameraRecord.stopCameraPreview();
		}
		mStartPreview = false;
		startCameraPreview();
	}

	@Override
	public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
		// The dialog closes on any result; a negative retCode leaves this screen open.
		CustomProgressDialog.stop();
		if (result.retCode >= 0) {
			Intent data = new Intent(this, PlayerVideoActivity.class);
			data.putExtra("videoPath", result.videoPath);
			data.putExtra("thumbnailPath", result.coverPath);
			startActivity(data);
			finish();
		}
	}

	@Override
	public void onRecordEvent(int event, Bundle param) {
		// 3: camera failed to open, 4: microphone failed to open
		if (event == 3) {
			sendDataError(event, "摄像头打开失败，请检查权限");
		} else if (event == 4) {
			sendDataError(event, "麦克风打开失败，请检查权限");
		}
	}

	@Override
	public void onRecordProgress(long milliSecond) {
	}

	protected void onActivityRotation() {
		int mobileRotation = getWindowManager().getDefaultDisplay().getRotation();
		// Resets to defaults before the switch, so an unlisted rotation ends with orientation 1
		// and render rotation 0.
		mRenderRotation = 0;
		mHomeOrientation = 1;
		switch (mobileRotation) {
		case Surface.ROTATION_0:
			mHomeOrientation = 1;
			break;
		case Surface.ROTATION_90:
			mHomeOrientation = 0;
			break;
		case Surface.ROTATION_270:
			mHomeOrientation = 2;
			break;
		}
	}

	private boolean hasPermission() {
		// Below API 23, permissions are granted at install, so the method returns true.
		if (Build.VERSION.SDK_INT >= 23) {
			List<String> permissions = new ArrayList<>();
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.RECORD_AUDIO);
			}
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			// Requests only the missing permissions, with code 100; onRequestPermissionsResult
			// does not check that code.
			if (permissions.size() != 0) {
				ActivityCompat.requestPermissions(this,
						permissions.toArray(new String[0]),
						100);
				return false;
			}
		}
		return true;
	}

	private void startCameraPreview() {
		if (!mStartPreview) {
			mStartPreview = true;
			// Uses the application context. Listener, orientation, rotation and speed are set
			// before the preview starts; aspect ratio is set after.
			mTXCameraRecord = TXUGCRecord.getInstance(this.getApplicationContext());
			mTXCameraRecord.setVideoRecordListener(this);
			mTXCameraRecord.setHomeOrientation(mHomeOrientation);
			mTXCameraRecord.setRenderRotation(mRenderRotation);
			TXRecordCommon.TXUGCSimpleConfig simpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
			// Durations are the milliseconds copied from CameraUtils; needEdit false is passed in
			// the config.
			simpleConfig.videoQuality = mRecommendQuality;
			simpleConfig.minDuration = mMinDuration;
			simpleConfig.maxDuration = mMaxDuration;
			simpleConfig.isFront = mFront;
			simpleConfig.needEdit = false;
			mTXCameraRecord.setRecordSpeed(mRecordSpeed);
			mTXCameraRecord.startCameraSimplePreview(simpleConfig, mVideoView);
			mTXCameraRecord.setAspectRatio(mCurrentAspectRatio);
		}
	}
	@SuppressLint("SimpleDateFormat")
	private String getCustomVideoOutputPath() {
		File f = new File(CameraUtils.cachePath);
		if (!f.exists()) {
			// mkdir creates only the last directory level; jsmethod_record has already created the
			// full path with mkdirs.
			f.mkdir();
		}
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String time = sdf.format(new Date(currentTime));
		// Joined without a separator, so cachePath needs a trailing one, giving e.g. cachePath
		// plus "yyyyMMdd_HHmmssSSS.mp4".
		String tempOutputPath = CameraUtils.cachePath + time + ".mp4";
		return tempOutputPath;
	}

}
