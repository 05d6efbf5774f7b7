/*
 * Robolectric tests of the chat-list, contacts and single-chat screens, run against the EMClient
 * chat and contact managers after a login. setUp signs in as alice and clears Configs.avatarJson,
 * so an avatar JSON stored by one test's tap never reaches the next. Each test seeds messages or
 * contacts, builds a screen with Robolectric.buildActivity, then taps a row of the list the screen
 * keeps in its container view and checks the intent that was started. The static helpers here
 * (logging in, polling, writing a PNG and reading back a pixel, finding views by resource name)
 * are also imported by GroupAndPopupTest.
 */
package com.dorrobex.vuieasechat.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFarSide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.Configs;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreensTest {

	/**
	 * Resets EMFarSide before logging in; the callback ignores every outcome, so a failed login
	 * shows up only through later assertions.
	 */
	public static void login(String user) {
		EMFarSide.reset();
		EMClient.getInstance().login(user, "pw", new com.hyphenate.EMCallBack() {
			public void onSuccess() { }
			public void onProgress(int p, String s) { }
			public void onError(int c, String e) { }
		});
	}

	/**
	 * Sends a text from the signed-in user to `to`; the list tests read the newest of these
	 * messages back as a row's second line.
	 */
	static void send(String to, String text) {
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, to));
	}

	/**
	 * Polls up to 500 rounds, each sleeping 10 ms and then draining the main looper so work posted
	 * from other threads runs; after about 5 s the final assertTrue fails the test if done still
	 * does not hold.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** An 8x8 PNG of one colour in the app's files, as its fs:// path. */
	public static String png(String name, int color) throws Exception {
		// ARGB_8888 and a lossless PNG keep the exact colour, so a screen that decodes the file
		// shows that same value.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return "fs://" + name;
	}

	/** The centre pixel an ImageView shows. */
	public static int shown(ImageView v) {
		// Draws the drawable scaled into a 16x16 bitmap and samples (8, 8), so a one-colour image
		// reads back as its colour whatever size the view gave it.
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		v.getDrawable().setBounds(0, 0, 16, 16);
		v.getDrawable().draw(new Canvas(b));
		return b.getPixel(8, 8);
	}

	/**
	 * Centre pixel of the ease_default_avatar resource: the value a cell without its own avatar is
	 * expected to show.
	 */
	public static int defaultAvatar() {
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				UZResourcesIDFinder.getResDrawableID("ease_default_avatar"));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Looks the id up by its resource name; the generic return type lets callers assign to any
	 * View subtype, and a wrong type throws ClassCastException at that assignment.
	 */
	static <T extends View> T find(android.app.Activity a, String id) {
		return a.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	@Before
	public void setUp() {
		login("alice");
		// Cleared because a tap that forwards an avatar stores it in this static field, and one
		// test asserts it stays null.
		Configs.avatarJson = null;
	}

	/**
	 * Styling extras the tap tests expect to see forwarded unchanged to the chat screen.
	 */
	private Intent extras(Intent i) {
		return i.putExtra("title", "T").putExtra("titleColor", "#ff0000").putExtra("bgColor", "#0000ff")
				.putExtra("isPic", true).putExtra("bg", "fs://bg.png").putExtra("nickname", "{}");
	}

	/** The list in the container; taps row `row` and returns the screen opened (null for none). */
	private Intent tap(android.app.Activity a, int row) {
		// The list has no id of its own; it is the first child of the container view.
		ListView list = (ListView) ((ViewGroup) find(a, "container")).getChildAt(0);
		// performItemClick with a null view still runs the item listener for that position and id;
		// any intent it starts is queued on the activity's shadow.
		list.performItemClick(null, row, row);
		// Null when the tap started nothing, which the bad-avatar cases assert.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void chatListShowsConversationsAndOpensTheTappedOne() throws Exception {
		// Two messages to bob and one to carol make two conversations; bob's, which holds the
		// newest message, is expected in row 0.
		send("bob", "hi bob");
		send("carol", "hey");
		send("bob", "still there?");
		// dan has an avatar but no conversation; the forwarded avatar JSON keeps only alice, the
		// signed-in user, and bob, the tapped peer, so its length is 2.
		Intent start = (new Intent().putExtra("avatar", "{\"alice\":\"fs://a.png\",\"bob\":\"fs://b.png\",\"dan\":\"x\"}"));
		ChatListActivity a = Robolectric.buildActivity(ChatListActivity.class, extras(start)).setup().get();
		// Idling runs the main-thread work the list posts before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ((ViewGroup) find(a, "container")).getChildAt(0);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("bob", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("still there?", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		Intent chat = tap(a, 0);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob", chat.getStringExtra("userId"));
		assertEquals("T", chat.getStringExtra("title"));
		assertEquals("#ff0000", chat.getStringExtra("titleColor"));
		assertEquals("#0000ff", chat.getStringExtra("bgColor"));
		assertTrue(chat.getBooleanExtra("isPic", false));
		assertEquals("fs://bg.png", chat.getStringExtra("bg"));
		assertEquals("{}", chat.getStringExtra("nickname"));
		// The forwarded avatar is rebuilt rather than passed through, and the same object's JSON
		// is left in Configs.avatarJson.
		JSONObject avatar = new JSONObject(chat.getStringExtra("avatar"));
		assertEquals(2, avatar.length());
		assertEquals("fs://a.png", avatar.getString("alice"));
		assertEquals("fs://b.png", avatar.getString("bob"));
		assertEquals(avatar.toString(), Configs.avatarJson.toString());
		// a peer without an avatar gets an empty one
		assertEquals("", new JSONObject(tap(a, 1).getStringExtra("avatar")).getString("carol"));
	}

	@Test
	public void chatListWithoutAvatarOpensPlainChatButBadAvatarOpensNothing() {
		send("bob", "hi");
		// With no avatar extra the tap still opens the chat, but adds no avatar extra and leaves
		// Configs.avatarJson unset.
		ChatListActivity a = Robolectric.buildActivity(ChatListActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chat = tap(a, 0);
		assertEquals("bob", chat.getStringExtra("userId"));
		assertFalse(chat.hasExtra("avatar"));
		assertNull(Configs.avatarJson);

		// An avatar extra that is not JSON makes the tap start no screen at all.
		a = Robolectric.buildActivity(ChatListActivity.class, new Intent().putExtra("avatar", "not json")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(tap(a, 0));
	}

	@Test
	public void chatListOpenedAgainClosesAndRestartsWithTheNewIntent() {
		// A new intent for a live list screen is expected to finish it and start a fresh one
		// carrying the new extras.
		ActivityController<ChatListActivity> c = Robolectric.buildActivity(ChatListActivity.class, new Intent()).setup();
		c.newIntent(new Intent().putExtra("title", "Again"));
		assertTrue(c.get().isFinishing());
		assertEquals("Again", shadowOf(c.get()).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void contactsShowsTheContactsAndOpensTheTappedOne() throws Exception {
		// Contacts fill the list asynchronously, so the test polls the row count with waitFor
		// rather than idling once.
		EMClient.getInstance().contactManager().addContact("bob", "");
		EMClient.getInstance().contactManager().addContact("carol", "");
		ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class,
				extras(new Intent().putExtra("avatar", "{\"alice\":\"fs://a.png\",\"carol\":\"fs://c.png\"}"))).setup().get();
		ListView list = (ListView) ((ViewGroup) find(a, "container")).getChildAt(0);
		waitFor(() -> list.getCount() == 2);
		// Here the row view is itself the TextView, unlike the two-line rows of the chat list.
		assertEquals("carol", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		Intent chat = tap(a, 1);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("carol", chat.getStringExtra("userId"));
		assertEquals("T", chat.getStringExtra("title"));
		assertEquals("fs://bg.png", chat.getStringExtra("bg"));
		// org.json writes / as \/ when serialising, which shows the forwarded string is
		// re-serialised JSON holding alice and carol.
		assertEquals("{\"alice\":\"fs:\\/\\/a.png\",\"carol\":\"fs:\\/\\/c.png\"}", chat.getStringExtra("avatar"));
		assertEquals("fs://c.png", Configs.avatarJson.getString("carol"));

		// "[" is not valid JSON: the list still loads both contacts, but a tap starts nothing, as
		// on the chat list.
		a = Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("avatar", "[")).setup().get();
		ListView list2 = (ListView) ((ViewGroup) find(a, "container")).getChildAt(0);
		waitFor(() -> list2.getCount() == 2);
		assertNull(tap(a, 0));
	}

	@Test
	public void chatShowsTheConversationAndSendsText() {
		// One earlier message makes the chat open with one row.
		send("bob", "earlier");
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "bob").putExtra("titleColor", "#ff0000").putExtra("bgColor", "#0000ff"))
				.setup().get();
		TextView title = find(a, "title");
		assertEquals("bob", title.getText().toString());
		// #ff0000 parses to opaque red 0xffff0000 and bgColor #0000ff to 0xff0000ff on the title
		// bar.
		assertEquals(0xffff0000, title.getCurrentTextColor());
		assertEquals(0xff0000ff, ((ColorDrawable) find(a, "title_bar").getBackground()).getColor());
		ListView list = find(a, "message_list");
		assertEquals(1, list.getCount());

		EditText box = find(a, "et_sendmessage");
		box.setText("hello bob");
		// Sending appends a row at once, clears the input and leaves the message in bob's
		// conversation with status SUCCESS.
		find(a, "btn_send").performClick();
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		// The sender line shows the signed-in user, alice.
		assertEquals("alice", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("hello bob", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals("", box.getText().toString());
		EMMessage sent = EMClient.getInstance().chatManager().getConversation("bob").getLastMessage();
		assertEquals("bob", sent.getTo());
		assertEquals(EMMessage.Status.SUCCESS, sent.status());

		// Without a title extra the title falls back to the userId, as with bob above; with one it
		// wins, and a peer with no conversation opens an empty list.
		ChatActivity b = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "erin").putExtra("title", "Erin")).setup().get();
		assertEquals("Erin", ((TextView) find(b, "title")).getText().toString());
		assertEquals(0, ((ListView) find(b, "message_list")).getCount());
	}
}
