/*
 * Robolectric tests of the group details screen and the popup menu, reusing ChatScreensTest's
 * login, image and view helpers. The group helper builds the screen, then waits on a latch posted
 * to its childHandler and idles the main looper, so the member fetch and any main-thread work it
 * posts are finished before assertions run. The popup test builds MorePopWindow from a JSON spec
 * and collects what it reports through Configs.rightButtonListener.
 */
package com.dorrobex.vuieasechat.ui;

import static com.dorrobex.vuieasechat.ui.ChatScreensTest.*;
import static com.uzmap.pkg.uzcore.UZResourcesIDFinder.getResIdID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.Configs;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupAndPopupTest {

	/** Opens the group screen and waits until its fetch thread and the main thread are done. */
	private GroupDetailsActivity group(Intent intent) throws Exception {
		GroupDetailsActivity a = Robolectric.buildActivity(GroupDetailsActivity.class, intent).setup().get();
		// The latch runs behind whatever the screen already posted to childHandler, so its
		// countDown means that work has run; idling afterwards runs what it posted to the main
		// thread.
		CountDownLatch fetched = new CountDownLatch(1);
		a.childHandler.post(fetched::countDown);
		// Fails the test if the latch is not reached within 5 seconds.
		assertTrue(fetched.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private String text(Activity a, String id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	@Test
	public void groupDetailsShowsOwnerThenMembers() throws Exception {
		login("alice");
		String id = EMClient.getInstance().groupManager()
				.createGroup("Hikers", "", new String[] {"bob", "carol"}, "", null).getGroupId();
		// Only bob gets an avatar file (green); alice and carol have none and are expected to show
		// the default avatar.
		String bob = png("bob.png", 0xff00ff00);
		GroupDetailsActivity a = group(new Intent().putExtra("groupId", id).putExtra("titleColor", "#ff0000")
				.putExtra("nickname", "{\"alice\":\"Al\",\"carol\":\"Caz\"}")
				.putExtra("groupAvatar", "{\"bob\":\"" + bob + "\"}"));
		// The owner plus two invited members gives a count of 3.
		assertEquals("Group members(3)", text(a, "tv_group_member_count"));
		assertEquals("Hikers", text(a, "title"));
		assertEquals(0xffff0000, ((TextView) find(a, "title")).getCurrentTextColor());
		GridView grid = find(a, "gv_group_member");
		// Owner first, then members in the order given; a nickname replaces the id where the
		// nickname JSON has one, so bob, with none, stays bob.
		String[] nicks = {"Al", "bob", "Caz"};
		int[] avatars = {defaultAvatar(), 0xff00ff00, defaultAvatar()};
		assertEquals(3, grid.getCount());
		for (int i = 0; i < 3; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(nicks[i], ((TextView) cell.findViewById(getResIdID("tv_nick"))).getText().toString());
			assertEquals(avatars[i], shown((ImageView) cell.findViewById(getResIdID("iv_avatar"))));
		}
		// The send-message button is expected to close the screen.
		find(a, "tv_send_msg").performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void groupDetailsWithoutNicknamesOrUnknownGroupShowsNoMembers() throws Exception {
		login("alice");
		String id = EMClient.getInstance().groupManager()
				.createGroup("Hikers", "", new String[] {"bob"}, "", null).getGroupId();
		GroupDetailsActivity a = group(new Intent().putExtra("groupId", id));
		assertEquals("Group members(2)", text(a, "tv_group_member_count"));
		// Without a nickname extra the count still reads 2, but the grid shows no cells.
		assertEquals(0, ((GridView) find(a, "gv_group_member")).getCount());
		find(a, "left_layout").performClick();
		assertTrue(a.isFinishing());

		// An unknown group id leaves the count text empty and the grid with no adapter, even with
		// both JSON extras present.
		a = group(new Intent().putExtra("groupId", "nope").putExtra("nickname", "{}").putExtra("groupAvatar", "{}"));
		assertEquals("", text(a, "tv_group_member_count"));
		assertNull(((GridView) find(a, "gv_group_member")).getAdapter());
	}

	@Test
	public void popupRowsReportTheirIndexAndToggle() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<JSONObject> got = new ArrayList<>();
		// Set to a context whose callback does nothing; only rightButtonListener records what the
		// popup reports.
		Configs.mAlwaysContext = new UZModuleContext("{}", (ret, err, keep) -> { });
		Configs.rightButtonListener = new UZModuleContext("{}", (ret, err, keep) -> got.add(ret));
		String scan = png("scan.png", 0xff0000ff);
		// The second row's file does not exist, so its ImageView is expected to have no drawable;
		// styles give the font size and the text colour.
		MorePopWindow pop = new MorePopWindow(a, new JSONObject("{\"popups\":[{\"title\":\"Scan\",\"image\":\"" + scan
				+ "\"},{\"title\":\"Add\",\"image\":\"fs://none.png\"}],\"styles\":{\"font\":18,\"textColor\":\"#ff0000\"}}"));
		LinearLayout rows = (LinearLayout) pop.getContentView();
		assertEquals(2, rows.getChildCount());
		ViewGroup row = (ViewGroup) rows.getChildAt(0);
		assertEquals(0xff0000ff, shown((ImageView) row.getChildAt(0)));
		assertNull(((ImageView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getDrawable());
		TextView title = (TextView) row.getChildAt(1);
		assertEquals("Scan", title.getText().toString());
		// The font value is taken as sp: the expected size in pixels is 18 scaled by the display
		// metrics.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, a.getResources().getDisplayMetrics()),
				title.getTextSize(), 0.01);
		assertEquals(0xffff0000, title.getCurrentTextColor());

		View anchor = a.getWindow().getDecorView();
		pop.showPopupWindow(anchor);
		assertTrue(pop.isShowing());
		// Tapping row 1 reports its index as reason and dismisses the popup.
		rows.getChildAt(1).performClick();
		assertEquals(1, got.get(0).getInt("reason"));
		assertFalse(pop.isShowing());

		// showPopupWindow toggles: the first call shows the popup, the second hides it, and
		// neither reports anything.
		pop.showPopupWindow(anchor);
		pop.showPopupWindow(anchor);
		assertFalse(pop.isShowing());
		assertEquals(1, got.size());
	}
}
