/*
 * Holds process-wide chat settings, UI values and callback contexts as public static fields with
 * no accessors, so any code in the process can read or replace them at any time. Values live as
 * long as the class stays loaded and change only when assigned. There is no synchronization, so
 * nothing orders writes and reads across threads.
 */
package com.hyphenate.easeui;

import com.dorrobex.vuieasechat.ui.ChatListActivity;
import com.dorrobex.vuieasechat.ui.ContactsActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class Configs {

	public static JSONObject chatJson;
	public static JSONObject contactJson;
	public static JSONObject avatarJson;
	/**
	 * Ints and booleans here without an initializer start at 0 or false, as avatarSize,
	 * locFontSize and txtFontColor do. Only fields given values, such as avaterCorner at 20, begin
	 * with anything else.
	 */
	public static int avaterCorner = 20;
	public static boolean hideVideo = false;
	public static boolean statusBarAppearance = false;
	public static boolean msgNotify = true;
	public static boolean conversationTop = false;
	public static boolean msgVoice = true;
    public static boolean msgVibrate = true;
    public static int avatarSize;

	/**
	 * These static activity references stay reachable until the fields are overwritten or set to
	 * null.
	 */
	public static ContactsActivity ContactsActivity;
	public static ChatListActivity ChatListActivity;
	public static String chat_title;
    public static String chat_title_config;
	/**
	 * Each of these lines declares two independent String fields, the plain name and its _config
	 * twin. Nothing in this class copies one into the other.
	 */
	public static String chat_bgColor,chat_bgColor_config;
	public static String chat_titleColor,chat_titleColor_config;
	public static String navigationBarBg,navigationBarBg_config;
	public static boolean statusBarAppearance_config;
	public static String backImg,backImg_config;
	public static String chat_bg;
	public static String bg;
	public static String chat_avatar;
    public static String chat_groupAvatar;
    public static String chat_nickname;
    public static boolean chat_isPic;
	public static JSONObject rightButtonInfoJson = null;
	public static UZModuleContext rightButtonListener = null;
    public static JSONObject chatListNicknameJson;
    public static JSONObject contactsListNicknameJson;
    public static JSONObject groupAvatarJson;
    public static JSONObject nicknameJson;
    public static JSONObject revealAvatarJson;
    public static boolean callishidden=false;
    public static boolean hideLocation = false;
    public static int locFontColor;
    public static int locFontSize;
    public static int txtFontColor;
    public static int txtFontSize;
	//消息模块
	public static UZModuleContext mChatListenerModule = null;
	public static UZModuleContext  mAlwaysContext = null;

	//群组监听
	public static UZModuleContext mGroupListenerContext = null;
	//判断是否在语音或视频中
	public static boolean isVoiceCalling = false;
	public static boolean isVideoCalling = false;

	public static UZModuleContext mCallDidReceive = null;

	public static UZModuleContext AvatarListener = null;
	public static UZModuleContext RecordButtonListener = null;
	
}
