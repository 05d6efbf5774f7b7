package com.zenleno.zhenzhen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.vuieasechat.domain.IntentData;
import com.dorrobex.vuieasechat.ui.MorePopWindow;
import com.dorrobex.vuieasechat.ui.dialog.VoiceCallDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFarSide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.hyphenate.easeui.Configs;

import java.time.Duration;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts a named screen with extras given as JSON and prints the texts it shows, after filling the
 * IM stand-in from JSON; then plays the steps given (a tap on a view id, or the far side of a call)
 * and prints the texts after each. Steps, comma-separated: tap:&lt;view id&gt;[/&lt;child index&gt;...], type:&lt;view id&gt;=&lt;text&gt;,
 * item:&lt;list row&gt;, far:&lt;EMFarSide method&gt; (accept, refuse, busy, noAnswer, hangUp) or
 * far:network=&lt;CallState&gt;.
 * mvn -B -q test -Dtest=StartScreen -Dscreen=ChatListActivity -Dim='{...}' -Dextras='{...}' -Dsteps='...'
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
	private Application app;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a ringtone that plays, as on a phone
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		fill(new JSONObject(System.getProperty("im", "{}")));
		String screen = System.getProperty("screen", "ChatListActivity");
		JSONObject extras = new JSONObject(System.getProperty("extras", "{}"));
		Activity host = Robolectric.setupActivity(EntranceActivity.class);
		Activity shown = null;
		MorePopWindow pop = null;
		View root;
		if (screen.equals("MorePopWindow")) {
			Configs.mAlwaysContext = new UZModuleContext("{}", (ret, err, keep) -> { });
			Configs.rightButtonListener = new UZModuleContext("{}",
					(ret, err, keep) -> System.out.println("callback: ret=" + ret));
			pop = new MorePopWindow(host, extras);
			pop.showPopupWindow(host.getWindow().getDecorView());
			root = pop.getContentView();
		} else if (screen.equals("VoiceCallDialog")) {
			IntentData data = new IntentData();
			data.setUsername(extras.optString("username", null));
			data.setInvitee(extras.optString("invitee", null));
			data.setAvatar(extras.optString("avatar", null));
			data.setComingCall(extras.optBoolean("isComingCall"));
			data.setCreaterNickname(extras.optString("createrNickname", null));
			data.setAvatar_in(extras.optString("avatar_in", null));
			Dialog dialog = new VoiceCallDialog(host, data);
			dialog.show();
			root = dialog.getWindow().getDecorView();
		} else {
			String name = screen.contains(".") ? screen : "com.dorrobex.vuieasechat.ui." + screen;
			Intent intent = new Intent(app, Class.forName(name));
			for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = extras.get(key);
				if (value instanceof Boolean) {
					intent.putExtra(key, (Boolean) value);
				} else {
					intent.putExtra(key, String.valueOf(value));
				}
			}
			shown = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
			root = shown.getWindow().getDecorView();
		}
		root.dispatchWindowVisibilityChanged(View.VISIBLE);
		print(screen, root);
		for (String step : System.getProperty("steps", "").split(",")) {
			String[] p = step.substring(step.indexOf(':') + 1).split("=", 2);
			if (step.startsWith("tap:")) {
				String[] child = p[0].split("/");
				View view = root.findViewById(UZResourcesIDFinder.getResIdID(child[0]));
				for (int i = 1; i < child.length; i++) {
					view = ((ViewGroup) view).getChildAt(Integer.parseInt(child[i]));
				}
				view.performClick();
			} else if (step.startsWith("type:")) {
				((TextView) root.findViewById(UZResourcesIDFinder.getResIdID(p[0]))).setText(p[1]);
			} else if (step.startsWith("item:")) {
				ListView list = findList(root);
				int n = Integer.parseInt(p[0]);
				list.performItemClick(list.getChildAt(n), n, n);
			} else if (step.startsWith("far:network")) {
				EMFarSide.network(EMCallStateChangeListener.CallState.valueOf(p[1]));
			} else if (step.startsWith("far:")) {
				EMFarSide.class.getMethod(p[0]).invoke(null);
			} else {
				continue;
			}
			print(step, root);
		}
		if (pop != null && !pop.isShowing()) {
			System.out.println("(MorePopWindow closed)");
		}
		if (shown != null && shown.isFinishing()) {
			System.out.println("(" + screen + " closed)");
		}
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			System.out.println("started activity: " + i.toUri(0));
		}
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast: " + i.toUri(0));
		}
	}

	/** Signs in "user", adds "contacts", makes "groups" ({name, members}), stores "messages" ({from|to, text}), marks "offline" users and lets "ring" ({from, ext, video}) call in. */
	private void fill(JSONObject im) throws Exception {
		EMFarSide.reset();
		EMClient client = EMClient.getInstance();
		if (im.has("user")) {
			client.login(im.getString("user"), "", new EMCallBack() {
				public void onSuccess() {}
				public void onProgress(int progress, String status) {}
				public void onError(int code, String error) {}
			});
		}
		JSONArray contacts = im.optJSONArray("contacts");
		for (int i = 0; contacts != null && i < contacts.length(); i++) {
			client.contactManager().addContact(contacts.getString(i), "");
		}
		JSONArray groups = im.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONArray m = g.getJSONArray("members");
			String[] members = new String[m.length()];
			for (int j = 0; j < members.length; j++) {
				members[j] = m.getString(j);
			}
			String id = client.groupManager().createGroup(g.getString("name"), "", members, "", null).getGroupId();
			System.out.println("group " + g.getString("name") + ": groupId " + id);
		}
		JSONArray messages = im.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			EMMessage message;
			if (m.has("from")) {
				message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
				message.setFrom(m.getString("from"));
			} else {
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setTo(m.getString("to"));
			}
			message.addBody(new EMTextMessageBody(m.getString("text")));
			message.setStatus(EMMessage.Status.SUCCESS);
			client.chatManager().saveMessage(message);
		}
		JSONArray offline = im.optJSONArray("offline");
		for (int i = 0; offline != null && i < offline.length(); i++) {
			EMFarSide.setOnline(offline.getString(i), false);
		}
		JSONObject ring = im.optJSONObject("ring");
		if (ring != null) {
			EMFarSide.ring(ring.getString("from"), ring.optString("ext"), ring.optBoolean("video"));
		}
	}

	/** Lets the main looper and the screens' handler threads run a while, then prints the texts shown. */
	private void print(String title, View root) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("== " + title);
		printTexts(root);
	}

	private ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private void printTexts(View view) {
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
