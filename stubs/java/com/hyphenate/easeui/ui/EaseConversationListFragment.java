// Stand-in for EaseUI's EaseConversationListFragment: the logged-in user's conversations, newest first (view built in code).
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {
    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private boolean titleHidden;
    private TextView titleBar;
    private ArrayAdapter<EMConversation> adapter;
    private EaseConversationListItemClickListener listItemClickListener;

    /**
     * The view is built in code with a plain title text, whereas EaseUI inflates its own layout
     * with a title bar and a search box.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TextView(context);
        titleBar.setText("会话");
        titleBar.setVisibility(titleHidden ? View.GONE : View.VISIBLE);
        root.addView(titleBar);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<EMConversation>(context, 0, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rowView(getItem(position));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    listItemClickListener.onListItemClicked(conversations.get(position));
                }
            }
        });
        root.addView(listView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void hideTitleBar() {
        titleHidden = true;
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    public void refresh() {
        if (adapter == null) {
            return;
        }
        conversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Each row holds only the avatar, the name and the last message's text, whereas EaseUI's rows
     * also show the unread count and the last message's time.
     */
    private View rowView(EMConversation conversation) {
        Context context = getActivity();
        String username = conversation.conversationId();
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null ? null : provider.getUser(username);
        LinearLayout row = new LinearLayout(context);
        ImageView avatar = new ImageView(context);
        row.addView(avatar, new LinearLayout.LayoutParams(96, 96));
        // avatars load only from the app's API server (the stand-in server); no other host is ever fetched
        if (user != null && user.getAvatar().startsWith("http://203.0.113.10:7070/") && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatar);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setText(user == null || TextUtils.isEmpty(user.getNick()) ? username : user.getNick());
        texts.addView(name);
        TextView message = new TextView(context);
        message.setText(conversation.getLastMessage().getBody().getMessage());
        texts.addView(message);
        row.addView(texts);
        return row;
    }

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }
}
