// Stand-in for the Hyphenate chat SDK's EMChatManager: conversations kept in memory per logged-in user.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> users = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = new ArrayList<EMMessageListener>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empty here, while the Hyphenate SDK's loadAllConversations loads the stored conversations
     * from its local database into memory; this stub keeps conversations in memory only.
     */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        String me = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> conversations = users.get(me);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            users.put(me, conversations);
        }
        return conversations;
    }

    public EMConversation getConversation(String id) {
        return getAllConversations().get(id);
    }

    /**
     * Only stores the message locally, whereas the SDK also sends it to the chat server and
     * reports progress and errors through the message's callback.
     */
    public void sendMessage(EMMessage message) {
        store(message);
    }

    // stores each message in the conversation with its peer, once
    public void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            store(message);
        }
    }

    /**
     * Plays the chat server: delivers a text message from fromPeer to the logged-in user, stores it,
     * and calls every message listener's onMessageReceived on the main thread.
     */
    public EMMessage deliverFromServer(String fromPeer, String text) {
        final EMMessage message = new EMMessage(fromPeer, EMClient.getInstance().getCurrentUser(), text);
        store(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : new ArrayList<EMMessageListener>(listeners)) {
                    listener.onMessageReceived(Collections.singletonList(message));
                }
            }
        });
        return message;
    }

    private void store(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        String peer = message.getFrom() != null && message.getFrom().equals(me) ? message.getTo() : message.getFrom();
        EMConversation conversation = getConversation(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            getAllConversations().put(peer, conversation);
        }
        if (!conversation.messages.contains(message)) {
            conversation.messages.add(message);
        }
    }
}
