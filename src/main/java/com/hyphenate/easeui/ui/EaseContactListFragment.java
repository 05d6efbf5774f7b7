/*
 * A ListView is bound to an ArrayAdapter over a list of contact user names. onCreateView creates
 * the adapter and then calls refresh. refresh fetches the names on a new thread and posts the
 * replacement of the list and the adapter notification to the main looper. A row click wraps the
 * name at that position in an EaseUser and passes it to the listener set through
 * setContactListItemClickListener.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's contacts, one row each. They are fetched from the server on a background
 * thread and shown on the main thread.
 */
public class EaseContactListFragment extends Fragment {

    public interface EaseContactListItemClickListener {
        void onListItemClicked(EaseUser user);
    }

    /**
     * The adapter holds this same list, and it is changed only inside the runnable posted to the
     * main thread, so the adapter never sees it change off the UI thread.
     */
    private final List<String> contacts = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private EaseContactListItemClickListener listItemClickListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        listItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    // position indexes contacts directly because the adapter is built over this
                    // list.
                    listItemClickListener.onListItemClicked(new EaseUser(contacts.get(position)));
                }
            }
        });
        refresh();
        return listView;
    }

    /** Fetches the contacts again; a failed fetch leaves the list as it was. */
    public void refresh() {
        // Before onCreateView there is no adapter to notify, so nothing is fetched; onCreateView
        // calls refresh itself once the adapter exists.
        if (adapter == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A server call, hence the separate thread; a failure surfaces as
                    // HyphenateException.
                    final List<String> names = EMClient.getInstance().contactManager().getAllContactsFromServer();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before adding replaces the rows, so repeated refreshes
                            // never duplicate names.
                            contacts.clear();
                            contacts.addAll(names);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (HyphenateException e) {
                    // The catch only prints, so the user sees the old rows and no error.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
