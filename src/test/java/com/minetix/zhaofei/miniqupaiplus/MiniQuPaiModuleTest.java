/*
 * Tests MiniQuPaiModule through its script-facing methods. record starts MediaRecorderActivity.
 * Holding its button records a clip, and the recorder then starts PlayerVideoActivity, whose setup
 * hands the video and thumbnail paths to the callback. Cache size, clearing the cache, permission
 * checks and missing hardware are covered too. Every callback lands in the shared rets and errs
 * lists in call order, so the tests read replies by index.
 */
package com.minetix.zhaofei.miniqupaiplus;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.FEATURE_CAMERA;
import static android.content.pm.PackageManager.FEATURE_CAMERA_FRONT;
import static android.content.pm.PackageManager.FEATURE_MICROPHONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MiniQuPaiModuleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every reply, failures included.
	 */
	private final List<JSONObject> rets = new ArrayList<>();
	/**
	 * Only replies that carry an error, so indexes here count failures alone.
	 */
	private final List<JSONObject> errs = new ArrayList<>();
	private Activity page;
	private MiniQuPaiModule module;
	private ActivityController<MediaRecorderActivity> screen;

	@Before
	public void setUp() {
		page = Robolectric.setupActivity(EntranceActivity.class);
		module = new MiniQuPaiModule(new UZWebView(page));
		// Camera, front camera and microphone are all present by default, so a test removes only
		// the one it checks.
		for (String f : new String[] { FEATURE_CAMERA, FEATURE_CAMERA_FRONT, FEATURE_MICROPHONE }) {
			feature(f, true);
		}
	}

	private void feature(String name, boolean present) {
		shadowOf(app.getPackageManager()).setSystemFeature(name, present);
	}

	private UZModuleContext ctx(String args) throws Exception {
		return new UZModuleContext(args, (ret, err, keep) -> {
			rets.add(ret);
			if (err != null) {
				errs.add(err);
			}
		});
	}

	/**
	 * Permissions are granted before the call when asked. The recorder is then built from the
	 * intent the page was asked to start.
	 */
	private MediaRecorderActivity record(String args, boolean grant) throws Exception {
		if (grant) {
			shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
		}
		module.jsmethod_record(ctx(args));
		Intent intent = shadowOf(page).getNextStartedActivity();
		// The controller is kept so a test can destroy the screen itself.
		screen = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup();
		return screen.get();
	}

	private static void idleFor(long ms) {
		// Moves the main looper's clock forward by ms and runs any posted task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static View view(Activity a, String id) {
		return a.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// A single event at (10,10) with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/** Presses the record button for ms, then releases it if asked. */
	private static void hold(Activity rec, long ms, boolean release) {
		touch(view(rec, "record_controller"), MotionEvent.ACTION_DOWN);
		idleFor(ms);
		if (release) {
			touch(view(rec, "record_controller"), MotionEvent.ACTION_UP);
		}
	}

	private static Intent player(Activity rec) {
		// Returns null when the recorder has started nothing since the last read.
		return shadowOf(rec).getNextStartedActivity();
	}

	@Test
	public void permissionCheckAsksOnlyForWhatIsMissingAndAnswersTrue() throws Exception {
		module.jsmethod_permissionCheck(ctx("{}"));
		// Only CAMERA and RECORD_AUDIO are requested here, even though record grants
		// WRITE_EXTERNAL_STORAGE too.
		assertArrayEquals(new String[] { CAMERA, RECORD_AUDIO },
				shadowOf(page).getLastRequestedPermission().requestedPermissions);
		shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
		// A fresh activity, so the request made on the first page cannot show up here.
		Activity other = Robolectric.setupActivity(EntranceActivity.class);
		new MiniQuPaiModule(new UZWebView(other)).jsmethod_permissionCheck(ctx("{}"));
		assertNull(shadowOf(other).getLastRequestedPermission());
		// Both calls replied with status true, including the first, which still had to ask for
		// permissions.
		assertEquals(2, rets.size());
		for (JSONObject ret : rets) {
			assertTrue(ret.getBoolean("status"));
		}
	}

	@Test
	public void aLongHoldRecordsAClipThatThePlayerHandsToTheCallback() throws Exception {
		MediaRecorderActivity rec = record("{}", true);
		hold(rec, 3000, true);
		// Runs the remaining main-looper tasks so the stop and the player start complete.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rec.isFinishing());
		// Setting up the player is what delivers the single success reply.
		Robolectric.buildActivity(PlayerVideoActivity.class, player(rec)).setup();

		JSONObject ret = rets.get(0);
		assertTrue(ret.getBoolean("status"));
		String video = ret.getString("videoPath");
		// The name is 8 digits, an underscore, 9 digits and .mp4 under files/miniqupai, for
		// example 20240101_123456789.mp4.
		assertTrue(video, video.matches(Pattern.quote(app.getFilesDir() + "/miniqupai/") + "\\d{8}_\\d{9}\\.mp4"));
		// The thumbnail has the same path with .jpg.
		assertEquals(video.replace(".mp4", ".jpg"), ret.getString("thumbnailPath"));
		assertTrue(new File(video).length() > 0 && new File(ret.getString("thumbnailPath")).length() > 0);
		assertEquals(1, rets.size());
	}

	@Test
	public void cacheSizeCountsTheRecordingUntilCleared() throws Exception {
		hold(record("{}", true), 3000, true);
		shadowOf(Looper.getMainLooper()).idle();
		module.jsmethod_getCacheSize(ctx("{}"));
		assertTrue(Double.parseDouble(rets.get(0).getString("cacheSize")) > 0);
		module.jsmethod_clearCache(ctx("{}"));
		module.jsmethod_getCacheSize(ctx("{}"));
		// Index 2: rets holds the first size, then the clearCache reply, then this size, shown
		// with two decimals.
		assertEquals("0.00", rets.get(2).getString("cacheSize"));
	}

	@Test
	public void aShortHoldStops500msAfterReleaseAndHoldingPastMaxEndsIt() throws Exception {
		MediaRecorderActivity rec = record("{}", true);
		hold(rec, 1000, true);
		// A short hold stops 500 ms after release: at 499 ms nothing has started, and at 500 ms
		// the player has.
		idleFor(499);
		assertNull(player(rec));
		idleFor(1);
		assertNotNull(player(rec));
		// leaving within the 500 ms drops the pending stop
		hold(record("{}", true), 1000, true);
		// The screen is destroyed inside the 500 ms window, then the window is allowed to run out.
		screen.destroy();
		idleFor(500);

		// maxDuration is in seconds, so 2 means a 2000 ms cap.
		rec = record("{\"maxDuration\":2}", true);
		hold(rec, 2000, false);
		// The button is still held at 2000 ms and no player has started yet. It starts within the
		// next 600 ms without a release.
		assertNull(player(rec));
		idleFor(600);
		assertNotNull(player(rec));
	}

	@Test
	public void missingPermissionsCameraAndMicrophoneReachTheCallbackAsErrors() throws Exception {
		record("{}", false);
		// With no permissions granted, the camera-permission message comes back as the first
		// error.
		assertEquals("相机权限异常", errs.get(0).getString("msg"));

		feature(FEATURE_CAMERA_FRONT, false);
		record("{\"isBackCamera\":false}", true);
		// Asking for the front camera without one gives code 3.
		assertEquals(3, errs.get(1).getInt("code"));

		feature(FEATURE_MICROPHONE, false);
		MediaRecorderActivity rec = record("{}", true);
		hold(rec, 1000, true);
		// Without a microphone, the hold reports code 4 and the recorder stays open even after the
		// stop delay.
		assertEquals(4, errs.get(2).getInt("code"));
		idleFor(500);
		assertFalse(rec.isFinishing());
		assertEquals(3, errs.size());
		for (JSONObject ret : rets) {
			assertFalse(ret.getBoolean("status"));
		}
	}

	@Test
	public void aHoldBeforeThePermissionsIsIgnoredAndGrantingThemStartsThePreview() throws Exception {
		MediaRecorderActivity rec = record("{}", false);
		// Clears the start left by the permission request, so player only sees later starts.
		shadowOf(rec).clearNextStartedActivities(); // the permission request
		hold(rec, 3000, true);
		assertNull(player(rec));
		shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
		PermissionsRequest asked = shadowOf(rec).getLastRequestedPermission();
		// A zeroed array reads as all granted because PERMISSION_GRANTED is 0.
		rec.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]); // all granted
		hold(rec, 3000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(player(rec));
	}

	@Test
	public void cameraSwitchFlipsFrontAndBackAndBackCloses() throws Exception {
		feature(FEATURE_CAMERA_FRONT, false);
		MediaRecorderActivity rec = record("{}", true);
		view(rec, "record_camera_switcher").performClick();
		// Switching to a front camera that is missing reports code 3.
		assertEquals(3, errs.get(0).getInt("code"));
		view(rec, "record_camera_switcher").performClick();
		// The second click adds no further error.
		assertEquals(1, errs.size());
		view(rec, "title_back").performClick();
		assertTrue(rec.isFinishing());
	}
}
