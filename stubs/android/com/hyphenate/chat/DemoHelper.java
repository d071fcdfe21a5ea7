// Plain stand-in for the Hyphenate chat demo's helper: the glue the app's friend screens call, so
// that the app's code runs; contacts come from DemoDBManager and profiles from the tree's ParseManager.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.db.DemoDBManager;
import com.hyphenate.chat.parse.ParseManager;
import com.hyphenate.chat.utils.UserInfoCache;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

public class DemoHelper {
    private static final DemoHelper instance = new DemoHelper();
    private final UserProfileManager userProfileManager = new UserProfileManager();

    public static DemoHelper getInstance() {
        return instance;
    }

    /** The contacts by username; the users are the stored ones, so changes to them are seen by all. */
    public Map<String, EaseUser> getContactList() {
        return DemoDBManager.getInstance().getContactList();
    }

    public String getCurrentUsernName() {
        return EMClient.getInstance().getCurrentUser();
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public static class UserProfileManager {

        /** The cached profile of the current user, or a bare one named after the username. */
        public EaseUser getCurrentUserInfo() {
            String username = EMClient.getInstance().getCurrentUser();
            EaseUser user = UserInfoCache.getInstance().getUser(username);
            if (user == null) {
                user = new EaseUser(username);
                user.setNick(username);
            }
            return user;
        }

        public void asyncGetUserInfo(String username, EMValueCallBack<EaseUser> callback) {
            ParseManager.getInstance().asyncGetUserInfo(username, callback);
        }
    }
}
