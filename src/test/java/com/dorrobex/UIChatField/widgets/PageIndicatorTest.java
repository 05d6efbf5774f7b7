/*
 * Tests a PageIndicator of four dots: create adds one child per dot, and after setDefaultIndex(0)
 * and then updateIndex(2), only the dot at index 2 uses the selected drawable, so the earlier
 * selection is cleared.
 */
package com.dorrobex.UIChatField.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.zenleno.zhenzhen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

	private int shown(PageIndicator indicator, int i) {
		// Robolectric records the resource id each drawable was created from, which is how the
		// dots are told apart.
		return shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void createsCountDotsAndSelectsExactlyOne() {
		PageIndicator indicator = new PageIndicator(RuntimeEnvironment.getApplication())
				.setCount(4)
				.setNormalImageId(R.drawable.ease_dot_emojicon_unselected)
				.setSelectedImageId(R.drawable.ease_dot_emojicon_selected)
				.create();
		assertEquals(4, indicator.getChildCount());

		indicator.setDefaultIndex(0);
		indicator.updateIndex(2);
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 2 ? R.drawable.ease_dot_emojicon_selected : R.drawable.ease_dot_emojicon_unselected,
					shown(indicator, i));
		}
	}
}
