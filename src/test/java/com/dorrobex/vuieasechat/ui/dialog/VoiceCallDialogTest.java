/*
 * Robolectric tests that drive VoiceCallDialog against EMFarSide, which plays the far side of each
 * call, for both an outgoing call and an incoming one. They check the views, the extras sent to
 * the peer, the intent broadcast when a call ends and the record written for it. Calls.signIn runs
 * before and after each test. show closes any earlier dialog and waits for its handler thread
 * before opening a new one, so at most one dialog and its thread are live at once.
 */
package com.dorrobex.vuieasechat.ui.dialog;

import static com.dorrobex.vuieasechat.ui.Calls.ended;
import static com.dorrobex.vuieasechat.ui.Calls.record;
import static com.dorrobex.vuieasechat.ui.Calls.settle;
import static com.dorrobex.vuieasechat.ui.Calls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.vuieasechat.domain.IntentData;
import com.dorrobex.vuieasechat.ui.Calls;
import com.hyphenate.chat.EMFarSide;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallDialogTest {
	/**
	 * The dialog now on screen, kept so tearDown can close it even when a test fails midway.
	 */
	private VoiceCallDialog dialog;

	@Before
	public void setUp() {
		Calls.signIn();
	}

	@After
	public void tearDown() {
		close();
		// Signs in again once the dialog is gone, matching setUp, so the next test starts signed
		// in.
		Calls.signIn();
	}

	/** Closes the dialog and waits for its handler thread, whose last act ends any call on. */
	private void close() {
		// A local copy, so the wait below watches this dialog's thread even if the field is
		// reassigned later.
		VoiceCallDialog d = dialog;
		if (d == null) return;
		d.dismiss();
		settle(() -> !d.callHandlerThread.isAlive());
	}

	private VoiceCallDialog show(IntentData data) {
		close();
		// Each dialog gets a fresh activity.
		dialog = new VoiceCallDialog(Robolectric.setupActivity(EntranceActivity.class), data);
		dialog.show();
		return dialog;
	}

	private static View view(VoiceCallDialog d, String id) {
		// View ids are looked up by resource name through UZResourcesIDFinder.
		return d.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	@Test
	public void outgoingCallInTheDialog() throws Exception {
		IntentData data = new IntentData();
		data.setUsername("bob");
		data.setInvitee("Bob");
		data.setAvatar("{\"bob\":\"b.png\",\"me\":\"m.png\"}");
		VoiceCallDialog d = show(data);
		assertEquals("Bob", ((TextView) view(d, "tv_nick")).getText().toString());
		settle(() -> "bob".equals(EMFarSide.getPeer()));
		// The ext is a JSON string whose avatar entry is itself a JSON string, so it is parsed
		// twice. The username-keyed map {"bob":"b.png","me":"m.png"} arrives as local b.png and
		// remote m.png.
		JSONObject avatar = new JSONObject(new JSONObject(EMFarSide.getLastExt()).getString("avatar"));
		assertEquals("b.png", avatar.getString("local"));
		assertEquals("m.png", avatar.getString("remote"));
		// The far side accepting is what makes the chronometer visible.
		EMFarSide.accept();
		assertEquals(View.VISIBLE, view(d, "chronometer").getVisibility());
		view(d, "mo_iv_mute").performClick();
		assertTrue(EMFarSide.isVoicePaused());
		view(d, "btn_hangup_call").performClick();
		Intent end = ended(0);
		// When the caller hangs up, the end intent carries state 4 and isCaller true.
		assertEquals(4, end.getIntExtra("state", -1));
		assertTrue(end.getBooleanExtra("isCaller", false));
		assertEquals("bob", end.getStringExtra("conversationId"));
		settle(() -> !d.isShowing());
		assertEquals(text("Has_been_cancelled"), record("bob"));

		close();
		Calls.signIn();
		// An empty username closes the dialog by itself and shows the illegal-name toast.
		data.setUsername("");
		VoiceCallDialog e = show(data);
		settle(() -> !e.isShowing());
		assertEquals(text("illegal_user_name"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incomingCallInTheDialogIsAnsweredOrRefused() {
		IntentData data = new IntentData();
		data.setUsername("alice");
		data.setComingCall(true);
		data.setCreaterNickname("Alice");
		EMFarSide.ring("alice", "{}", false);
		VoiceCallDialog d = show(data);
		// An incoming call rings until it is answered.
		assertTrue(d.ringtone.isPlaying());
		view(d, "btn_answer_call").performClick();
		// The calling flag is set asynchronously, so the test waits for it.
		settle(() -> d.calling);
		assertFalse(d.ringtone.isPlaying());
		EMFarSide.hangUp();
		Intent end = ended(0);
		// When the peer hangs up, the state is 0 and isCaller is false.
		assertEquals(0, end.getIntExtra("state", -1));
		assertFalse(end.getBooleanExtra("isCaller", true));
		settle(() -> !d.isShowing());
		assertEquals(text("Has_been_cancelled"), record("alice"));
		// the monitor started on accept ends with the dialog
		settle(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("CallMonitor")));

		close();
		Calls.signIn();
		EMFarSide.ring("alice", "{}", false);
		VoiceCallDialog e = show(data);
		view(e, "btn_refuse_call").performClick();
		// Index 1 is read here because the answered call's end was read earlier as index 0.
		assertEquals(4, ended(1).getIntExtra("state", -1));
		settle(() -> !e.isShowing());

		// avatars it cannot read still let the call ring and time out
		close();
		Calls.signIn();
		EMFarSide.ring("alice", "{}", false);
		// A local avatar that is empty.
		data.setAvatar_in("{\"local\":\"\"}");
		VoiceCallDialog f = show(data);
		assertTrue(f.ringtone.isPlaying());
		// Even with a bad avatar, the timeout hang-up is already scheduled.
		assertTrue(f.handler.hasCallbacks(f.timeoutHangup));
		IntentData out = new IntentData();
		out.setUsername("bob");
		out.setAvatar("not json");
		// show closes f first. An outgoing call whose avatar is not JSON still schedules its
		// timeout.
		VoiceCallDialog g = show(out);
		assertTrue(g.handler.hasCallbacks(g.timeoutHangup));
	}
}
