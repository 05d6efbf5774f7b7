/*
 * Stand-in for the video recording SDK's shared recorder types: the listener the recorder reports
 * to, the result of a finished recording and the settings of a simple camera preview.
 */
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {

	public interface ITXVideoRecordListener {
		/** A recorder event: 3 the camera failed to open, 4 the microphone failed to open. */
		void onRecordEvent(int event, Bundle param);

		void onRecordProgress(long milliSecond);

		void onRecordComplete(TXRecordResult result);
	}

	public static class TXRecordResult {
		/** 0 when the clip was written, negative when there was nothing to write or writing failed. */
		public int retCode;
		public String videoPath;
		public String coverPath;
	}

	public static class TXUGCSimpleConfig {
		public int videoQuality;
		/** In milliseconds. */
		public int minDuration;
		public int maxDuration;
		public boolean isFront;
		public boolean needEdit;
	}
}
