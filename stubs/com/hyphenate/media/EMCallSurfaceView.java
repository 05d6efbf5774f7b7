/*
 * Stand-in for the Hyphenate call SDK's surface view used in layouts (a VideoView).
 */
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;

import com.superrtc.sdk.VideoView;

public class EMCallSurfaceView extends VideoView {
	public EMCallSurfaceView(Context context) {
		super(context);
	}

	public EMCallSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
