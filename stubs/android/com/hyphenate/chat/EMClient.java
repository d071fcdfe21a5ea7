// Plain stand-in for the Hyphenate chat SDK: the client so that the app's code runs; with no chat
// server nobody is logged in (current user ""), it is never connected, and reaches no network.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMContactManager contactManager = new EMContactManager();

    public static EMClient getInstance() {
        return instance;
    }

    public String getCurrentUser() {
        return "";
    }

    public boolean isConnected() {
        return false;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
