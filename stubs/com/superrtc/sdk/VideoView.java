/*
 * Stand-in for the Hyphenate call SDK's video view (com.superrtc.sdk.VideoView): a SurfaceView that
 * remembers its scale mode; its renderer only records that it was released (no video is drawn).
 */
package com.superrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
	public enum EMCallViewScaleMode {
		EMCallViewScaleModeAspectFit, EMCallViewScaleModeAspectFill
	}

	public static class Renderer {
		private boolean disposed;

		/**
		 * Only sets a flag; the SDK's renderer releases its video resources.
		 */
		public void dispose() {
			disposed = true;
		}

		public boolean isDisposed() {
			return disposed;
		}
	}

	private EMCallViewScaleMode scaleMode = EMCallViewScaleMode.EMCallViewScaleModeAspectFit;
	private final Renderer renderer = new Renderer();

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleMode(EMCallViewScaleMode mode) {
		scaleMode = mode;
	}

	public EMCallViewScaleMode getScaleMode() {
		return scaleMode;
	}

	public Renderer getRenderer() {
		return renderer;
	}
}
