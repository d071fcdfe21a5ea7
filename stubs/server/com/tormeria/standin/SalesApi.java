/*
 * Stand-in server: the sales centre (分销中心) of the app's API. A user's team is the users below
 * him through saleMembers.upperId, three levels deep; his revenue is the sum of his saleBook rows;
 * what he has withdrawn or has pending comes from his withdrawal requests; the balance is what is left.
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.standin.StandInServer.Fail;
import com.tormeria.standin.StandInServer.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SalesApi {

    static final String PENDING = "审核中";
    static final String PAID = "已到账";
    private static final String[] RANKS = {"普通会员", "银牌代理", "金牌代理"};

    static void register(StandInServer s) {
        final State st = s.state;
        s.route("/api/sale/info", r -> saleUser(st, user(st, r)));
        s.route("/api/sale/share", r -> {
            JSONObject u = user(st, r);
            JSONObject share = new JSONObject(true);
            share.put("url", s.baseUrl() + "/app/invite/" + u.getString("id"));
            share.put("icon", s.baseUrl() + "/img/share.bmp");
            share.put("title", nick(u) + "邀请您一起打电话");
            share.put("message", "通话清晰，资费实惠。扫码注册，推荐人：" + nick(u));
            return share;
        });
        s.route("/app/invite/", r -> {
            JSONObject u = st.find("users", "id", r.path.substring("/app/invite/".length()));
            if (u == null) return Pages.page("邀请注册", "<p>推荐人不存在。</p>");
            return Pages.page("邀请注册", "<p>" + Pages.esc(nick(u)) + " 邀请您注册。</p><p>安装 App 后用手机号注册即可使用。</p>");
        });
        s.route("/api/card", r -> page(rows(st, "payoutCards", "userId", user(st, r).getString("id"), null),
                r.getInt("page", 1), r.getInt("pageSize", 1000)));
        s.route("/api/card/add", r -> {
            JSONObject card = new JSONObject(true);
            card.put("id", String.valueOf(st.newId()));
            card.put("userId", user(st, r).getString("id"));
            card.put("created", State.now());
            fillCard(card, r);
            st.list("payoutCards").add(card);
            return card.getString("id");
        });
        s.route("/api/card/update", r -> {
            JSONObject card = card(st, user(st, r), r.need("cardId"));
            fillCard(card, r);
            return card.getString("id");
        });
        s.route("/api/delCard", r -> {
            st.list("payoutCards").remove(card(st, user(st, r), r.need("payment_id")));
            return null;
        });
        s.route("/api/withdrawe/apply", r -> {
            JSONObject u = user(st, r);
            JSONObject card = card(st, u, r.need("bankCardId"));
            BigDecimal money;
            try {
                money = new BigDecimal(r.need("money")).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                throw new Fail(0, "提现金额不正确");
            }
            BigDecimal balance = saleUser(st, u).getBigDecimal("balance");
            if (money.signum() <= 0) throw new Fail(0, "提现金额不正确");
            if (money.compareTo(balance) > 0) throw new Fail(0, "提现金额超出可提现余额（" + balance + "元）");
            JSONObject w = new JSONObject(true);
            w.put("id", st.newId());
            w.put("userId", u.getString("id"));
            w.put("cardId", card.getString("id"));
            w.put("cardType", card.getString("cardType"));
            w.put("cardNo", card.getString("cardNo"));
            w.put("money", money);
            w.put("applyTime", State.now());
            w.put("status", PENDING);
            w.put("msg", "提现 " + money + " 元到" + card.getString("cardType") + " " + card.getString("cardNo") + "，等待审核");
            st.list("withdrawals").add(w);
            return AccountApi.ok("提现申请已提交，请等待审核");
        });
        s.route("/api/withdrawe", r -> {
            JSONArray log = new JSONArray();
            for (JSONObject w : rows(st, "withdrawals", "userId", user(st, r).getString("id"), "applyTime")) {
                JSONObject v = new JSONObject(true);
                v.put("id", w.get("id"));
                v.put("applyTime", w.get("applyTime"));
                v.put("msg", w.get("msg"));
                v.put("cardType", w.get("cardType"));
                v.put("withdrawe", money(w.getBigDecimal("money")));
                v.put("withdraweStatus", w.get("status"));
                log.add(v);
            }
            return page(log, r.getInt("page", 1), r.getInt("pageSize", 1000));
        });
        s.route("/api/saleBook", r -> {
            JSONObject u = user(st, r);
            JSONArray log = new JSONArray();
            for (JSONObject b : rows(st, "saleBook", "userId", u.getString("id"), "saleTime")) {
                JSONObject buyer = st.find("users", "id", b.getString("resellerId"));
                if (buyer == null) buyer = new JSONObject();
                JSONObject v = new JSONObject(true);
                v.put("id", b.get("id"));
                v.put("saleId", "S" + b.get("id"));
                v.put("userId", u.get("id"));
                v.put("userNick", nick(u));
                v.put("userPhone", u.get("phone"));
                v.put("userRank", member(st, u.getString("id")).get("rank"));
                v.put("resellerId", b.get("resellerId"));
                v.put("resellerUserNick", nick(buyer));
                v.put("avatar", buyer.get("avatar"));
                v.put("imId", buyer.get("id"));
                v.put("rank", b.get("rank"));
                v.put("allotMoney", money(b.getBigDecimal("allotMoney")));
                v.put("rechargeMoney", money(b.getBigDecimal("rechargeMoney")));
                v.put("productName", b.get("productName"));
                v.put("saleTime", b.get("saleTime"));
                log.add(v);
            }
            return page(log, r.getInt("page", 1), r.getInt("pageSize", 1000));
        });
        s.route("/api/sale/upper", r -> {
            // userId is the member whose first level is listed; the password is the signed-in
            // user's, who may look at himself and at most two levels below him.
            String id = r.need("userId");
            if (st.find("users", "id", id) == null) throw new Fail(0, "用户不存在");
            String up = id;
            boolean allowed = false;
            for (int i = 0; i < 3 && up != null; i++) {
                JSONObject u = st.find("users", "id", up);
                allowed |= u != null && r.get("userPassword").equalsIgnoreCase(u.getString("pwd"));
                up = member(st, up).getString("upperId");
            }
            if (!allowed) throw new Fail(0, "密码错误，请重新登录");
            JSONArray team = new JSONArray();
            for (JSONObject u : lowers(st, id)) team.add(saleUser(st, u));
            return page(team, r.getInt("page", 1), r.getInt("pageSize", 1000));
        });
    }

    /** The user named by userId whose pwd, md5(md5(password)), equals userPassword. */
    static JSONObject user(State st, Request r) throws Fail {
        JSONObject u = st.find("users", "id", r.need("userId"));
        if (u == null || !r.get("userPassword").equalsIgnoreCase(u.getString("pwd"))) {
            throw new Fail(0, "密码错误，请重新登录");
        }
        return u;
    }

    /** The user's saleMembers row (upperId, rank, joinSaleTime); an empty one when he has none. */
    static JSONObject member(State st, String userId) {
        JSONObject m = st.find("saleMembers", "userId", userId);
        return m == null ? new JSONObject() : m;
    }

    /** The users whose upper is userId, newest member first. */
    static List<JSONObject> lowers(State st, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows(st, "saleMembers", "upperId", userId, "joinSaleTime")) {
            JSONObject u = st.find("users", "id", m.getString("userId"));
            if (u != null) out.add(u);
        }
        return out;
    }

    static JSONObject saleUser(State st, JSONObject u) {
        String id = u.getString("id");
        JSONObject m = member(st, id);
        BigDecimal revenue = BigDecimal.ZERO, paid = BigDecimal.ZERO, pending = BigDecimal.ZERO;
        for (JSONObject b : rows(st, "saleBook", "userId", id, null)) revenue = revenue.add(b.getBigDecimal("allotMoney"));
        for (JSONObject w : rows(st, "withdrawals", "userId", id, null)) {
            if (PAID.equals(w.getString("status"))) paid = paid.add(w.getBigDecimal("money"));
            if (PENDING.equals(w.getString("status"))) pending = pending.add(w.getBigDecimal("money"));
        }
        List<JSONObject> level1 = lowers(st, id), level2 = new ArrayList<>(), level3 = new ArrayList<>();
        for (JSONObject l : level1) level2.addAll(lowers(st, l.getString("id")));
        for (JSONObject l : level2) level3.addAll(lowers(st, l.getString("id")));
        int rank = m.getIntValue("rank") < 1 ? 1 : Math.min(m.getIntValue("rank"), RANKS.length);

        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"id", "agentId", "oemId", "phone", "avatar", "nick", "gender", "isBinded"}) {
            v.put(k, u.get(k));
        }
        v.put("imId", u.get("id"));
        v.put("userName", u.get("phone"));
        v.put("userArea", u.get("area"));
        v.put("upperId", m.get("upperId"));
        v.put("joinSaleTime", m.get("joinSaleTime"));
        v.put("rank", String.valueOf(rank));
        v.put("rankName", RANKS[rank - 1]);
        v.put("totalRevenue", money(revenue));
        v.put("balance", money(revenue.subtract(paid).subtract(pending)));
        v.put("withdrawed", money(paid));
        // SaleActivity's bean reads withdraweding, WithdrawalActivity's reads withdrawing.
        v.put("withdraweding", money(pending));
        v.put("withdrawing", money(pending));
        v.put("levelRate1Number", level1.size());
        v.put("levelRate2Number", level2.size());
        v.put("levelRate3Number", level3.size());
        return v;
    }

    private static JSONObject card(State st, JSONObject u, String cardId) throws Fail {
        JSONObject card = st.find("payoutCards", "id", cardId);
        if (card == null || !u.getString("id").equals(card.getString("userId"))) throw new Fail(0, "收款账户不存在");
        return card;
    }

    private static void fillCard(JSONObject card, Request r) throws Fail {
        card.put("cardType", r.need("cardType"));
        card.put("cardNo", r.need("cardNo"));
        card.put("cardPossessor", r.need("cardPossessor"));
        card.put("cardBank", r.get("cardBank"));
        card.put("cardAddr", r.get("cardAddr"));
    }

    private static String nick(JSONObject u) {
        String nick = u.getString("nick");
        return nick == null || nick.isEmpty() ? String.valueOf(u.get("phone")) : nick;
    }

    /** The rows of list(key) whose field equals value, sorted by sortField descending when given. */
    static List<JSONObject> rows(State st, String key, String field, String value, final String sortField) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : st.list(key)) {
            JSONObject row = (JSONObject) o;
            if (value != null && value.equals(row.getString(field))) out.add(row);
        }
        if (sortField != null) {
            out.sort((a, b) -> String.valueOf(b.get(sortField)).compareTo(String.valueOf(a.get(sortField))));
        }
        return out;
    }

    /** Page number page (from 1) of pageSize rows. */
    static JSONArray page(List<?> rows, int page, int pageSize) {
        JSONArray out = new JSONArray();
        int from = (Math.max(page, 1) - 1) * Math.max(pageSize, 1);
        for (int i = from; i < rows.size() && i < from + Math.max(pageSize, 1); i++) out.add(rows.get(i));
        return out;
    }

    static BigDecimal money(BigDecimal value) {
        return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_UP);
    }
}
