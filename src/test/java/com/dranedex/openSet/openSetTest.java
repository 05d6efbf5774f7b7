/*
 * Checks that openSet.jsmethod_open maps its id argument to a Settings screen, and that a missing
 * or unknown id falls back to the general settings screen.
 */
package com.dranedex.openSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class openSetTest {

	private Intent open(String args) throws Exception {
		Activity page = Robolectric.setupActivity(EntranceActivity.class);
		// The callback is ignored. The result is read from the activity the page was asked to
		// start.
		new openSet(new UZWebView(page)).jsmethod_open(new UZModuleContext(args, (ret, err, keep) -> { }));
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void opensTheSettingsScreenOfEachId() throws Exception {
		assertEquals(Settings.ACTION_SETTINGS, open("{}").getAction());
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, open("{\"id\":4}").getAction());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, open("{\"id\":11}").getAction());
		// Id 42 has no screen of its own and falls back to ACTION_SETTINGS.
		assertEquals(Settings.ACTION_SETTINGS, open("{\"id\":42}").getAction());
	}

	@Test
	public void idTwoOpensThisAppsDetailsPage() throws Exception {
		Intent intent = open("{\"id\":2}");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		// Id 2 points the details page at this app through a package: URI.
		assertEquals("package:com.zenleno.zhenzhen", intent.getDataString());
	}
}
