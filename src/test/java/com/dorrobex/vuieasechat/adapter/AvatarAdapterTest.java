/*
 * Tests AvatarAdapter in a 400 by 400 GridView: three members give three cells, each drawing the
 * member's image when it has a path, else the default avatar. png, waitFor, shown and
 * defaultAvatar come from ChatScreensTest.
 */
package com.dorrobex.vuieasechat.adapter;

import static com.dorrobex.vuieasechat.ui.ChatScreensTest.*;
import static com.uzmap.pkg.uzcore.UZResourcesIDFinder.getResIdID;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarAdapterTest {

	@Test
	public void oneCellPerMemberWithDefaultWhereNoAvatar() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		String bob = png("bob.png", 0xff00ff00).replace("fs://", a.getFilesDir() + "/");
		GridView grid = new GridView(a);
		a.setContentView(grid, new ViewGroup.LayoutParams(400, 400));
		grid.setAdapter(new AvatarAdapter(a, "alice", "{\"bob\":\"" + bob + "\",\"carol\":\"\"}",
				Arrays.asList("bob", "carol", "dan")));
		waitFor(() -> grid.getChildCount() == 3);
		// carol has an empty path and dan has no entry, and both expect the default.
		int[] want = {0xff00ff00, defaultAvatar(), defaultAvatar()};
		for (int i = 0; i < 3; i++) {
			ImageView cell = grid.getChildAt(i).findViewById(getResIdID("iv_avater"));
			waitFor(() -> cell.getDrawable() != null);
			assertEquals(want[i], shown(cell));
		}

		// avatar data that is not JSON still gives each member a cell
		assertEquals(1, new AvatarAdapter(a, "alice", "{bad", Arrays.asList("bob")).getCount());
	}
}
