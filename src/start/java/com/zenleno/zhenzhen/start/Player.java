package com.zenleno.zhenzhen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.vuieasechat.ui.CallActivity;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMFarSide;
import com.superrtc.sdk.VideoView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the start commands share: the steps played on the screen in front, and what is printed
 * after each (the texts shown, each toast, each activity started, and on a call screen what the far
 * side observes and whether the speaker is on). Steps, comma-separated:
 * tap:&lt;view id&gt;[/&lt;child index&gt;...], type:&lt;view id&gt;=&lt;text&gt;, item:&lt;list row&gt;,
 * hold:&lt;view id&gt;=&lt;ms&gt;, js:&lt;module method&gt;=&lt;json args&gt;,
 * send:&lt;CallActivity action&gt;[=&lt;enable&gt;], wait:&lt;ms&gt;, far:&lt;EMFarSide method&gt; (accept,
 * refuse, busy, noAnswer, hangUp) or far:network=&lt;CallState&gt;.
 */
class Player {
	/** A script callback that prints each answer. */
	static final UZModuleContext.Callback PRINT =
			(ret, err, keep) -> System.out.println("callback: ret=" + ret + " err=" + err + " keep=" + keep);

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Count of toasts already printed, so each toast is printed once.
	 */
	private int toasts;
	/** The screen in front: its views, and its activity (for a popup or dialog, the one below it). */
	View root;
	Activity front;
	/** The module that js: steps call. */
	UZModule module;
	/** Open the app's own activities that the screen in front starts, as the system does. */
	boolean follow;
	/** The screen is a call screen: print what the far side observes. */
	boolean call;

	void show(Activity activity) {
		front = activity;
		root = activity.getWindow().getDecorView();
		// Robolectric leaves the window's visibility GONE; a chronometer ticks only in a shown window
		root.dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	void call(String method, String args) throws Exception {
		System.out.println(module.getClass().getSimpleName() + ".jsmethod_" + method + "(" + args + ")");
		// The module needs a public jsmethod_<name>(UZModuleContext). args is the JSON text, and
		// every answer goes to PRINT.
		module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
				.invoke(module, new UZModuleContext(args, PRINT));
	}

	void play(String steps) throws Exception {
		// Steps are split on every comma, so no step's text or JSON may contain one.
		for (String step : steps.split(",")) {
			// What follows the first ':' is split at the first '=', so a value may itself contain
			// '='.
			String[] p = step.substring(step.indexOf(':') + 1).split("=", 2);
			if (step.startsWith("tap:")) {
				String[] child = p[0].split("/");
				View view = view(child[0]);
				for (int i = 1; i < child.length; i++) {
					// Each index picks a child of the previous view, which must be a ViewGroup.
					view = ((ViewGroup) view).getChildAt(Integer.parseInt(child[i]));
				}
				view.performClick();
			} else if (step.startsWith("type:")) {
				((TextView) view(p[0])).setText(p[1]);
			} else if (step.startsWith("item:")) {
				ListView list = findList(root);
				int n = Integer.parseInt(p[0]);
				// getChildAt(n) is the n-th row laid out. It matches adapter position n only while
				// the list's first row is at the top.
				list.performItemClick(list.getChildAt(n), n, n);
			} else if (step.startsWith("hold:")) {
				View view = view(p[0]);
				// A press at the view's centre, held for ms on Robolectric's clock.
				touch(view, MotionEvent.ACTION_DOWN);
				run(Long.parseLong(p[1]));
				touch(view, MotionEvent.ACTION_UP);
			} else if (step.startsWith("js:")) {
				call(p[0], p[1]);
			} else if (step.startsWith("send:")) {
				// from inside the app: the screens' receiver is not exported
				Intent intent = new Intent((String) CallActivity.class.getField(p[0]).get(null)).setPackage(app.getPackageName());
				if (p.length > 1) {
					intent.putExtra("enable", Boolean.parseBoolean(p[1]));
				}
				app.sendBroadcast(intent);
			} else if (step.startsWith("wait:")) {
				run(Long.parseLong(p[0]));
			} else if (step.startsWith("far:network")) {
				EMFarSide.network(EMCallStateChangeListener.CallState.valueOf(p[1]));
			} else if (step.startsWith("far:")) {
				EMFarSide.class.getMethod(p[0]).invoke(null);
			} else {
				// Unknown steps are skipped and print nothing.
				continue;
			}
			print(step);
		}
	}

	/** Lets the main looper, and meanwhile the screens' handler threads, run ms on Robolectric's clock. */
	static void run(long ms) throws InterruptedException {
		// Runs in slices of 100 ms with a real 20 ms sleep between them, so background threads can
		// post back. For example, 250 runs 100, 100 and 50.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
			Thread.sleep(20);
		}
	}

	/**
	 * Lets a second pass, then prints the texts shown, the new toasts, the far side of a call and the
	 * activities started; when following, the app's own one is opened and printed in turn.
	 */
	void print(String title) throws Exception {
		// Every printed step first lets one second pass.
		run(1000);
		System.out.println("== " + title);
		printTexts(root);
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			// The toast text is read by reflection from the shadow's field.
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		if (call) {
			VideoView local = EMFarSide.getLocalSurface();
			System.out.println("far side: voice " + (EMFarSide.isVoicePaused() ? "paused" : "on")
					+ ", video " + (EMFarSide.isVideoPaused() ? "paused" : "on")
					+ ", camera switches " + EMFarSide.getCameraSwitches()
					+ ", local view " + (local == null ? "none" : app.getResources().getResourceEntryName(local.getId()))
					+ "; speaker " + (((AudioManager) front.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn() ? "on" : "off"));
		}
		// Draining the queue prints each started activity once.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			System.out.println("started activity: " + i.toUri(0));
			// Only an explicit intent for the app's own package is followed. The nested print
			// drains any intents left in the queue.
			if (follow && i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
				// Reports the old screen before the new one takes its place.
				closed();
				Class<? extends Activity> screen = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
				show(Robolectric.buildActivity(screen, i).setup().get());
				print(screen.getSimpleName());
				return;
			}
		}
	}

	/** Prints that the activity in front has closed, if it has. */
	void closed() {
		if (front != null && front.isFinishing()) {
			System.out.println("(" + front.getClass().getSimpleName() + " closed)");
		}
	}

	/** Prints the broadcasts sent in the whole run. */
	void broadcasts() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast: " + i.toUri(0));
		}
	}

	private View view(String id) {
		return root.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	private ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// Depth-first; the first ListView found is used.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private void printTexts(View view) {
		// Views that are invisible or gone are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
