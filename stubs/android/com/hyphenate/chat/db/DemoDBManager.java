// Plain stand-in for the Hyphenate chat demo's database: the contact store so that the app's code
// runs; it keeps contacts in memory (with no chat server no friend request is ever accepted).
package com.hyphenate.chat.db;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

public class DemoDBManager {
    private static final DemoDBManager instance = new DemoDBManager();
    private final Map<String, EaseUser> contacts = new HashMap<>();

    public static DemoDBManager getInstance() {
        return instance;
    }

    /** A copy of the stored contacts by username. */
    public synchronized Map<String, EaseUser> getContactList() {
        return new HashMap<>(contacts);
    }

    public synchronized void saveContact(EaseUser user) {
        contacts.put(user.getUsername(), user);
    }
}
