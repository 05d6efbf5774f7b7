/*
 * Shows one conversation as a plain two-line list and lets the user add text messages to it.
 * onCreate reads the extras, fills the title bar, binds an ArrayAdapter to the messages list, and
 * copies the stored conversation into that list. It then wires the send button. Sent messages go
 * into the same list before the adapter is notified, so after onCreate the list changes only when
 * this screen sends a message.
 */
package com.dorrobex.vuieasechat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one user (extra userId): a title bar (extras title, titleColor, bgColor), the
 * conversation's messages, and a text box whose send button sends a text message to that user.
 */
public class ChatActivity extends EaseBaseActivity {

    private String userId;
    /**
     * Backing list shared with the ArrayAdapter, which reads it directly; any change must be
     * followed by adapter.notifyDataSetChanged.
     */
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private ArrayAdapter<EMMessage> adapter;
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(UZResourcesIDFinder.getResLayoutID("ease_activity_chat"));
        userId = getIntent().getStringExtra("userId");

        EaseTitleBar titleBar = (EaseTitleBar) findViewById(UZResourcesIDFinder.getResIdID("title_bar"));
        String title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to the user id.
        titleBar.setTitle(TextUtils.isEmpty(title) ? userId : title);
        titleBar.setTitleColor(getIntent().getStringExtra("titleColor"));
        String bgColor = getIntent().getStringExtra("bgColor");
        // bgColor is optional; without it the title bar keeps the layout's background.
        // UZUtility.parseCssColor turns the CSS-style string into a color int.
        if (bgColor != null) {
            titleBar.setBackgroundColor(UZUtility.parseCssColor(bgColor));
        }
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(UZResourcesIDFinder.getResIdID("message_list"));
        // simple_list_item_2 with text1 as the field id: super.getView fills text1 from toString,
        // and this override then replaces both lines.
        adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The first line shows the sender; the second shows the body only for text
                // messages and stays empty for any other body type.
                EMMessage message = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(message.getFrom());
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getBody() instanceof EMTextMessageBody
                        ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
                return view;
            }
        };
        listView.setAdapter(adapter);
        // getConversation can return null when there is no history with this user; the list then
        // starts empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
        }

        inputView = (EditText) findViewById(UZResourcesIDFinder.getResIdID("et_sendmessage"));
        findViewById(UZResourcesIDFinder.getResIdID("btn_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                // Only an empty box is ignored; TextUtils.isEmpty checks length, so
                // whitespace-only text is still sent.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                EMMessage message = EMMessage.createTxtSendMessage(text, userId);
                // The message is added to the list right after sendMessage returns, without
                // waiting for a delivery callback.
                EMClient.getInstance().chatManager().sendMessage(message);
                messages.add(message);
                adapter.notifyDataSetChanged();
                // Clears the box only after a message was sent, so an ignored empty send leaves it
                // as it was.
                inputView.setText("");
            }
        });
    }
}
