/*
 * Shows a group's title, member count and a grid of members with nicknames and avatars. initData
 * posts the group id to childHandler, whose HandlerThread fetches the group from the server off
 * the UI thread and posts the EMGroup to mUIHandler. mUIHandler puts the owner first and calls
 * loadData, which fills the grid from GroupMember entries built out of the nickname and
 * groupAvatar JSON extras. The background thread is started while the activity is constructed and
 * quit in onDestroy.
 */
package com.dorrobex.vuieasechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrobex.vuieasechat.adapter.GroupMemberAdapter;
import com.dorrobex.vuieasechat.domain.GroupMember;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.exceptions.HyphenateException;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 群聊详情页
 * 
 * Shows a group's members as a grid, fetching the group from the server on a background
 * HandlerThread and rendering on the UI thread.
 */
public class GroupDetailsActivity extends Activity {

	private EaseTitleBar mTitlebar;
	private TextView mTvGroupMemberCount;
	private GridView mGridView;
	private TextView mTvSendMsg;
	// 群聊成员昵称
	private String nickname;
	private String titleColor;
	private String bgColor;
	private String groupAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UZResourcesIDFinder.getResLayoutID("em_activity_group_details"));
		initView();
		initData();
	}

	private void initView() {
		mTitlebar = (EaseTitleBar) findViewById(UZResourcesIDFinder.getResIdID("title_bar"));
		mTitlebar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupDetailsActivity.this.finish();
			}
		});
		mTvGroupMemberCount = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_group_member_count"));
		mGridView = (GridView) findViewById(UZResourcesIDFinder.getResIdID("gv_group_member"));
		// Grid spacing values are in pixels, not dp.
		mGridView.setHorizontalSpacing(30);
		mGridView.setVerticalSpacing(48);
		mTvSendMsg = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_send_msg"));
		mTvSendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupDetailsActivity.this.finish();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// Without an intent no fetch is requested, so the grid and member count stay empty.
		if (intent != null) {
			String groupid = intent.getStringExtra("groupId");
			nickname = intent.getStringExtra("nickname");
			groupAvatar = intent.getStringExtra("groupAvatar");
			titleColor = intent.getStringExtra("titleColor");
			bgColor = intent.getStringExtra("bgColor");
			mTitlebar.setTitleColor(titleColor);
			mTitlebar.setBackgroundColor(UZUtility.parseCssColor(bgColor));
			// 向子线程发送消息，让其去服务器获取群信息
			Message message = childHandler.obtainMessage();
			message.obj = groupid;
			childHandler.sendMessage(message);
		}
	}

	// 创建线程
	HandlerThread handlerThread = new HandlerThread("groupHandlerThread");

	@Override
	protected void onDestroy() {
		// After the activity is torn down the background looper is quit, and messages still
		// waiting in its queue are discarded.
		super.onDestroy();
		// 页面销毁时退出子线程
		handlerThread.quit();
	}

	{
		handlerThread.start();
	}

	// 借助消息机制 ：创建一个子线程Handler，实现跟UI线程进行通信
	Handler childHandler = new Handler(handlerThread.getLooper()) {
		public void handleMessage(Message msg) {
			String groupId = (String) msg.obj;
			EMGroup group;
			// If the server call throws HyphenateException nothing is posted to the UI thread, so
			// the page keeps its empty grid and count.
			try {
				group = EMClient.getInstance().groupManager()
						.getGroupFromServer(groupId, true);
				// 获取子线程的Message
				Message message = mUIHandler.obtainMessage();
				message.obj = group;
				// 子线程发消息给UIHandler
				mUIHandler.sendMessage(message);
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
		};
	};
	// 创建属于UI线程的handler，更新UI
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 这里的msg是子线程发过来的消息
			EMGroup group = (EMGroup) msg.obj;
			@SuppressWarnings("unchecked")
			ArrayList<String> list = (ArrayList<String>) group.getMembers();
			// The owner is inserted at index 0 of the member list, so the grid shows the owner
			// first and the count includes that entry; members [b, c] with owner a become [a, b,
			// c] and display (3).
			String ower = group.getOwner();
			String groupName = group.getGroupName();
			// 将群主放到第一个位置
			list.add(0, ower);
			// 显示群成员的头像
			loadData(list, groupName);

		}
	};

	/**
	 * 
	 * @param list
	 *            群成员
	 * @param groupName
	 *            群名称
	 */
	private void loadData(ArrayList<String> list, String groupName) {
		// The header is the mo_group_member string followed by the list size in parentheses; the
		// title falls back to the same string when the group name is empty.
		mTvGroupMemberCount.setText(UZResourcesIDFinder.getString("mo_group_member") + "(" + list.size() + ")");
		mTitlebar.setTitle(TextUtils.isEmpty(groupName) ? UZResourcesIDFinder.getString("mo_group_member") : groupName);
		// 组装数据源，群成员的个人信息
		List<GroupMember> members = getMemberList(list);
		GroupMemberAdapter adapter = new GroupMemberAdapter(this, members);
		mGridView.setAdapter(adapter);
	}

	/**
	 * 
	 * @param list
	 *            群成员的环信ID
	 * @return 群成员的个人信息
	 */
	private List<GroupMember> getMemberList(ArrayList<String> list) {
		List<GroupMember> memberList = null;
		try {
			memberList = new ArrayList<GroupMember>();
			// Both extras are JSON objects keyed by member id; if either is null or malformed the
			// constructor throws and the method returns null rather than a partial list.
			JSONObject nicknameJson = new JSONObject(nickname);
			JSONObject avatarJson = new JSONObject(groupAvatar);
			// 通过环信ID获取其昵称和头像
			for (int i = 0; i < list.size(); i++) {
				String name = list.get(i);
				// A member without a nickname shows its id: with {"a":"Ann"}, id a shows Ann and
				// id b shows b; a missing avatar becomes an empty string.
				String nick = nicknameJson.optString(name, name);
				String avatar = avatarJson.optString(name);
				GroupMember member = new GroupMember(nick, avatar);
				memberList.add(member);
			}
		} catch (Exception e) {
			memberList = null;
		}
		return memberList;
	}
}
