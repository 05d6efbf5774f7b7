/*
 * Abstract RelativeLayout base class. Subclasses must supply the navigation-info update, the two
 * boolean state updates and b(). The button getter, the visibility toggle and the icon setter are
 * optional hooks that do nothing unless overridden. It also holds a table of drawable resource ids
 * that subclasses can index.
 */
package com.amap.api.col.n3;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amap.api.navi.model.InnerNaviInfo;
import com.dorrobex.uieasechat.R;

public abstract class ll extends RelativeLayout{
	/**
	 * The first two entries point to the same drawable, so indexes 0 and 1 give the same image.
	 */
	protected int a[] = {
			R.drawable.abc_tab_indicator_mtrl_alpha,
			R.drawable.abc_tab_indicator_mtrl_alpha,
			com.zenleno.zhenzhen.R.drawable.ease_delete_expression,
			com.zenleno.zhenzhen.R.drawable.ease_dot_emojicon_selected,
			com.zenleno.zhenzhen.R.drawable.ease_dot_emojicon_unselected,
			com.dorrobex.uieasechat.R.drawable.ease_dx_checkbox_gray_on,
			com.dorrobex.uieasechat.R.drawable.ease_dx_checkbox_off,
			com.dorrobex.uieasechat.R.drawable.ease_dx_checkbox_on,
			com.dorrobex.uieasechat.R.drawable.ease_edit_text_bg,
			com.zenleno.zhenzhen.R.drawable.ease_group_icon,
			com.dorrobex.uieasechat.R.drawable.ease_contact_list_normal,
			com.dorrobex.uieasechat.R.drawable.ease_contact_list_selected,
			com.dorrobex.uieasechat.R.drawable.ease_conversation_normal,
			com.dorrobex.uieasechat.R.drawable.ease_conversation_selected,
			com.zenleno.zhenzhen.R.drawable.ease_default_avatar,
			com.zenleno.zhenzhen.R.drawable.ease_default_expression,
			com.zenleno.zhenzhen.R.drawable.ease_default_image};
	public ll(Context context) {
		// Passes a null attribute set, so no XML attributes reach this layout.
		super(context, null);
	}

	public abstract void a(InnerNaviInfo naviInfo);
	public abstract void a(boolean isNavi);
	public abstract void c(boolean isMuted);
	public abstract void b();
	/**
	 * Returns null unless a subclass overrides it, so callers must handle a null button.
	 */
	public Button a() {return null;}
	public void b(boolean vis) {}
	public void a(int icon){}
}
