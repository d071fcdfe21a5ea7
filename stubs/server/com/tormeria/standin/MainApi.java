/*
 * Stand-in server, main part: start-up config, version, taoke params, system notices, the message
 * centre and the callback numbers. Paths in the seed that start with "/" (images, pages) are sent
 * as this server's own addresses.
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.tormeria.standin.StandInServer.Fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MainApi {

    static void register(StandInServer s) {
        final State st = s.state;

        s.route("/api/init", r -> {
            JSONObject init = (JSONObject) withHost(st.data.getJSONObject("init"), s.baseUrl());
            init.put("sip", st.data.getJSONObject("sip"));
            String msgId = "0";
            for (Object o : st.list("notices")) {
                JSONObject n = (JSONObject) o;
                if (n.getIntValue("pop") == 1) {
                    msgId = n.getString("serverMsgId");
                    break;
                }
            }
            init.put("msgId", msgId);
            return init;
        });

        s.route("/api/version/info", r -> withHost(st.data.getJSONObject("version"), s.baseUrl()));

        s.route("/tbk/param", r -> st.data.getJSONObject("taoke"));

        s.route("/api/notify/list", r -> {
            st.user(r.need("userId"));
            return st.list("notices");
        });

        s.route("/api/notify/queryById", r -> {
            JSONObject n = st.find("notices", "serverMsgId", r.need("msgId"));
            if (n == null) throw new Fail(0, "消息不存在");
            return n;
        });

        s.route("/api/getmsg", r -> {
            String userId = st.user(r.need("username")).getString("id");
            int size = r.getInt("pagesize", 20);
            long maxid = r.getInt("maxid", 0);
            JSONArray page = new JSONArray();
            for (Object o : st.list("messages")) {
                JSONObject m = (JSONObject) o;
                if (userId.equals(m.getString("userId")) && (maxid == 0 || m.getLongValue("id") < maxid)) {
                    page.add(m.clone());
                }
            }
            page.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("id"), ((JSONObject) a).getLongValue("id")));
            while (page.size() > size) page.remove(page.size() - 1);
            for (Object o : page) {
                st.find("messages", "id", ((JSONObject) o).getString("id")).put("isread", "1");
            }
            return withHost(page, s.baseUrl());
        });

        s.route("/api/cleanmsg", r -> {
            String userId = st.user(r.need("username")).getString("id");
            List<String> ids = Arrays.asList(r.need("ids").split(","));
            int n = 0;
            for (Iterator<Object> it = st.list("messages").iterator(); it.hasNext(); ) {
                JSONObject m = (JSONObject) it.next();
                if (userId.equals(m.getString("userId")) && (ids.contains("-1") || ids.contains(m.getString("id")))) {
                    it.remove();
                    n++;
                }
            }
            return AccountApi.ok("已删除" + n + "条消息");
        });

        s.route("/api/backcallPhoneList", r -> st.data.getJSONObject("backcall"));
    }

    /** A copy of json in which every text starting with "/" is made an address on base. */
    static Object withHost(Object json, String base) {
        Object copy = JSON.parse(JSON.toJSONString(json), Feature.OrderedField);
        absolute(copy, base);
        return copy;
    }

    private static void absolute(Object json, String base) {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            for (String k : o.keySet()) {
                Object v = o.get(k);
                if (v instanceof String && ((String) v).startsWith("/")) {
                    o.put(k, base + v);
                } else {
                    absolute(v, base);
                }
            }
        } else if (json instanceof JSONArray) {
            for (Object v : (JSONArray) json) absolute(v, base);
        }
    }
}
