/*
 * Stores EaseUser records as JSON strings in a private SharedPreferences file keyed by username,
 * behind a lazily created singleton. The constructor opens the file, keeps one shared editor for
 * all writes, and prunes old entries through clear(); reads parse the stored JSON back into
 * EaseUser objects.
 */
package com.hyphenate.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.hyphenate.chat.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人独立存储，以username为key
 */
public class UserInfoCache {

    private static final String FILE_NAME = "user_info_cache";

    private static UserInfoCache instance;
    private static SharedPreferences cache;
    private SharedPreferences.Editor editor;
    private UserInfoCache() {
        cache = BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = cache.edit();
        // Prunes the store as soon as the singleton is first built.
        clear();
    }

    public static UserInfoCache getInstance() {
        if(instance == null) {
            instance = new UserInfoCache();
        }
        return instance;
    }

    public EaseUser getUser(String username) {
        // A missing key yields the empty default, which is returned as null instead of being
        // parsed.
        String json = cache.getString(username, "");
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, EaseUser.class);
    }

    public boolean containsKey(String username) {
        return cache.contains(username);
    }

    public void setUser(EaseUser user) {
        // Users without a username are ignored, since the username is the storage key.
        if(user == null || user.getUsername() == null) return;
        editor.putString(user.getUsername(), JSON.toJSONString(user));
        editor.commit();
    }

    public List<EaseUser> getAllUser() {
        List<EaseUser> list = new ArrayList<>();
        Map<String, String> map = (Map<String, String>) cache.getAll();
        for(String val : map.values()) {
            list.add(JSON.parseObject(val, EaseUser.class));
        }
        return list;
    }

    /**
     * 清理未使用的缓存
     */
    public void clear() {
        Map<String, String> map = (Map<String, String>) cache.getAll();
        // Nothing is removed until the store holds more than 1000 entries; then every key that is
        // neither a contact nor the current user is dropped, each removal committed separately.
        if(map.size() > 1000) {
            for (String key : map.keySet()) {
                if(!DemoHelper.getInstance().getContactList().containsKey(key) && !key.equals(DemoHelper.getInstance().getCurrentUsernName())){
                    editor.remove(key).commit();
                }
            }
        }
    }

}
