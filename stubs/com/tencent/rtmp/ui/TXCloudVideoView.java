/*
 * Stand-in for the video recording SDK's preview view: the view the camera recorder draws its
 * preview into. The served SDK needs a camera and Android-only native libraries; here it is a
 * plain FrameLayout that shows nothing of its own.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
	private boolean mHardwareDecode;

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableHardwareDecode(boolean enable) {
		mHardwareDecode = enable;
	}
}
