/*
 * A two-line ListView shows EMConversation objects: the conversation id on the first line and the
 * last message's text on the second. Unlike the contact list, refresh reads the conversations from
 * the chat manager synchronously on the calling thread. It then replaces the list contents and
 * notifies the adapter. A row click passes the conversation at that position to the listener.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations, one row each: the conversation id and its last message's text.
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ArrayAdapter<EMConversation> adapter;
    private EaseConversationListItemClickListener listItemClickListener;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        listItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // text1 is given as the field id so the base ArrayAdapter knows which TextView to fill;
        // getView overwrites it.
        adapter = new ArrayAdapter<EMConversation>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses a row and puts the item's toString in text1,
                // which the next line replaces. Both lines are set on every call, so a reused row
                // never keeps old text.
                View view = super.getView(position, convertView, parent);
                EMConversation conversation = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(conversation.conversationId());
                ((TextView) view.findViewById(android.R.id.text2)).setText(lastMessageText(conversation));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    // position maps straight into conversations because the adapter wraps this
                    // list.
                    listItemClickListener.onListItemClicked(conversations.get(position));
                }
            }
        });
        refresh();
        return listView;
    }

    /** Reloads the conversations. */
    public void refresh() {
        // Called before onCreateView there is no adapter yet, so nothing happens; onCreateView
        // calls refresh once the adapter exists.
        if (adapter == null) {
            return;
        }
        // Clear, then addAll, replaces every row. The row order is the iteration order of the
        // map's values returned by getAllConversations.
        conversations.clear();
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        adapter.notifyDataSetChanged();
    }

    /**
     * Only a text body yields text. A conversation with no last message, or whose last message has
     * another body type, shows an empty second line.
     */
    private static String lastMessageText(EMConversation conversation) {
        EMMessage message = conversation.getLastMessage();
        if (message != null && message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }
}
