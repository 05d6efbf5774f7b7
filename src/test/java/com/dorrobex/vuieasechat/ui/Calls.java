package com.dorrobex.vuieasechat.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.provider.Settings;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFarSide;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.MyConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the call tests: a fresh IM stand-in with "me" signed in, waiting, the results. */
public final class Calls {

	/** Resets the IM stand-in and the MyConfig fields the tests change; signs "me" in. */
	public static void signIn() {
		EMFarSide.reset();
		MyConfig c = MyConfig.getInstance();
		// Tests that need the no-answer timeout lower it, so it is put back to 50 here before each
		// test runs.
		c.setHangupTime(50);
		c.setCallHint(null);
		c.setCallStateModule(null);
		c.setNetDisConnectedAutoExit(false);
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// the phone's default ringtone, playable by Robolectric's media player
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The callbacks are left empty because nothing waits on the login result here.
		EMClient.getInstance().login("me", "pw", new EMCallBack() {
			public void onSuccess() {}
			public void onProgress(int p, String s) {}
			public void onError(int code, String e) {}
		});
	}

	/** Starts a call screen with these extras. */
	public static <T extends CallActivity> ActivityController<T> open(Class<T> screen, Intent extras) {
		// setup() takes the screen through create, start and resume, so its call set-up has
		// already begun when this returns.
		ActivityController<T> c = Robolectric.buildActivity(screen,
				extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
		// Robolectric leaves the window's visibility GONE; a chronometer ticks only in a shown window
		c.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		return c;
	}

	/** Destroys the screen and waits for its handler thread, whose last act ends any call on. */
	public static void close(ActivityController<? extends CallActivity> c) {
		if (c == null) return;
		CallActivity a = c.get();
		c.destroy();
		// The next test resets EMFarSide and signs in again, so the handler thread must be gone
		// first or it could end a call that belongs to the next test.
		settle(() -> !a.callHandlerThread.isAlive());
	}

	/** Runs the main looper until done holds; the call handler thread runs for real meanwhile. */
	public static void settle(BooleanSupplier done) {
		// The deadline is in real time. Each pass moves the fake clock 50 ms and sleeps 10 ms, so
		// the fake clock can run well past 5 s before the assert fails.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// the fake clock moves on too, so the handler thread's delayed messages come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// This gives the real handler thread time to work between passes of the main looper.
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** The call-end broadcasts sent so far. */
	public static List<Intent> ends() {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only call-end broadcasts are kept, so the n passed to ended() counts call-end broadcasts
		// alone.
		all.removeIf(i -> !"com.dorrobex.uieasechat.callendlistener".equals(i.getAction()));
		return all;
	}

	/** Waits for the call-end broadcast after the first n and returns it. */
	public static Intent ended(int n) {
		settle(() -> ends().size() > n);
		// Callers pass the count taken before their call, so ends left by earlier calls in the
		// same test are skipped.
		return ends().get(n);
	}

	/** Text of the newest message in the conversation with the user (the call record). */
	public static String record(String user) {
		EMConversation c = EMClient.getInstance().chatManager().getConversation(user);
		return ((EMTextMessageBody) c.getLastMessage().getBody()).getMessage();
	}

	/**
	 * Strings are looked up by resource name, so assertions follow the app's own text.
	 */
	public static String text(String name) {
		return RuntimeEnvironment.getApplication().getString(com.uzmap.pkg.uzcore.UZResourcesIDFinder.getResStringID(name));
	}
}
