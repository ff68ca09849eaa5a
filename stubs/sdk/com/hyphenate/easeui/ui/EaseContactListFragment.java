// Plain stand-in for Hyphenate EaseUI's EaseContactListFragment: a ListView of the given contacts, sorted by name.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shows each contact as one line of text (its nickname, else its username), sorted by that text;
 * EaseUI's own fragment also shows avatars, letter headers, a side index and a search box, which
 * this stub lacks.
 */
public class EaseContactListFragment extends Fragment {
    private final List<EaseUser> contacts = new ArrayList<>();
    private EaseContactListItemClickListener listItemClickListener;
    private ArrayAdapter<String> adapter;

    public interface EaseContactListItemClickListener {
        void onListItemClicked(EaseUser user);
    }

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        this.listItemClickListener = listener;
    }

    /** Replaces the shown contacts, keyed by chat username. */
    public void setContactsMap(Map<String, EaseUser> contactsMap) {
        contacts.clear();
        contacts.addAll(contactsMap.values());
        Collections.sort(contacts, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser a, EaseUser b) {
                return nameOf(a).compareTo(nameOf(b));
            }
        });
        if (adapter != null) {
            fillAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        fillAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(contacts.get(position));
                }
            }
        });
        return listView;
    }

    private void fillAdapter() {
        adapter.clear();
        for (EaseUser user : contacts) {
            adapter.add(nameOf(user));
        }
    }

    private static String nameOf(EaseUser user) {
        return TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
    }
}
