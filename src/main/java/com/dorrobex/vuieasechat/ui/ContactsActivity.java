/*
 * Hosts the contact list fragment and, when a contact is tapped, opens ChatActivity for that user,
 * forwarding the title, colour, background, picture and nickname extras this activity received.
 * The tap handler also cuts the avatar JSON down to the two people in the chat, stores it in
 * Configs.avatarJson and forwards it as the avatar extra. The running instance is published in the
 * static activityInstance and in Configs.ContactsActivity; onDestroy clears the first and
 * onBackPressed clears the second.
 */
package com.dorrobex.vuieasechat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.Configs;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONObject;

public class ContactsActivity extends EaseBaseActivity {
	public static ContactsActivity activityInstance;
	private EaseContactListFragment contactListFragment;
	String toChatUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(UZResourcesIDFinder.getResLayoutID("activity_chat"));
		activityInstance = this;
		Configs.ContactsActivity = this;
		// init easemob controls

		contactListFragment = new EaseContactListFragment();

		// The whole incoming extras bundle becomes the fragment's arguments, and the extras read
		// below are captured as finals so the click listener can use them when a row is tapped
		// later.
		contactListFragment.setArguments(getIntent().getExtras());
		final boolean isPic = getIntent().getBooleanExtra("isPic", false);
		final String callBg = getIntent().getStringExtra("bg");
		final String avatar = getIntent().getStringExtra("avatar");
		final String nickname = getIntent().getStringExtra("nickname");
		contactListFragment
				.setContactListItemClickListener(new EaseContactListFragment.EaseContactListItemClickListener() {

					@Override
					public void onListItemClicked(EaseUser user) {
						// Any exception, such as a malformed avatar string, is swallowed; because
						// the parsing comes before startActivity, the chat is then not opened.
						try {
							Intent intent = new Intent(ContactsActivity.this,
									ChatActivity.class);
							intent.putExtra("userId", user.getUsername());
							intent.putExtra("title", getIntent().getStringExtra(
									"title"));
							intent.putExtra("titleColor", getIntent()
									.getStringExtra("titleColor"));
							intent.putExtra(
									"bgColor",
									getIntent().getStringExtra(
											"bgColor"));
							intent.putExtra("isPic", isPic);
							intent.putExtra("bg", callBg);
							intent.putExtra("nickname", nickname);
							// The avatar extra is a JSON object keyed by username; with
							// {"me":"a.png","bob":"b.png","eve":"c.png"}, current user me and bob
							// tapped, aj becomes {"me":"a.png","bob":"b.png"}, and a key missing
							// from the source becomes an empty string.
							if (!TextUtils.isEmpty(avatar)) {
								JSONObject jsonObject = new JSONObject(avatar);
								// 获取对方头像
								String remote = jsonObject.optString(user
										.getUsername());
								String local = jsonObject.optString(EMClient
										.getInstance().getCurrentUser());

								//重新构造成一个对象，并将对方头像跟自己的头像赋值给其
								JSONObject aj = new JSONObject();
								aj.put(EMClient.getInstance().getCurrentUser(), local);
								aj.put(user.getUsername(), remote);
								//赋值给一个全局变量
								Configs.avatarJson = aj;
								intent.putExtra("avatar", aj.toString());
							}
							startActivity(intent);
						} catch (Exception e) {
						}
					}

				});

		// The fragment is placed into the container view of the activity_chat layout.
		getSupportFragmentManager().beginTransaction()
				.add(UZResourcesIDFinder.getResIdID("container"), contactListFragment).commit();
	}

	public void refresh() {
		contactListFragment.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// make sure only one chat activity is opened
		String username = intent.getStringExtra("userId");
		// An intent for the chat user already held is passed to the normal handling; any other
		// user, or any intent while toChatUsername is null, finishes this activity and relaunches
		// with the new intent.
		if (toChatUsername != null && toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	/**
	 * on back pressed
	 */
	@Override
	public void onBackPressed() {
		// Only Configs.ContactsActivity is cleared here; activityInstance is cleared later in
		// onDestroy.
		Configs.ContactsActivity = null;
		finish();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}
}
