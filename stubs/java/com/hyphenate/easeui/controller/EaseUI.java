// Stand-in for EaseUI's EaseUI controller: holds the user profile provider the chat views ask for nicks and avatars.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    private EaseUserProfileProvider userProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
