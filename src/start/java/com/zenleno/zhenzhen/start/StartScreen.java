/*
 * Fills the chat library's in-memory client from -Dim (sign-in, contacts, groups, messages,
 * offline users, an incoming call) and sets MyConfig from -Dconfig. It then shows one screen:
 * MorePopWindow or VoiceCallDialog on the launcher activity, or any other activity by class name
 * with the extras in its intent. Each step uses one Player: show sets its front activity, root
 * picks the view tree that is printed and stepped through, and call marks a call screen. fill and
 * configure run before any screen is built. After the steps it reports a popup or dialog that was
 * dismissed, then activities closed and broadcasts sent.
 */
package com.zenleno.zhenzhen.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.provider.Settings;

import com.dorrobex.vuieasechat.domain.IntentData;
import com.dorrobex.vuieasechat.ui.CallActivity;
import com.dorrobex.vuieasechat.ui.MorePopWindow;
import com.dorrobex.vuieasechat.ui.dialog.VoiceCallDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFarSide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.Configs;
import com.hyphenate.easeui.MyConfig;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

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
 * IM stand-in from JSON and setting the call screens' MyConfig from -Dconfig (callHint, hangupTime,
 * handsfreeEnable, netDisConnectedAutoExit; callStateModule always prints); then plays the steps
 * given (see Player) and prints the texts after each.
 * mvn -B -q test -Dtest=StartScreen -Dscreen=ChatListActivity -Dim='{...}' -Dextras='{...}' -Dsteps='...'
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a ringtone that plays, as on a phone
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Robolectric's shadow MediaPlayer needs MediaInfo for each data source it is given; this
		// gives the default ringtone URI a length of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A missing -Dim or -Dconfig parses as an empty object, so fill only resets and configure
		// keeps the current values except callHint.
		fill(new JSONObject(System.getProperty("im", "{}")));
		configure(new JSONObject(System.getProperty("config", "{}")));
		String screen = System.getProperty("screen", "ChatListActivity");
		JSONObject extras = new JSONObject(System.getProperty("extras", "{}"));
		Player player = new Player();
		// The launcher activity is shown first because the popup and the dialog need it as their
		// host.
		player.show(Robolectric.setupActivity(EntranceActivity.class));
		Activity host = player.front;
		MorePopWindow pop = null;
		Dialog dialog = null;
		if (screen.equals("MorePopWindow")) {
			// Both contexts are set before the popup is built; results sent to mAlwaysContext are
			// dropped, while those sent to rightButtonListener print through Player.PRINT.
			Configs.mAlwaysContext = new UZModuleContext("{}", (ret, err, keep) -> { });
			Configs.rightButtonListener = new UZModuleContext("{}", Player.PRINT);
			pop = new MorePopWindow(host, extras);
			pop.showPopupWindow(host.getWindow().getDecorView());
			// A popup has its own window, so root points the player at the popup's content rather
			// than at the host's views.
			player.root = pop.getContentView();
		} else if (screen.equals("VoiceCallDialog")) {
			// Only these six keys are read from the extras; optString with a null fallback gives
			// null, not an empty string, for an absent key, and isComingCall defaults to false.
			IntentData data = new IntentData();
			data.setUsername(extras.optString("username", null));
			data.setInvitee(extras.optString("invitee", null));
			data.setAvatar(extras.optString("avatar", null));
			data.setComingCall(extras.optBoolean("isComingCall"));
			data.setCreaterNickname(extras.optString("createrNickname", null));
			data.setAvatar_in(extras.optString("avatar_in", null));
			dialog = new VoiceCallDialog(host, data);
			dialog.show();
			player.root = dialog.getWindow().getDecorView();
			// For activities the same flag comes from an instanceof CallActivity check, but the
			// dialog is not an activity, so the flag is set here.
			player.call = true;
		} else {
			// A bare name is taken from the ui package, so ChatListActivity becomes
			// com.dorrobex.vuieasechat.ui.ChatListActivity; a name with a dot is used as it is.
			String name = screen.contains(".") ? screen : "com.dorrobex.vuieasechat.ui." + screen;
			Intent intent = new Intent(app, Class.forName(name));
			for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = extras.get(key);
				// Booleans are put in as booleans so getBooleanExtra can read them; every other
				// value, numbers and nested JSON included, goes in as text, so {"count":3} gives
				// the string extra "3".
				if (value instanceof Boolean) {
					intent.putExtra(key, (Boolean) value);
				} else {
					intent.putExtra(key, String.valueOf(value));
				}
			}
			// setup takes the activity through create, start and resume, so it is on screen before
			// the first print.
			player.show(Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get());
			player.call = player.front instanceof CallActivity;
		}
		// Tells the chosen tree it is visible before the first print, so views that react to that
		// change have already done so.
		player.root.dispatchWindowVisibilityChanged(View.VISIBLE);
		player.print(screen);
		player.play(System.getProperty("steps", ""));
		// A step may have dismissed the popup or dialog, which is checked here.
		if (pop != null && !pop.isShowing()) {
			System.out.println("(MorePopWindow closed)");
		}
		if (dialog != null && !dialog.isShowing()) {
			System.out.println("(VoiceCallDialog closed)");
		}
		player.closed();
		player.broadcasts();
	}

	/** Sets the MyConfig values that a module sets before it opens a call screen; its call-state callback prints. */
	private void configure(JSONObject config) throws Exception {
		// Only keys that are present change a value; the others keep the instance's current value,
		// except callHint, which becomes null when absent. For example, {"hangupTime":30} sets 30
		// and leaves handsfreeEnable as it was.
		MyConfig c = MyConfig.getInstance();
		c.setCallHint(config.optJSONObject("callHint"));
		c.setHangupTime(config.optInt("hangupTime", c.getHangupTime()));
		c.setHandsfreeEnable(config.optBoolean("handsfreeEnable", c.getHandsfreeEnable()));
		c.setNetDisConnectedAutoExit(config.optBoolean("netDisConnectedAutoExit", c.getNetDisConnectedAutoExit()));
		// Set on every run, so call-state results from the screen always print.
		c.setCallStateModule(new UZModuleContext("{}", Player.PRINT));
	}

	/** Signs in "user", adds "contacts", makes "groups" ({name, members}), stores "messages" ({from|to, text}), marks "offline" users and lets "ring" ({from, ext, video}) call in. */
	private void fill(JSONObject im) throws Exception {
		EMFarSide.reset();
		EMClient client = EMClient.getInstance();
		if (im.has("user")) {
			// The callbacks do nothing, so nothing is printed, whatever the result of the sign-in.
			client.login(im.getString("user"), "", new EMCallBack() {
				public void onSuccess() {}
				public void onProgress(int progress, String status) {}
				public void onError(int code, String error) {}
			});
		}
		JSONArray contacts = im.optJSONArray("contacts");
		// The null check in the loop condition makes a missing key skip the loop.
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
			// The group id comes from createGroup and not from the JSON, so printing it is the
			// only way to learn it.
			String id = client.groupManager().createGroup(g.getString("name"), "", members, "", null).getGroupId();
			System.out.println("group " + g.getString("name") + ": groupId " + id);
		}
		JSONArray messages = im.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			EMMessage message;
			// A message with from is received from that user; otherwise it is sent to the user in
			// to, and getString throws JSONException if to is missing too.
			if (m.has("from")) {
				message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
				message.setFrom(m.getString("from"));
			} else {
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setTo(m.getString("to"));
			}
			message.addBody(new EMTextMessageBody(m.getString("text")));
			// Marked SUCCESS so each message is saved as already completed.
			message.setStatus(EMMessage.Status.SUCCESS);
			client.chatManager().saveMessage(message);
		}
		JSONArray offline = im.optJSONArray("offline");
		for (int i = 0; offline != null && i < offline.length(); i++) {
			// Only the listed users are changed, and each is set offline.
			EMFarSide.setOnline(offline.getString(i), false);
		}
		JSONObject ring = im.optJSONObject("ring");
		if (ring != null) {
			// from is required; ext defaults to an empty string and video to false.
			EMFarSide.ring(ring.getString("from"), ring.optString("ext"), ring.optBoolean("video"));
		}
	}
}
