/*
 * Tests the two call member views. ConferenceVoiceMemberView takes its avatar from the JSON string
 * passed to setUser and shows or hides icons by state. GroupMemberView takes its avatar from
 * Configs.avatarJson and hides it while video is off. Colours are read with ChatScreensTest's
 * shown and compared with its defaultAvatar.
 */
package com.dorrobex.vuieasechat.conference;

import static com.dorrobex.vuieasechat.ui.ChatScreensTest.*;
import static com.uzmap.pkg.uzcore.UZResourcesIDFinder.getResIdID;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hyphenate.easeui.Configs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberViewsTest {

	private static <T extends View> T attach(T view) {
		Activity a = Robolectric.setupActivity(Activity.class);
		// Gives the view a 200 by 200 place in an activity, so it is laid out before it is drawn.
		a.setContentView(view, new ViewGroup.LayoutParams(200, 200));
		return view;
	}

	private static int visibility(View v, String id) {
		return v.findViewById(getResIdID(id)).getVisibility();
	}

	@Test
	public void conferenceMemberShowsAvatarAndStates() throws Exception {
		String bob = png("bob.png", 0xff00ff00);
		ConferenceVoiceMemberView v = attach(new ConferenceVoiceMemberView(Robolectric.setupActivity(Activity.class)));
		ImageView avatar = v.findViewById(getResIdID("img_call_avatar"));
		v.setUser("bob", "{\"bob\":\"" + bob + "\"}");
		assertEquals(0xff00ff00, shown(avatar));
		// Each case sets bob's own image first, so a return to the default shows the change; a map
		// without bob and a string that is not JSON must both fall back, which waitFor allows to
		// happen later.
		for (String avatars : new String[] {"{\"carol\":\"" + bob + "\"}", "not json"}) {
			v.setUser("bob", "{\"bob\":\"" + bob + "\"}");
			v.setUser("bob", avatars);
			waitFor(() -> avatar.getDrawable() != null && shown(avatar) == defaultAvatar());
		}

		// Publishing shows the activate icon and hides avi, and false swaps the two.
		v.setPubOrSub(true);
		assertEquals(View.VISIBLE, visibility(v, "icon_activate"));
		assertEquals(View.INVISIBLE, visibility(v, "avi"));
		v.setPubOrSub(false);
		assertEquals(View.INVISIBLE, visibility(v, "icon_activate"));
		assertEquals(View.VISIBLE, visibility(v, "avi"));
		v.updateMuteState(true);
		v.updateVideoState(true);
		assertEquals(View.VISIBLE, visibility(v, "icon_mute"));
		assertEquals(View.VISIBLE, visibility(v, "icon_video"));
		v.updateMuteState(false);
		v.updateVideoState(false);
		// These off states use GONE, while setPubOrSub uses INVISIBLE.
		assertEquals(View.GONE, visibility(v, "icon_mute"));
		assertEquals(View.GONE, visibility(v, "icon_video"));
	}

	@Test
	public void groupMemberTakesAvatarFromTheListScreensMap() throws Exception {
		GroupMemberView v = new GroupMemberView(Robolectric.setupActivity(Activity.class));
		ImageView avatar = v.findViewById(getResIdID("img_call_avatar"));
		Configs.avatarJson = new JSONObject().put("bob", png("bob.png", 0xff00ff00)).put("carol", "fs://missing.png");
		v.setUser("bob");
		assertEquals(0xff00ff00, shown(avatar));
		v.setUser("carol");
		assertEquals(defaultAvatar(), shown(avatar));
		v.setUser("bob");
		// bob is shown again before the map is cleared, so the default in the last check comes
		// from the null map and not from carol.
		Configs.avatarJson = null;
		v.setUser("bob");
		assertEquals(defaultAvatar(), shown(avatar));

		v.updateVideoState(false);
		assertEquals(View.GONE, avatar.getVisibility());
		v.updateVideoState(true);
		assertEquals(View.VISIBLE, avatar.getVisibility());
	}
}
