/*
 * Stand-in server: the friend look-ups of the chat screens (AddContactActivity, ParseManager) and the
 * contact upload after login (T9Service), answered from the state's users. A user appears as the chat
 * kit's EaseUser; his IM id (username, imId) is his user id, as the login reply's im.communicateId.
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class FriendApi {

    static void register(StandInServer s) {
        final State st = s.state;
        s.route("/api/friend/recommendFriends", r -> {
            // the other users, those of the same sales team (upper or lower) first
            String me = r.get("userId");
            String upper = SalesApi.member(st, me).getString("upperId");
            JSONArray near = new JSONArray(), others = new JSONArray();
            for (Object o : st.list("users")) {
                JSONObject u = (JSONObject) o;
                if (u.getString("id").equals(me)) continue;
                boolean team = u.getString("id").equals(upper) || me.equals(SalesApi.member(st, u.getString("id")).getString("upperId"));
                (team ? near : others).add(easeUser(u));
            }
            near.addAll(others);
            return SalesApi.page(near, r.getInt("page", 1), r.getInt("pageSize", 20));
        });
        s.route("/api/friend/queryFriendInfoByPhoneNumber", r -> {
            JSONObject u = st.find("users", "phone", r.need("phone"));
            if (u == null) return null;
            JSONArray found = new JSONArray();
            found.add(easeUser(u));
            return found;
        });
        s.route("/api/friend/queryFriendInfo", r -> {
            List<String> ids = Arrays.asList(r.need("imIds").split(","));
            JSONArray found = new JSONArray();
            for (Object o : st.list("users")) {
                JSONObject u = (JSONObject) o;
                if (ids.contains(u.getString("id"))) found.add(easeUser(u));
            }
            return found;
        });
        s.route("/api/friend/uploadContact", r -> {
            // the uploaded numbers that belong to users, number -> that user (MatchFrientData keeps each as text)
            JSONObject matched = new JSONObject(true);
            for (String phone : r.need("phones").split(",")) {
                JSONObject u = st.find("users", "phone", phone.trim());
                if (u != null) matched.put(phone.trim(), easeUser(u));
            }
            return matched;
        });
    }

    private static JSONObject easeUser(JSONObject u) {
        JSONObject v = new JSONObject(true);
        v.put("username", u.get("id"));
        v.put("imId", u.get("id"));
        for (String k : new String[]{"id", "nick", "avatar", "phone", "gender", "birthday", "userSign", "area"}) {
            v.put(k, u.get(k));
        }
        return v;
    }
}
