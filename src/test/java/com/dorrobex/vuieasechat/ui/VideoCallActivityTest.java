/*
 * Robolectric tests of the video call screen, with EMFarSide's static methods driving the other
 * side of the call and recording what the screen asks of it. setUp and tearDown both run
 * Calls.signIn, and start closes any screen still open first, since Calls.close waits for that
 * screen's call handler thread to finish. Outcomes are read from the call-end broadcasts and from
 * the call record message left in the peer's conversation.
 */
package com.dorrobex.vuieasechat.ui;

import static com.dorrobex.vuieasechat.ui.Calls.ended;
import static com.dorrobex.vuieasechat.ui.Calls.ends;
import static com.dorrobex.vuieasechat.ui.Calls.record;
import static com.dorrobex.vuieasechat.ui.Calls.settle;
import static com.dorrobex.vuieasechat.ui.Calls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFarSide;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
	private ActivityController<VideoCallActivity> controller;

	@Before
	public void setUp() {
		Calls.signIn();
	}

	@After
	public void tearDown() {
		// Closing first lets the old screen's handler thread end its call before signIn resets
		// EMFarSide for the next test.
		close();
		Calls.signIn();
	}

	private void close() {
		Calls.close(controller);
		controller = null;
	}

	private VideoCallActivity start(Intent extras) {
		// Waiting out the previous screen's handler thread keeps two screens from running a call
		// at once.
		close();
		controller = Calls.open(VideoCallActivity.class, extras);
		return controller.get();
	}

	private static View view(VideoCallActivity a, String id) {
		return a.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	@Test
	public void outgoingVideoCallShowsBothStreamsAndItsControls() {
		VideoCallActivity a = start(new Intent().putExtra("username", "bob").putExtra("invitee", "Bob"));
		// The call is placed off the main thread, so the test waits until EMFarSide has bob as its
		// peer.
		settle(() -> "bob".equals(EMFarSide.getPeer()));
		assertTrue(EMFarSide.isVideoCall());
		View local = view(a, "local_surface"), opposite = view(a, "opposite_surface");
		View bottom = view(a, "ll_bottom_container"), root = view(a, "root_layout");
		assertSame(local, EMFarSide.getLocalSurface());
		assertSame(opposite, EMFarSide.getOppositeSurface());
		root.performClick(); // ignored until the call is on
		assertEquals(View.VISIBLE, bottom.getVisibility());

		EMFarSide.accept();
		// Once the far side accepts, the local preview becomes visible.
		assertEquals(View.VISIBLE, local.getVisibility());
		local.performClick(); // the first tap swaps the two views
		assertSame(opposite, EMFarSide.getLocalSurface());
		assertSame(local, EMFarSide.getOppositeSurface());
		// A second tap swaps the surfaces back.
		local.performClick();
		assertSame(local, EMFarSide.getLocalSurface());
		view(a, "iv_switch_camera").performClick();
		// The switch does not reach EMFarSide synchronously, so the test waits for the count.
		settle(() -> EMFarSide.getCameraSwitches() == 1);
		// With the call on, each tap on the root toggles the bottom controls.
		root.performClick();
		assertEquals(View.GONE, bottom.getVisibility());
		root.performClick();
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// Leaving the screen pauses the outgoing video; pause then resume gives it back.
		controller.userLeaving();
		assertTrue(EMFarSide.isVideoPaused());
		controller.pause().resume();
		assertFalse(EMFarSide.isVideoPaused());

		view(a, "iv_hangup_call").performClick();
		Intent end = ended(0);
		assertEquals(4, end.getIntExtra("state", -1)); // CANCELLED: ended by this side
		// callType 1 marks a video call; the voice tests see 0.
		assertEquals(1, end.getIntExtra("callType", -1));
		settle(a::isFinishing);
		// The record is a text message in bob's conversation that carries the is_video_call
		// attribute.
		assertEquals(text("Has_been_cancelled"), record("bob"));
		assertTrue(EMClient.getInstance().chatManager().getConversation("bob").getLastMessage()
				.getBooleanAttribute("is_video_call", false));
	}

	private VideoCallActivity ringIn() {
		return start(new Intent().putExtra("username", "alice").putExtra("isComingCall", true)
				.putExtra("createrNickname", "Alice"));
	}

	@Test
	public void incomingVideoCallIsAnsweredOrRefusedAndClosesWhenAlreadyOver() {
		assertTrue(ringIn().isFinishing()); // the caller gave up before the screen opened

		close();
		Calls.signIn();
		int n = ends().size();
		// n skips broadcasts already sent, so ended(n) waits for this call's end.
		EMFarSide.ring("alice", "{}", true);
		VideoCallActivity a = ringIn();
		assertSame(view(a, "local_surface"), EMFarSide.getLocalSurface());
		assertTrue(a.ringtone.isPlaying());
		view(a, "btn_answer_call").performClick();
		// calling becomes true once the answer is taken, by which point the ringtone has stopped.
		settle(() -> a.calling);
		assertFalse(a.ringtone.isPlaying());
		EMFarSide.hangUp();
		Intent end = ended(n);
		assertEquals(0, end.getIntExtra("state", -1)); // ENDCALL: the far side hung up
		assertFalse(end.getBooleanExtra("isCaller", true));
		settle(a::isFinishing);

		close();
		Calls.signIn();
		EMFarSide.ring("alice", "{}", true);
		VideoCallActivity b = ringIn();
		view(b, "btn_refuse_call").performClick();
		// n + 1 because the answered call above sent the broadcast at index n.
		assertEquals(8, ended(n + 1).getIntExtra("state", -1)); // REFUSED
		settle(b::isFinishing);
		assertEquals(text("Refused"), record("alice"));
	}
}
