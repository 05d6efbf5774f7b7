/*
 * Checks that an ll subclass with empty abstract methods can be built and that every id in its
 * array a loads as a drawable; the first two entries are equal, and the array holds sixteen
 * distinct ids in all.
 */
package com.amap.api.col.n3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.amap.api.navi.model.InnerNaviInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class llTest {

	@Test
	public void subclassHasSixteenDrawablesThatLoad() {
		Context context = RuntimeEnvironment.getApplication();
		ll view = new ll(context) {
			public void a(InnerNaviInfo naviInfo) {}
			public void a(boolean isNavi) {}
			public void c(boolean isMuted) {}
			public void b() {}
		};
		Set<Integer> ids = new HashSet<>();
		for (int id : view.a) {
			assertNotNull(context.getDrawable(id));
			ids.add(id);
		}
		assertEquals(view.a[0], view.a[1]);
		assertEquals(16, ids.size());
	}
}
