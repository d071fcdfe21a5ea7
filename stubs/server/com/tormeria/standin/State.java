/*
 * The stand-in server's state, in memory: users, recharge cards, wallets, notices, messages, sales
 * data, the shop's catalogue and orders. It starts from the seed files beside this folder
 * (seed.json, seed-shop.json); their top-level arrays are joined, other keys are taken as they are.
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

public class State {

    public static final String[] SEEDS = {"seed.json", "seed-shop.json"};

    /** Everything the server knows. Access it only while holding this State's lock. */
    public final JSONObject data = new JSONObject(true);
    private long nextId = 1000;

    public static State fromSeed() {
        State state = new State();
        state.reset();
        return state;
    }

    /** Drops everything and loads the seed files again, as on a fresh start. */
    public synchronized void reset() {
        data.clear();
        nextId = 1000;
        for (String name : SEEDS) {
            try (InputStream in = State.class.getClassLoader().getResourceAsStream(name)) {
                if (in == null) continue;
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                merge(JSON.parseObject(text, Feature.OrderedField));
            } catch (IOException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    void merge(JSONObject seed) {
        for (String key : seed.keySet()) {
            Object value = seed.get(key);
            if (value instanceof JSONArray && data.get(key) instanceof JSONArray) {
                data.getJSONArray(key).addAll((JSONArray) value);
            } else {
                data.put(key, value);
            }
        }
    }

    /** The array under key, created empty when missing. */
    public JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data.put(key, a);
        }
        return a;
    }

    /** The first object of list(key) whose field equals value, or null. */
    public JSONObject find(String key, String field, Object value) {
        for (Object o : list(key)) {
            JSONObject row = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(row.getString(field))) return row;
        }
        return null;
    }

    public synchronized long newId() {
        return ++nextId;
    }

    /** The user (list "users") with this id, or with this phone when no id matches; Fail when none. */
    public JSONObject user(String idOrPhone) throws StandInServer.Fail {
        JSONObject u = find("users", "id", idOrPhone);
        if (u == null) u = find("users", "phone", idOrPhone);
        if (u == null) throw new StandInServer.Fail(0, "用户不存在");
        return u;
    }

    /** What the app sends as a login password, and what a user's "pwd" field holds: md5(md5(plain)). */
    public static String pwdHash(String plain) {
        return md5(md5(plain));
    }

    /** Now as the app's dates are written, yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
