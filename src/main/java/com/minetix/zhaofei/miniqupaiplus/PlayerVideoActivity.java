/*
 * On creation the player layout is inflated, and the thumbnail file is decoded into the cover
 * image. The VideoView is started on the video path, and both paths are reported as a success
 * through CameraUtils.mJsCallback.
 */
package com.minetix.zhaofei.miniqupaiplus;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.VideoView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the clip just recorded (extras videoPath, thumbnailPath) with its cover, and hands both
 * paths to the JS callback that MiniQuPaiModule.jsmethod_record stored.
 */
public class PlayerVideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UZResourcesIDFinder.getResLayoutID("activity_player_video"));
		String videoPath = getIntent().getStringExtra("videoPath");
		String thumbnailPath = getIntent().getStringExtra("thumbnailPath");

		ImageView cover = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("player_cover"));
		// decodeFile gives null for a file it can't decode, which leaves the cover empty.
		cover.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
		VideoView video = (VideoView) findViewById(UZResourcesIDFinder.getResIdID("player_video"));
		video.setVideoPath(videoPath);
		video.start();

		JSONObject ret = new JSONObject();
		try {
			// status true here mirrors the status false that BaseActivity sends on failure, so the
			// script can branch on one field.
			ret.put("status", true);
			ret.put("videoPath", videoPath);
			ret.put("thumbnailPath", thumbnailPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The flag is false here, where BaseActivity's error reports pass true to keep the
		// callback.
		CameraUtils.mJsCallback.success(ret, false);
	}
}
