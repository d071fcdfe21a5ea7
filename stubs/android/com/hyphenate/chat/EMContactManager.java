// Plain stand-in for the Hyphenate chat SDK: the contact manager so that the app's code runs;
// it records friend requests in memory (nobody can answer them) and has an empty blacklist.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private final Map<String, String> sentRequests = new LinkedHashMap<>();

    EMContactManager() {
    }

    /** Records the request to username with its reason; a later request to the same user replaces it. */
    public synchronized void addContact(String username, String reason) throws HyphenateException {
        if (username == null || username.isEmpty()) {
            throw new HyphenateException("用户名为空");
        }
        sentRequests.put(username, reason);
    }

    /** The requests sent so far, by username. */
    public synchronized Map<String, String> getSentRequests() {
        return new LinkedHashMap<>(sentRequests);
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }
}
