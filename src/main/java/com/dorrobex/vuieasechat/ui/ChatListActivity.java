/*
 * Shows the conversation list and opens a chat for the tapped conversation, forwarding the title,
 * colours, call background, picture flag and nickname from its own intent. The avatar map it
 * received is narrowed to the current user and the tapped peer, then passed on and stored in
 * Configs.avatarJson. The instance is published through activityInstance and
 * Configs.ChatListActivity so other code can reach it, for example to call refresh.
 */
package com.dorrobex.vuieasechat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.Configs;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONObject;

/**
 * 显示所有聊天记录list
 *
 */
public class ChatListActivity extends EaseBaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy; null whenever no list screen is alive.
     */
    public static ChatListActivity activityInstance;
    private EaseConversationListFragment chatListFragment;
    String toChatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(UZResourcesIDFinder.getResLayoutID("activity_chat"));
        activityInstance = this;
        // Cleared only in onBackPressed, not in onDestroy.
        Configs.ChatListActivity = this;
        //加载对话List Fragment
        chatListFragment = new EaseConversationListFragment();
        // The fragment receives the same extras as this activity.
        chatListFragment.setArguments(getIntent().getExtras());
        final boolean isPic=getIntent().getBooleanExtra("isPic",false);
        final String callBg=getIntent().getStringExtra("bg");

        final String avatar=getIntent().getStringExtra("avatar");
        final String nickname = getIntent().getStringExtra("nickname");
        chatListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {

            @Override
            public void onListItemClicked(EMConversation conversation) {
                try{
                    Intent intent=new Intent(ChatListActivity.this,ChatActivity.class);
                    intent.putExtra("userId",conversation.conversationId());

                    intent.putExtra("title",getIntent().getStringExtra("title"));
                    intent.putExtra("titleColor",getIntent().getStringExtra("titleColor"));
                    intent.putExtra("bgColor",getIntent().getStringExtra("bgColor"));
                    intent.putExtra("isPic",isPic);
                    intent.putExtra("bg",callBg);
                    intent.putExtra("nickname",nickname);
                    // Example: with {"alice":"a.png","bob":"b.png","carol":"c.png"}, current user
                    // alice and conversation bob, the chat gets {"alice":"a.png","bob":"b.png"},
                    // and a missing id maps to an empty string. Malformed JSON throws into the
                    // empty catch, so no chat opens.
                    if(!TextUtils.isEmpty(avatar)){
                        JSONObject jsonObject = new JSONObject(avatar);
                        String remote = jsonObject.optString(conversation.conversationId());
                        String local = jsonObject.optString(EMClient.getInstance().getCurrentUser());
                        JSONObject aj = new JSONObject();
                        aj.put(EMClient.getInstance().getCurrentUser(),local);
                        aj.put(conversation.conversationId(),remote);
                        Configs.avatarJson = aj;
                        intent.putExtra("avatar",aj.toString());

                    }
                    startActivity(intent);

                }catch (Exception e){
                }

            }
        });
        getSupportFragmentManager().beginTransaction().add(UZResourcesIDFinder.getResIdID("container"), chatListFragment).commit();

    }

    //刷新
    public void refresh(){
        // Valid only after onCreate has created the fragment.
        chatListFragment.refresh();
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
        // toChatUsername is never assigned in this class, so every new intent finishes this
        // activity and restarts with that intent.
        if (toChatUsername != null && toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {

        // Clears the shared reference and finishes without calling super.
        Configs.ChatListActivity=null;
        finish();
    }

    /**
     * 获取会话的Username
     */
    public String getToChatUsername() {
        return toChatUsername;
    }
}
