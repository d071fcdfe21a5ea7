// Plain stand-in for the Hyphenate chat SDK: the client so that the app's code runs; its current user
// is the IM id of the app's login (im.communicateId, "" when signed out), but with no chat server it
// is never connected and reaches no network.
package com.hyphenate.chat;

import com.tormeria.data.cache.UserDataCache;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMContactManager contactManager = new EMContactManager();

    public static EMClient getInstance() {
        return instance;
    }

    public String getCurrentUser() {
        String id = UserDataCache.getInstance().getUserInfo().im.communicateId;
        return id == null ? "" : id;
    }

    public boolean isConnected() {
        return false;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
