/*
 * Stores push messages in a private SharedPreferences file, one JSON string per message keyed by
 * its numeric id. These are mirrored in an in-memory list kept newest first and in an unread
 * counter. The singleton is built lazily from the application context, and its constructor loads
 * the file at once. addPushMsg numbers messages from the list head, and clearAll resets the file,
 * the list and the counter together.
 */
package com.tormeria.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class PushMsg {

    private static final String FILE_NAME = "push_msg";
    private static SharedPreferences cache;
    private static PushMsg instance;
    private List<PushMsgInfo> pushList = new ArrayList<>();
    private int unread;

    private PushMsg(Context context) {
        cache = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        getAllPushMsg();
    }

    public static PushMsg getInstance() {
        if (instance == null) {
            instance = new PushMsg(BaseApplication.appContext);
        }

        return instance;
    }

    public List<PushMsgInfo> getAllPushMsg() {
        // Loads only while the list is empty, so later calls return the same list without reading
        // the file again.
        if (pushList.size() == 0) {
            Set<String> keys = cache.getAll().keySet();
            for (String key : keys) {
                String json = cache.getString(key, "");
                if (!TextUtils.isEmpty(json)) {
                    PushMsgInfo info = JSON.parseObject(json, PushMsgInfo.class);
                    pushList.add(info);
                    if(info.read == 0)
                    {
                        unread++;
                    }
                }
            }
            if (keys.size() > 1) {
                Collections.sort(pushList, new Comparator<PushMsgInfo>() {
                    @Override
                    public int compare(PushMsgInfo lhs, PushMsgInfo rhs) {
                        // Sorts by descending id, so index 0 holds the largest id.
                        return rhs.id - lhs.id;
                    }
                });
            }
        }
        return pushList;
    }

    public void addPushMsg(PushMsgInfo msg) {
        int id = 0;
        if (pushList.size() > 0) {
            id = pushList.get(0).id;
        }
        // The next id is the head's id plus one: a head of 5 gives 6, stored under key "6" and
        // inserted at index 0 to keep the order. An empty list gives 1.
        msg.id = (id + 1);
        cache.edit().putString(String.valueOf(msg.id), JSON.toJSONString(msg)).commit();
        pushList.add(0, msg);
        if(msg.read == 0)
        {
            unread++;
        }
    }

    public void updatePushMsgInfo(PushMsgInfo msg)
    {
        // read 1 lowers the unread count; the entry under the same id key is then overwritten.
        if(msg.read == 1)
        {
            readMsg();
        }
        cache.edit().putString(String.valueOf(msg.id), JSON.toJSONString(msg)).commit();
    }

    public void clearAll() {
        cache.edit().clear().commit();
        pushList.clear();
        unread = 0;
    }

    public int getUnread() {
        return unread;
    }

    /**
     * @return 未读消息条数
     */
    public int readMsg() {
        return --unread;
    }
}
