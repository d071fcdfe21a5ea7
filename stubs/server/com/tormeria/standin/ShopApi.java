/*
 * Stand-in server: the coupon shop API (activity/tbk/HttpUtils posts here with ecallUser = the account's
 * phone). The catalogue (shopCats, shopItems, shopBanners, hotWords) comes from seed-shop.json; an
 * exchange spends the item's coupon value (quan) from the user's call credit (his wallet rows) and
 * records an order. Item and coupon links open small pages served here.
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.standin.StandInServer.Fail;
import com.tormeria.standin.StandInServer.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ShopApi {

    static void register(StandInServer s) {
        final State st = s.state;
        s.route("/tbk/banner", r -> {
            JSONObject page = new JSONObject(true);
            JSONArray banners = new JSONArray();
            for (Object o : st.list("shopBanners")) {
                JSONObject b = (JSONObject) ((JSONObject) o).clone();
                b.put("pic", abs(s, b.getString("pic")));
                b.put("url", abs(s, b.getString("url")));
                banners.add(b);
            }
            JSONArray cls = new JSONArray();
            for (Object o : st.list("shopCats")) cls.add(cls(s, (JSONObject) o));
            page.put("banner", banners);
            page.put("cls", cls);
            page.put("led", led(st));
            return page;
        });
        s.route("/tbk/cats", r -> {
            JSONArray out = new JSONArray();
            if (r.get("cid").isEmpty()) {
                for (Object o : st.list("shopCats")) out.add(cls(s, (JSONObject) o));
                return out;
            }
            JSONObject cat = st.find("shopCats", "cid", r.get("cid"));
            if (cat == null) throw new Fail(0, "分类不存在");
            for (Object o : cat.getJSONArray("subs")) {
                JSONObject sub = (JSONObject) o;
                JSONObject cate = new JSONObject(true);
                cate.put("mid", sub.get("mid"));
                cate.put("name", sub.get("name"));
                out.add(cate);
            }
            return out;
        });
        s.route("/tbk/recommend/items", r -> items(s, r, "", "", "", "volume", "1"));
        s.route("/tbk/items", r -> items(s, r, r.get("cid"), r.get("mid"), "", r.get("sortKey"), r.get("sortDirection")));
        s.route("/tbk/search/items", r -> items(s, r, "", "", r.get("q"), r.get("sortKey"), r.get("sortDirection")));
        s.route("/tbk/hotSearchWord", r -> st.list("hotWords"));
        s.route("/tbk/itemDetail", r -> view(s, item(st, r)));
        s.route("/tbk/conversion", r -> {
            JSONObject u = shopUser(st, r);
            JSONObject item = item(st, r);
            BigDecimal quan = item.getBigDecimal("quan");
            List<JSONObject> wallet = new ArrayList<>();
            for (JSONObject w : SalesApi.rows(st, "wallets", "userId", u.getString("id"), null)) {
                String expires = w.getString("expireTime");
                if (expires == null || expires.compareTo(State.now()) > 0) wallet.add(w);
            }
            BigDecimal credit = BigDecimal.ZERO;
            for (JSONObject w : wallet) credit = credit.add(w.getBigDecimal("balance"));
            if (credit.compareTo(quan) < 0) {
                throw new Fail(0, "话费余额不足，兑换需要" + quan + "元话费，当前余额" + SalesApi.money(credit) + "元");
            }
            BigDecimal left = quan;
            for (JSONObject w : wallet) {
                BigDecimal take = left.min(w.getBigDecimal("balance"));
                w.put("balance", w.getBigDecimal("balance").subtract(take));
                left = left.subtract(take);
            }
            JSONObject order = new JSONObject(true);
            order.put("id", st.newId());
            order.put("userId", u.getString("id"));
            order.put("numIid", item.get("numIid"));
            order.put("ecallEduction", quan);
            order.put("status", "0");
            order.put("created", State.now());
            st.list("shopOrders").add(order);
            return link(s, order);
        });
        s.route("/tbk/order", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : SalesApi.rows(st, "shopOrders", "userId", shopUser(st, r).getString("id"), "created")) {
                if ("2".equals(o.getString("status"))) continue;
                JSONObject v = view(s, st.find("shopItems", "numIid", o.get("numIid")));
                v.putAll(o);
                out.add(v);
            }
            return out;
        });
        s.route("/tbk/order/conversion", r -> link(s, order(st, r, "id")));
        s.route("/tbk/order/updateStatus", r -> {
            JSONObject order = order(st, r, "orderId");
            String status = r.need("status");
            if (!status.equals("1") && !status.equals("2")) throw new Fail(0, "状态不正确");
            order.put("status", status);
            return null;
        });
        s.route("/tbk/page/", r -> {
            // /tbk/page/item/{numIid} and /tbk/page/coupon/{orderId}: the pages the item and coupon links open
            String[] part = (r.path.substring("/tbk/page/".length()) + "/").split("/", -1);
            JSONObject order = part[0].equals("coupon") ? st.find("shopOrders", "id", part[1]) : null;
            JSONObject item = st.find("shopItems", "numIid", order != null ? order.get("numIid") : part[0].equals("item") ? part[1] : null);
            if (item == null) return Pages.page("页面不存在", "<p>您访问的页面不存在。</p>");
            JSONObject v = view(s, item);
            String coupon = order == null ? "" : "<p class=w>已领取 " + v.get("quan") + " 元优惠券，券后价 " + v.get("couponPrice") + " 元</p>";
            return Pages.page(v.getString("title"), "<img src='" + v.get("picUrl") + "' width=240>" + coupon
                    + "<p>淘宝价 " + v.get("price") + " 元，月销量 " + v.get("volume") + " 件</p><p>" + Pages.esc(v.getString("intro")) + "</p>");
        });
    }

    /** The user whose phone HttpUtils sent as ecallUser. */
    private static JSONObject shopUser(State st, Request r) throws Fail {
        JSONObject u = st.find("users", "phone", r.need("ecallUser"));
        if (u == null) throw new Fail(0, "请先登录");
        return u;
    }

    private static JSONObject item(State st, Request r) throws Fail {
        JSONObject item = st.find("shopItems", "numIid", r.get("numIid"));
        if (item == null) item = st.find("shopItems", "id", r.get("id"));
        if (item == null) throw new Fail(0, "商品不存在");
        return item;
    }

    private static JSONObject order(State st, Request r, String param) throws Fail {
        JSONObject order = st.find("shopOrders", "id", r.need(param));
        if (order == null || !order.getString("userId").equals(shopUser(st, r).getString("id"))) {
            throw new Fail(0, "订单不存在");
        }
        return order;
    }

    /** Items of category cid / sub-category mid whose titles hold every word of q, sorted, one page. */
    private static JSONArray items(StandInServer s, Request r, String cid, String mid, String q, String sortKey, String direction) {
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : s.state.list("shopItems")) {
            JSONObject v = view(s, (JSONObject) o);
            boolean match = (cid.isEmpty() || cid.equals(v.getString("cid"))) && (mid.isEmpty() || mid.equals(v.getString("mid")));
            for (String w : words) match &= v.getString("title").toLowerCase(Locale.ROOT).contains(w);
            if (match) found.add(v);
        }
        // sortDirection "1" (the first tap) puts the largest first, "2" the smallest.
        final String key = "volume".equals(sortKey) || "couponPrice".equals(sortKey) ? sortKey : "quan";
        Comparator<JSONObject> order = Comparator.comparing(v -> v.getBigDecimal(key));
        found.sort("2".equals(direction) ? order : order.reversed());
        return SalesApi.page(found, r.getInt("pageNo", 1), r.getInt("pageSize", 16));
    }

    /** An item as the app reads it: absolute picture and links, and the price after the coupon. */
    private static JSONObject view(StandInServer s, JSONObject item) {
        JSONObject v = (JSONObject) item.clone();
        BigDecimal price = SalesApi.money(item.getBigDecimal("price"));
        v.put("price", price);
        v.put("couponPrice", SalesApi.money(price.subtract(item.getBigDecimal("quan")).max(BigDecimal.ZERO)).toPlainString());
        v.put("picUrl", abs(s, item.getString("picUrl")));
        v.put("itemUrl", s.baseUrl() + "/tbk/page/item/" + item.get("numIid"));
        v.put("clickUrl", v.get("itemUrl"));
        return v;
    }

    private static JSONObject link(StandInServer s, JSONObject order) {
        JSONObject link = new JSONObject(true);
        link.put("couponLink", s.baseUrl() + "/tbk/page/coupon/" + order.get("id"));
        link.put("clickUrl", s.baseUrl() + "/tbk/page/item/" + order.get("numIid"));
        return link;
    }

    private static JSONObject cls(StandInServer s, JSONObject cat) {
        JSONObject c = new JSONObject(true);
        c.put("cid", cat.get("cid"));
        c.put("name", cat.get("name"));
        c.put("pic", abs(s, cat.getString("pic")));
        return c;
    }

    /** The notice: the seed's text, then the three latest exchanges. */
    private static String led(State st) {
        StringBuilder led = new StringBuilder(st.data.getString("shopLed"));
        List<JSONObject> orders = new ArrayList<>();
        for (Object o : st.list("shopOrders")) orders.add((JSONObject) o);
        orders.sort((a, b) -> b.getString("created").compareTo(a.getString("created")));
        for (JSONObject o : orders.subList(0, Math.min(3, orders.size()))) {
            JSONObject u = st.find("users", "id", o.get("userId"));
            JSONObject item = st.find("shopItems", "numIid", o.get("numIid"));
            String phone = u == null ? "" : u.getString("phone");
            if (phone.length() >= 11) phone = phone.substring(0, 3) + "****" + phone.substring(7);
            if (item != null) led.append("    用户").append(phone).append("用话费兑换了").append(item.getString("title"));
        }
        return led.toString();
    }

    private static String abs(StandInServer s, String url) {
        return url != null && url.startsWith("/") ? s.baseUrl() + url : url;
    }
}
