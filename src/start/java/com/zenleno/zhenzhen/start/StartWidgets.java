/*
 * Puts three of the app's widgets, an AvatarAdapter grid and an ll subclass in a vertical
 * LinearLayout inside the engine's launcher activity, gives each its -Dargs inputs and prints what
 * each shows. Results are read back from the views: which indicator dots use the selected
 * drawable, which icons are VISIBLE, and which image an avatar view draws. Avatars are told apart
 * by the colour at the centre of a 16 by 16 drawing. That colour is compared with defaultAvatar,
 * which start takes from ease_default_avatar before any widget is built. The ll subclass exposes
 * its drawable id table so each entry can be tried.
 */
package com.zenleno.zhenzhen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.col.n3.ll;
import com.amap.api.navi.model.InnerNaviInfo;
import com.dorrobex.UIChatField.widgets.PageIndicator;
import com.dorrobex.vuieasechat.adapter.AvatarAdapter;
import com.dorrobex.vuieasechat.conference.ConferenceVoiceMemberView;
import com.dorrobex.vuieasechat.conference.GroupMemberView;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The widgets that no screen of the app uses, for a person to try: opens the engine's launcher
 * activity, puts each widget on its screen with the inputs given as JSON (-Dargs), lets the looper
 * run and prints what each shows. Inputs: indicator (count, defaultIndex, index), conference
 * (username, avatars, mute, video, pub), group (username, video), grid (creator, avatars, members);
 * avatars is a JSON object of paths by user name, or a string given as it is. ll, with empty
 * abstract methods, prints its drawable table.
 * mvn -B -q test -Dtest=StartWidgets -Dargs='{"indicator":{"count":5,"defaultIndex":0,"index":3}}'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWidgets {

	/** ll as a subclass would be: its abstract methods empty, its table readable. */
	static class Panel extends ll {
		Panel(Activity activity) {
			super(activity);
		}

		/**
		 * Empty bodies only, so that an instance can be constructed.
		 */
		public void a(InnerNaviInfo naviInfo) {}
		public void a(boolean isNavi) {}
		public void c(boolean isMuted) {}
		public void b() {}

		/**
		 * Returns ll's own array a, not a copy.
		 */
		int[] table() {
			return a;
		}
	}

	/**
	 * Centre colour of ease_default_avatar, set in start and compared in shows; it is 0 until
	 * start sets it.
	 */
	private int defaultAvatar;

	@Test
	public void start() throws Exception {
		JSONObject args = new JSONObject(System.getProperty("args", "{}"));
		// An absent part gives an empty object, so every widget is still built with its defaults.
		JSONObject indicator = part(args, "indicator");
		JSONObject conference = part(args, "conference");
		JSONObject group = part(args, "group");
		JSONObject grid = part(args, "grid");
		Player player = new Player();
		Activity activity = Robolectric.setupActivity(EntranceActivity.class);
		player.show(activity);
		// Sampled the same way as shows samples an image, so an equal colour reads as the default
		// avatar.
		defaultAvatar = centre(activity.getDrawable(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")));
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);

		int selected = UZResourcesIDFinder.getResDrawableID("ease_dot_emojicon_selected");
		// count dots, 5 by default; the selected drawable's id is kept so that dots can tell the
		// two kinds apart.
		PageIndicator dots = new PageIndicator(activity)
				.setCount(indicator.optInt("count", 5))
				.setNormalImageId(UZResourcesIDFinder.getResDrawableID("ease_dot_emojicon_unselected"))
				.setSelectedImageId(selected)
				.create();
		screen.addView(dots);
		// defaultIndex and index are 0 when absent; a row is printed after each call so the two
		// states can be compared.
		dots.setDefaultIndex(indicator.optInt("defaultIndex"));
		player.print("PageIndicator setDefaultIndex(" + indicator.optInt("defaultIndex") + ")");
		System.out.println("  " + dots(dots, selected));
		dots.updateIndex(indicator.optInt("index"));
		player.print("PageIndicator updateIndex(" + indicator.optInt("index") + ")");
		System.out.println("  " + dots(dots, selected));

		String username = conference.optString("username", "bob");
		String avatars = conference.optString("avatars", "{}");
		ConferenceVoiceMemberView member = new ConferenceVoiceMemberView(activity);
		screen.addView(member, new LinearLayout.LayoutParams(80, 80));
		// setUser gets avatars as the raw string even when it is not JSON; the try block below
		// reads the same string only to know which path to expect.
		member.setUser(username, avatars);
		member.updateMuteState(conference.optBoolean("mute"));
		member.updateVideoState(conference.optBoolean("video"));
		member.setPubOrSub(conference.optBoolean("pub"));
		player.print("ConferenceVoiceMemberView " + conference);
		// Names each icon whose view is VISIBLE; INVISIBLE and GONE both leave it out, so the line
		// may end with no names.
		System.out.println("  visible icons:" + visible(member, "icon_mute", "mute") + visible(member, "icon_video", "video")
				+ visible(member, "icon_activate", "activate") + visible(member, "avi", "loading"));
		String path = null;
		// When avatars is not JSON, path stays null, and shows can then only answer nothing, the
		// default avatar or another image.
		try {
			path = new JSONObject(avatars).optString(username, null);
		} catch (Exception e) {
			// the widget shows the default avatar then
		}
		System.out.println("  avatar: " + shows(find(member, "img_call_avatar"), path));

		GroupMemberView tile = new GroupMemberView(activity);
		screen.addView(tile, new LinearLayout.LayoutParams(80, 80));
		// Only a name is given; MemberViewsTest shows this view reads its avatar path from
		// Configs.avatarJson.
		tile.setUser(group.optString("username", "bob"));
		tile.updateVideoState(group.optBoolean("video"));
		player.print("GroupMemberView " + group);
		// Anything but VISIBLE prints as gone, INVISIBLE included.
		System.out.println("  avatar " + (find(tile, "img_call_avatar").getVisibility() == View.VISIBLE ? "visible" : "gone"));

		List<String> members = new ArrayList<>();
		JSONArray names = grid.optJSONArray("members");
		// A missing members key leaves the list empty.
		for (int i = 0; names != null && i < names.length(); i++) {
			members.add(names.getString(i));
		}
		GridView cells = new GridView(activity);
		cells.setNumColumns(5);
		// The height is fixed at 160 px, and a GridView creates children only for rows that fit,
		// so getChildCount can be lower than getCount.
		screen.addView(cells, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
		cells.setAdapter(new AvatarAdapter(activity, grid.optString("creator"), grid.optString("avatars", "{}"), members));
		player.print("AvatarAdapter " + grid);
		System.out.println("  cells: " + cells.getCount());
		// Loops over the children that exist rather than up to getCount, for the reason above.
		for (int i = 0; i < cells.getChildCount(); i++) {
			ImageView image = find(cells.getChildAt(i), "iv_avater");
			// Reads, by reflection, the field named model from the image's tag; String.valueOf
			// prints a null model as "null".
			String load = String.valueOf(ReflectionHelpers.<Object>getField(image.getTag(), "model"));
			System.out.println("  cell " + i + " loads " + load + ", shows " + shows(image, load));
		}

		Panel panel = new Panel(activity);
		screen.addView(panel);
		player.print("ll");
		for (int id : panel.table()) {
			boolean loads;
			try {
				// Resources.getDrawable throws Resources.NotFoundException, a RuntimeException,
				// for an id it cannot load, so the catch turns that into "does not load".
				loads = activity.getDrawable(id) != null;
			} catch (RuntimeException e) {
				loads = false;
			}
			// getResourceEntryName gives the bare name, such as ease_default_avatar, without
			// package or type.
			System.out.println("  " + activity.getResources().getResourceEntryName(id) + (loads ? " loads" : " does not load"));
		}
	}

	private static JSONObject part(JSONObject args, String name) {
		// Also gives a new empty object when the key holds something other than an object, such as
		// a string.
		return args.optJSONObject(name) == null ? new JSONObject() : args.optJSONObject(name);
	}

	/** The dots in a row, the selected ones as O. */
	private static String dots(PageIndicator indicator, int selected) {
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			Drawable dot = ((ImageView) indicator.getChildAt(i)).getDrawable();
			// getCreatedFromResId is Robolectric's record of the resource a drawable came from;
			// with 5 dots and index 2 selected, the row reads ". . O . .".
			row.append(shadowOf(dot).getCreatedFromResId() == selected ? "O " : ". ");
		}
		return row.toString().trim();
	}

	private static String visible(View view, String id, String name) {
		// The leading space lets results be appended straight after a label.
		return find(view, id).getVisibility() == View.VISIBLE ? " " + name : "";
	}

	private static <T extends View> T find(View view, String id) {
		// Finds the id by resource name; the cast to T is unchecked, so a wrong type fails at the
		// caller's assignment.
		return view.findViewById(UZResourcesIDFinder.getResIdID(id));
	}

	/** The default avatar, the image at path, or another image, by the centre pixel each draws. */
	private String shows(ImageView image, String path) {
		// An image that has no drawable yet answers "nothing" before anything is drawn.
		if (image.getDrawable() == null) {
			return "nothing";
		}
		int shown = centre(image.getDrawable());
		if (shown == defaultAvatar) {
			return "the default avatar";
		}
		// The expected file is drawn the same way so that both centres are sampled alike; if
		// getLocalImage returns null, the answer falls through to another image.
		Bitmap given = path == null ? null : UZUtility.getLocalImage(path);
		if (given != null && shown == centre(new BitmapDrawable(image.getResources(), given))) {
			return path;
		}
		// %08x prints the colour as eight hex digits, alpha first.
		return String.format("another image (#%08x)", shown);
	}

	private static int centre(Drawable drawable) {
		// Bitmap drawables stretch to their bounds, so a single-colour image gives its own colour
		// at (8, 8); images with the same centre colour cannot be told apart.
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 16, 16);
		drawable.draw(new Canvas(b));
		return b.getPixel(8, 8);
	}
}
