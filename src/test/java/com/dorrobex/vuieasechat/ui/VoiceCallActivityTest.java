/*
 * Robolectric tests of the voice call screen, with EMFarSide's static methods acting for the other
 * party and reporting what the screen did to the call. Each scenario starts from Calls.signIn;
 * tests that run several calls close the previous screen and sign in again in between, since start
 * here does not close anything. The tests cover an outgoing call with its tone, audio mode, mute,
 * handsfree and timer, the ways an outgoing call ends, calls stopped before they start, incoming
 * calls, unreadable avatar extras, and control through broadcasts, phone state and network events.
 * Results come from the call-end broadcasts, toasts and the call record message in the peer's
 * conversation.
 */
package com.dorrobex.vuieasechat.ui;

import static com.dorrobex.vuieasechat.ui.Calls.ended;
import static com.dorrobex.vuieasechat.ui.Calls.ends;
import static com.dorrobex.vuieasechat.ui.Calls.record;
import static com.dorrobex.vuieasechat.ui.Calls.settle;
import static com.dorrobex.vuieasechat.ui.Calls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFarSide;
import com.hyphenate.easeui.MyConfig;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallActivityTest {
	private ActivityController<VoiceCallActivity> controller;

	@Before
	public void setUp() {
		Calls.signIn();
	}

	@After
	public void tearDown() {
		close();
		Calls.signIn();
	}

	private void close() {
		Calls.close(controller);
		controller = null;
	}

	/**
	 * Unlike the video test's start, this does not close an open screen; callers close and sign in
	 * again first.
	 */
	private VoiceCallActivity start(Intent extras) {
		controller = Calls.open(VoiceCallActivity.class, extras);
		return controller.get();
	}

	/**
	 * The avatar extra names local and remote from this side; the ext sent to the callee has them
	 * swapped, so bob.png becomes local.
	 */
	private VoiceCallActivity callOut(String user) {
		return start(new Intent().putExtra("username", user).putExtra("invitee", "Bob")
				.putExtra("avatar", "{\"local\":\"me.png\",\"remote\":\"bob.png\"}").putExtra("bg", "#102030"));
	}

	private VoiceCallActivity ringIn() {
		// Puts alice's incoming voice call in place (false: not video) before the screen opens to
		// answer it.
		EMFarSide.ring("alice", "{}", false);
		return start(new Intent().putExtra("username", "alice").putExtra("isComingCall", true)
				.putExtra("createrNickname", "Alice"));
	}

	private static View view(VoiceCallActivity a, String id) {
		return a.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	@Test
	public void outgoingCallPlaysToneConnectsAndHangsUp() throws Exception {
		VoiceCallActivity a = callOut("bob");
		int tone = UZResourcesIDFinder.getResRawID("em_outgoing");
		// The outgoing tone plays from the screen's SoundPool once set-up has run, so the test
		// waits for it.
		settle(() -> shadowOf(a.soundPool).wasResourcePlayed(tone));
		assertEquals("bob", EMFarSide.getLastCallee());
		JSONObject ext = new JSONObject(EMFarSide.getLastExt());
		JSONObject avatar = new JSONObject(ext.getString("avatar"));
		assertEquals("bob.png", avatar.getString("local"));
		assertEquals("me.png", avatar.getString("remote"));
		assertEquals("#102030", ext.getString("bg"));
		AudioManager audio = a.audioManager;
		// While ringing out the audio mode is MODE_RINGTONE; once connected the speaker starts
		// off.
		assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());

		EMFarSide.accept();
		// accept shows the chronometer; mute and handsfree each toggle on every click.
		assertEquals(View.VISIBLE, view(a, "chronometer").getVisibility());
		assertFalse(audio.isSpeakerphoneOn());
		view(a, "mo_iv_mute").performClick();
		assertTrue(EMFarSide.isVoicePaused());
		view(a, "mo_iv_mute").performClick();
		assertFalse(EMFarSide.isVoicePaused());
		view(a, "mo_handsfree").performClick();
		assertTrue(audio.isSpeakerphoneOn());
		view(a, "mo_handsfree").performClick();
		assertFalse(audio.isSpeakerphoneOn());

		// 66 seconds of fake time give 01:05 on the chronometer, and the end broadcast reports 65
		// in its time extra.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
		assertEquals("01:05", ((TextView) view(a, "chronometer")).getText().toString());
		view(a, "btn_hangup_call").performClick();
		Intent end = ended(0);
		settle(a::isFinishing);
		assertEquals(4, end.getIntExtra("state", -1)); // CANCELLED: ended by this side
		assertEquals(65, end.getIntExtra("time", -1));
		assertEquals(0, end.getIntExtra("callType", -1));
		assertEquals("me", end.getStringExtra("localName"));
		assertEquals("bob", end.getStringExtra("remoteName"));
		assertEquals("bob", end.getStringExtra("conversationId"));
		assertTrue(end.getBooleanExtra("isCaller", false));
		assertEquals(text("Has_been_cancelled"), record("bob"));
		// Hanging up also clears the peer in EMFarSide.
		assertNull(EMFarSide.getPeer());
	}

	/**
	 * Runs one outgoing call to bob from a fresh sign-in: before sets conditions, farSide ends the
	 * call from the other side, then the end broadcast's state and bob's conversation are checked;
	 * n skips broadcasts sent earlier.
	 */
	private void outcome(Runnable before, Runnable farSide, int state, String record) {
		close();
		Calls.signIn();
		before.run();
		int n = ends().size();
		VoiceCallActivity a = callOut("bob");
		settle(() -> "bob".equals(EMFarSide.getLastCallee()));
		farSide.run();
		assertEquals(state, ended(n).getIntExtra("state", -1));
		settle(a::isFinishing);
		assertEquals(record, record("bob"));
		// Exactly one message is left: the call record.
		assertEquals(1, EMClient.getInstance().chatManager().getConversation("bob").getAllMessages().size());
	}

	@Test
	public void eachEndOfAnOutgoingCallLeavesItsRecord() {
		Runnable none = () -> { };
		// The states expected: refuse 2, busy 3, no answer 1, offline 6, transport error 7, and 0
		// when the screen's own timeout ends the call.
		outcome(none, EMFarSide::refuse, 2, text("The_other_party_has_refused_to"));
		outcome(none, EMFarSide::busy, 3, text("The_other_is_on_the_phone"));
		outcome(none, EMFarSide::noAnswer, 1, text("The_other_party_did_not_answer"));
		// the offline notice pushed to bob is taken out again: only the record stays
		outcome(() -> EMFarSide.setOnline("bob", false), none, 6, text("The_other_is_not_online"));
		// a call lost mid-way keeps NORMAL: the duration record
		outcome(none, () -> { EMFarSide.accept(); EMFarSide.disconnect(CallError.ERROR_TRANSPORT); }, 7,
				text("call_duration") + "00:00");
		// nobody answers within getHangupTime() seconds: the screen ends the call
		outcome(() -> MyConfig.getInstance().setHangupTime(1), none, 0, text("Has_been_cancelled"));
	}

	@Test
	public void callsTheServiceRefusesShowWhyAndClose() {
		// An empty name, a logged-out client and an incoming call already ringing each stop the
		// call before it starts, with the matching toast.
		String[][] cases = { { "", "illegal_user_name" }, { "out", "Is_not_yet_connected_to_the_server" },
				{ "busy", "The_other_is_on_the_phone" } };
		for (String[] c : cases) {
			close();
			Calls.signIn();
			if (c[0].equals("out")) EMClient.getInstance().logout();
			// A ringing incoming call makes the line busy for a new outgoing one.
			if (c[0].equals("busy")) EMFarSide.ring("alice", "{}", false);
			VoiceCallActivity a = callOut(c[0]);
			settle(a::isFinishing);
			assertEquals(text(c[1]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void incomingCallRingsAndIsAnsweredOrRefused() {
		VoiceCallActivity a = ringIn();
		assertEquals("Alice", ((TextView) view(a, "tv_nick")).getText().toString());
		// without avatar_in the top bar gets its plain colour and the set-up goes on to ring and time out
		assertTrue(a.ringtone.isPlaying());
		// timeoutHangup is queued on the screen's handler while the incoming call rings.
		assertTrue(a.handler.hasCallbacks(a.timeoutHangup));
		view(a, "btn_answer_call").performClick();
		settle(() -> view(a, "chronometer").getVisibility() == View.VISIBLE);
		assertFalse(a.ringtone.isPlaying());
		EMFarSide.hangUp();
		Intent end = ended(0);
		assertEquals(0, end.getIntExtra("state", -1)); // ENDCALL: the far side hung up
		assertFalse(end.getBooleanExtra("isCaller", true));
		settle(a::isFinishing);
		assertEquals(text("Has_been_cancelled"), record("alice"));

		close();
		Calls.signIn();
		VoiceCallActivity b = ringIn();
		view(b, "btn_refuse_call").performClick();
		assertEquals(4, ended(1).getIntExtra("state", -1)); // a refusal is recorded as cancelled
		settle(b::isFinishing);
		// After the refusal the call manager is back to IDLE.
		assertEquals(CallState.IDLE, EMClient.getInstance().callManager().getCallState());
	}

	@Test
	public void avatarsItCannotReadStillLetTheCallRingAndTimeOut() {
		// An avatar extra that is not JSON still lets the outgoing set-up queue its timeout.
		VoiceCallActivity a = start(new Intent().putExtra("username", "bob").putExtra("avatar", "not json"));
		assertTrue(a.handler.hasCallbacks(a.timeoutHangup));

		close();
		Calls.signIn();
		EMFarSide.ring("alice", "{}", false);
		// avatar_in with an empty local entry still lets the incoming call ring and queue its
		// timeout.
		VoiceCallActivity b = start(new Intent().putExtra("username", "alice").putExtra("isComingCall", true)
				.putExtra("avatar_in", "{\"local\":\"\"}"));
		assertTrue(b.ringtone.isPlaying());
		assertTrue(b.handler.hasCallbacks(b.timeoutHangup));
	}

	@Test
	public void broadcastsAndNetworkEventsControlTheCall() throws Exception {
		List<String> states = new ArrayList<>();
		// Collects, in order, each state the screen reports to the call-state module.
		MyConfig.getInstance().setCallStateModule(new UZModuleContext("{}", (ret, err, keep) -> states.add(ret.optString("state"))));
		// callHint supplies the network_unstable text shown in the toast and in the status view.
		MyConfig.getInstance().setCallHint(new JSONObject("{\"network_unstable\":\"Weak network\"}"));
		VoiceCallActivity a = callOut("bob");
		settle(() -> "bob".equals(EMFarSide.getPeer()));
		EMFarSide.accept();
		// The broadcasts are delivered through the main looper, so each step waits with settle.
		a.sendBroadcast(new Intent(CallActivity.PAUSE_ACTION));
		settle(EMFarSide::isVoicePaused);
		a.sendBroadcast(new Intent(CallActivity.RESUME_ACTION));
		settle(() -> !EMFarSide.isVoicePaused());
		// CALL_ACTION_HANDSFREE with enable false makes the handsfree button unclickable.
		a.sendBroadcast(new Intent(CallActivity.CALL_ACTION_HANDSFREE).putExtra("enable", false));
		settle(() -> !view(a, "mo_handsfree").isClickable());
		// a phone call pauses the voice while it is on, and gives it back after
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(EMFarSide.isVoicePaused());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(EMFarSide.isVoicePaused());

		EMFarSide.network(CallState.NETWORK_UNSTABLE);
		assertEquals("Weak network", ShadowToast.getTextOfLatestToast());
		assertEquals("Weak network", ((TextView) view(a, "tv_network_status")).getText().toString());
		EMFarSide.network(CallState.NETWORK_NORMAL);
		// With auto-exit on, a network disconnect ends the call from this side.
		MyConfig.getInstance().setNetDisConnectedAutoExit(true);
		EMFarSide.network(CallState.NETWORK_DISCONNECTED);
		assertEquals(4, ended(0).getIntExtra("state", -1)); // hung up by this side
		assertEquals(Arrays.asList("connected", "network_unstable", "network_normal", "network_disconnected"), states);

		close();
		Calls.signIn();
		VoiceCallActivity b = ringIn();
		// CALL_ACTION ends the ringing incoming call; the peer clears and the broadcast reports
		// state 4.
		b.sendBroadcast(new Intent(CallActivity.CALL_ACTION));
		settle(() -> EMFarSide.getPeer() == null);
		assertEquals(4, ended(1).getIntExtra("state", -1));
	}
}
