/*
 * Touch handling runs a small state machine on a main-thread Handler. ACTION_DOWN marks a pending
 * press and schedules mLongPress after the system long-press timeout. When mLongPress fires, it
 * marks recording, stamps the start time and starts mTick, which checks every 30 ms against mMax.
 * ACTION_UP or ACTION_CANCEL removes both runnables and ends whichever state is current. onDraw
 * reads mRecording and mStart on each invalidate to draw the filled circle, the progress ring and
 * the centred word.
 */
package com.minetix.zhaofei.miniqupaiplus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

/**
 * The hold-to-record button: a press held past the long-press timeout starts a recording,
 * releasing ends it, a short tap is a click, and holding past the maximum ends it as forced over.
 * While recording the circle turns red and a ring shows the share of the maximum held so far.
 */
public class WXRecordButton extends View {
	/**
	 * Both the redraw interval and the limit check; a 10000 ms maximum means about 333 ticks.
	 */
	private static final int TICK_MS = 30;

	public interface GestureListener {
		void onLongPressStart();

		void onClick();

		void onLongPressEnd();

		void onLongPressForceOver();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArc = new RectF();
	private final String mWord;
	private GestureListener mListener;
	/**
	 * Zero until setMax is called. With 0 the first tick ends the recording at once, and onDraw
	 * skips the ring.
	 */
	private int mMax;
	/**
	 * True from ACTION_DOWN until the long press fires or the touch ends; only while it is true
	 * can ACTION_UP count as a click.
	 */
	private boolean mPressPending;
	private boolean mRecording;
	private long mStart;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			mPressPending = false;
			mRecording = true;
			mStart = SystemClock.uptimeMillis();
			if (mListener != null) {
				mListener.onLongPressStart();
			}
			mHandler.postDelayed(mTick, TICK_MS);
			invalidate();
		}
	};

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Past the limit the tick stops rescheduling itself. mPressPending is already false,
			// so the later ACTION_UP reports neither an end nor a click.
			if (SystemClock.uptimeMillis() - mStart >= mMax) {
				mRecording = false;
				if (mListener != null) {
					mListener.onLongPressForceOver();
				}
			} else {
				mHandler.postDelayed(this, TICK_MS);
			}
			invalidate();
		}
	};

	public WXRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWord = context.getString(UZResourcesIDFinder.getResStringID("rec_hold"));
	}

	/** The longest recording in milliseconds. */
	public void setMax(int max) {
		mMax = max;
	}

	public void setGestureListener(GestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPressPending = true;
			// If the finger lifts before this delay, ACTION_UP removes the runnable and the touch
			// counts as a click.
			mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Removing both runnables first means no late long press or tick can fire after the
			// touch ends.
			mHandler.removeCallbacks(mLongPress);
			mHandler.removeCallbacks(mTick);
			// A cancel ends a recording just like a release, but the click branch below needs
			// ACTION_UP, so a cancelled short press is not a click.
			if (mRecording) {
				mRecording = false;
				if (mListener != null) {
					mListener.onLongPressEnd();
				}
			} else if (mPressPending && event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
				mListener.onClick();
			}
			mPressPending = false;
			invalidate();
			break;
		}
		// Returning true even for ACTION_DOWN keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// A 160×160 view gives cx = cy = 80, stroke 10 and radius 70, so the ring's outer edge
		// reaches 75, inside the view.
		float stroke = Math.min(cx, cy) / 8f;
		float r = Math.min(cx, cy) - stroke;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mRecording ? Color.rgb(0xE5, 0x39, 0x35) : Color.WHITE);
		canvas.drawCircle(cx, cy, r, mPaint);
		if (mRecording && mMax > 0) {
			// The elapsed share of mMax, capped at 1. At 2500 ms of a 10000 ms maximum it sweeps
			// 90 degrees clockwise from the top, which is -90.
			float sweep = 360f * Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) mMax);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(stroke);
			mPaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
			mArc.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(mArc, -90, sweep, false, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mRecording ? Color.WHITE : Color.BLACK);
		mPaint.setTextSize(r / 2.5f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the text is centred vertically on cy.
		canvas.drawText(mWord, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
