/*
 * Stand-in server, account part: login, register, phone binding, passwords, recharge cards, wallet,
 * profile, callback requests and the agent directory. Users live in the state's "users" list, their
 * wallet rows in "wallets", the recharge cards in "rechargeCards", the codes it would send by SMS in
 * "smsCodes" (printed to the console instead), callback requests in "callbacks".
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.standin.StandInServer.Fail;
import com.tormeria.standin.StandInServer.Raw;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

public class AccountApi {

    /** The UserLoginInfo.UserInfo fields a user record shares with the app. */
    static final String[] USER_FIELDS = {"id", "phone", "area", "nick", "name", "email", "avatar", "gender",
            "userSign", "birthday", "agentId", "oemId", "expired", "isBinded"};
    /** The fields a profile save may change. */
    static final String[] PROFILE_FIELDS = {"nick", "name", "gender", "birthday", "area", "userSign", "email", "avatar"};

    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        final State st = s.state;

        s.route("/api/login", r -> {
            JSONObject u = st.find("users", "phone", r.need("user"));
            if (u == null) throw new Fail(0, "该账号不存在，请先注册");
            if (!u.getString("pwd").equalsIgnoreCase(r.need("pwd"))) throw new Fail(0, "账号或密码错误");
            if (!u.getBooleanValue("isBinded")) return envelope(2, "请先验证您的手机号码", loginInfo(st, u));
            return loginInfo(st, u);
        });

        s.route("/api/register", r -> {
            String phone = r.need("phone");
            String pwd = r.need("pwd");
            if (!st.data.getJSONObject("init").getBooleanValue("regAble")) throw new Fail(0, "暂不开放注册");
            if (st.find("users", "phone", phone) != null) throw new Fail(0, "该号码已注册，请直接登录");
            newUser(st, phone, pwd, r.get("oemId"), r.get("agentId"));
            return ok("注册成功");
        });

        s.route("/api/bind", r -> {
            JSONObject u = st.user(r.need("userId"));
            String phone = r.need("phone");
            JSONObject other = st.find("users", "phone", phone);
            if (other != null && other != u) throw new Fail(0, "该号码已被其他账号使用");
            sendCode(st, "bind", u.getString("id"), phone);
            return ok("验证码已发送至 " + phone);
        });

        s.route("/api/submitBind", r -> {
            JSONObject u = st.user(r.need("userId"));
            String phone = r.need("phone");
            takeCode(st, "bind", u.getString("id"), phone, r.need("code"));
            u.put("phone", phone);
            u.put("isBinded", true);
            return ok("绑定成功");
        });

        s.route("/api/forgetPwd", r -> {
            String phone = r.need("phone");
            JSONObject u = st.find("users", "phone", phone);
            if (u == null) throw new Fail(0, "该号码未注册");
            sendCode(st, "resetPwd", u.getString("id"), phone);
            throw new Fail(2, "验证码已发送至 " + phone);
        });

        s.route("/api/forgetPwdSubmit", r -> {
            String phone = r.need("phone");
            JSONObject u = st.find("users", "phone", phone);
            if (u == null) throw new Fail(0, "该号码未注册");
            takeCode(st, "resetPwd", u.getString("id"), phone, r.need("code"));
            u.put("pwd", State.pwdHash(r.need("pwd")));
            return ok("密码已重置");
        });

        s.route("/api/modifyPwd", r -> {
            JSONObject u = st.user(r.need("userId"));
            if (!u.getString("pwd").equalsIgnoreCase(State.pwdHash(r.need("pwd")))) throw new Fail(0, "旧密码错误");
            u.put("pwd", State.pwdHash(r.need("new_pwd")));
            return ok("密码修改成功");
        });

        s.route("/api/recharge/card", r -> {
            String phone = r.need("phone");
            JSONObject card = st.find("rechargeCards", "card", r.need("card"));
            if (card == null || !card.getString("pwd").equals(r.need("pwd"))) throw new Fail(0, "充值卡卡号或密码错误");
            if (card.getBooleanValue("used")) throw new Fail(0, "该充值卡已被使用");
            JSONObject u = st.find("users", "phone", phone);
            boolean opened = u == null;
            if (opened) u = newUser(st, phone, card.getString("pwd"), "", "");
            JSONObject row = credit(st, u.getString("id"), card);
            card.put("used", true);
            card.put("usedBy", phone);
            card.put("usedTime", State.now());
            String done = "充值成功，到账" + card.getString("amount") + "元，余额" + row.getBigDecimal("balance").toPlainString() + "元";
            if (opened) throw new Fail(3, done + "。已为 " + phone + " 开户，登录密码为充值卡密码");
            if (!u.getBooleanValue("isBinded")) return envelope(2, done + "，请验证您的手机号码", loginInfo(st, u));
            return ok(done);
        });

        s.route("/api/wallet", r -> {
            String userId = st.user(r.need("userId")).getString("id");
            JSONArray rows = new JSONArray();
            for (Object o : st.list("wallets")) {
                if (userId.equals(((JSONObject) o).getString("userId"))) rows.add(o);
            }
            return rows;
        });

        s.route("/api/user/update", r -> {
            JSONObject u = st.user(r.get("userId").isEmpty() ? r.need("phone") : r.get("userId"));
            for (String f : PROFILE_FIELDS) {
                if (r.params.containsKey(f)) u.put(f, r.get(f));
            }
            return loginInfo(st, u);
        });

        s.route("/api/callback", r -> {
            JSONObject u = st.user(r.get("userId").isEmpty() ? r.need("caller") : r.get("userId"));
            String callee = r.need("callee");
            if (balance(st, u.getString("id")).signum() <= 0) throw new Fail(0, "余额不足，请先充值");
            JSONObject call = new JSONObject(true);
            call.put("id", st.newId());
            call.put("userId", u.getString("id"));
            call.put("caller", u.getString("phone"));
            call.put("callee", callee);
            JSONArray from = st.data.getJSONObject("backcall").getJSONArray("phone_list");
            call.put("from", from.getString(RANDOM.nextInt(from.size())));
            call.put("time", State.now());
            st.list("callbacks").add(call);
            System.out.println("[stand-in] callback recorded (no call is placed): " + call.getString("caller") + " -> " + callee);
            return ok("回拨请求已提交，请留意 " + call.getString("from") + " 的来电");
        });

        s.route("/ecall/comm/agent/", r -> {
            JSONObject a = st.find("agents", "number", r.path.substring("/ecall/comm/agent/".length()));
            if (a == null) throw new Fail(0, "认证ID不存在");
            JSONObject reply = new JSONObject(true);
            for (String f : new String[]{"agentId", "agentName", "oemId", "appKey"}) reply.put(f, a.get(f));
            reply.put("accessAddress", s.baseUrl());
            return reply;
        });
    }

    /** Code 1 with a message of its own and no data. */
    static Raw ok(String msg) {
        return envelope(1, msg, null);
    }

    /** The envelope as a raw reply, for a code other than 1 that carries data (the app reads it on code 2). */
    static Raw envelope(int code, String msg, Object data) {
        JSONObject e = new JSONObject(true);
        e.put("code", code);
        e.put("msg", msg);
        e.put("data", data);
        return new Raw("application/json; charset=utf-8", JSON.toJSONString(e));
    }

    /** The reply of a login, shaped as UserLoginInfo: user, sip, im, config. */
    static JSONObject loginInfo(State st, JSONObject u) {
        JSONObject info = new JSONObject(true);
        JSONObject user = new JSONObject(true);
        for (String f : USER_FIELDS) user.put(f, u.get(f));
        info.put("user", user);
        JSONObject sip = new JSONObject(true);
        sip.putAll(st.data.getJSONObject("sip"));
        sip.put("userId", u.getString("phone"));
        sip.put("pwd", u.getString("sipPwd"));
        info.put("sip", sip);
        JSONObject im = new JSONObject(true);
        im.put("communicateId", u.getString("id"));
        im.put("password", u.getString("sipPwd"));
        info.put("im", im);
        info.put("config", u.getJSONObject("config"));
        return info;
    }

    static JSONObject newUser(State st, String phone, String pwd, String oemId, String agentId) {
        JSONObject u = new JSONObject(true);
        u.put("id", String.valueOf(st.newId()));
        u.put("phone", phone);
        u.put("pwd", State.pwdHash(pwd));
        u.put("isBinded", false);
        u.put("nick", "");
        u.put("gender", "");
        u.put("agentId", agentId);
        u.put("oemId", oemId);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 1);
        u.put("expired", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        u.put("sipPwd", Integer.toString(100000 + RANDOM.nextInt(900000)));
        JSONObject config = new JSONObject(true);
        config.put("call_type", 3);
        u.put("config", config);
        st.list("users").add(u);
        return u;
    }

    /** The sum of the user's wallet rows. */
    static BigDecimal balance(State st, String userId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : st.list("wallets")) {
            JSONObject w = (JSONObject) o;
            if (userId.equals(w.getString("userId"))) sum = sum.add(w.getBigDecimal("balance"));
        }
        return sum;
    }

    /** Adds the card's amount to the user's "充值金额" row (made when missing) and moves its expiry on. */
    static JSONObject credit(State st, String userId, JSONObject card) {
        JSONObject row = null;
        for (Object o : st.list("wallets")) {
            JSONObject w = (JSONObject) o;
            if (userId.equals(w.getString("userId")) && "充值金额".equals(w.getString("smType"))) row = w;
        }
        if (row == null) {
            row = new JSONObject(true);
            row.put("id", st.newId());
            row.put("smId", "recharge");
            row.put("smType", "充值金额");
            row.put("smName", "充值话费");
            row.put("smRate", st.data.getJSONObject("recharge").getFloatValue("callRate"));
            row.put("userId", userId);
            row.put("balance", BigDecimal.ZERO);
            row.put("createTime", State.now());
            st.list("wallets").add(row);
        }
        row.put("balance", row.getBigDecimal("balance").add(card.getBigDecimal("amount")));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, card.getIntValue("days"));
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        if (row.getString("expireTime") == null || row.getString("expireTime").compareTo(expire) < 0) {
            row.put("expireTime", expire);
        }
        row.put("oper", "充值卡 " + card.getString("card"));
        return row;
    }

    /** Makes a 6-digit code, keeps it and prints the SMS it would send. */
    static void sendCode(State st, String purpose, String userId, String phone) {
        String code = Integer.toString(100000 + RANDOM.nextInt(900000));
        dropCodes(st, purpose, userId);
        JSONObject c = new JSONObject(true);
        c.put("purpose", purpose);
        c.put("userId", userId);
        c.put("phone", phone);
        c.put("code", code);
        c.put("time", State.now());
        st.list("smsCodes").add(c);
        System.out.println("[stand-in] SMS to " + phone + ": 您的验证码是 " + code + "，请勿告诉他人。");
    }

    /** Checks and uses up the code last sent to this user and phone for this purpose. */
    static void takeCode(State st, String purpose, String userId, String phone, String code) throws Fail {
        for (Object o : st.list("smsCodes")) {
            JSONObject c = (JSONObject) o;
            if (purpose.equals(c.getString("purpose")) && userId.equals(c.getString("userId"))) {
                if (!phone.equals(c.getString("phone"))) throw new Fail(0, "验证码不是发给该号码的，请重新获取");
                if (!code.equals(c.getString("code"))) throw new Fail(0, "验证码错误");
                dropCodes(st, purpose, userId);
                return;
            }
        }
        throw new Fail(0, "请先获取验证码");
    }

    private static void dropCodes(State st, String purpose, String userId) {
        for (Iterator<Object> it = st.list("smsCodes").iterator(); it.hasNext(); ) {
            JSONObject c = (JSONObject) it.next();
            if (purpose.equals(c.getString("purpose")) && userId.equals(c.getString("userId"))) it.remove();
        }
    }
}
