/*
 * Stand-in server, web pages the app opens in its WebView: agreement, privacy policy, help, the
 * reward plan, online recharge (which answers unpaid: there is no payment channel here), notices
 * (ad banners link to them); also the small images the config points at and the update download.
 */
package com.tormeria.standin;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.standin.StandInServer.Raw;

public class Pages {

    static void register(StandInServer s) {
        final State st = s.state;

        s.route("/app/", r -> {
            String[] p = r.path.substring("/app/".length()).split("/");
            if (p.length >= 3 && p[0].equals("recharge")) {
                return recharge(st, "在线充值", "/app/recharge/" + p[1] + "/" + p[2], p[1], p[2], p.length > 3 && p[3].equals("pay"), r);
            }
            if (p.length >= 4 && p[0].equals("sale") && p[1].equals("recharge")) {
                return recharge(st, "分销充值", "/app/sale/recharge/" + p[2] + "/" + p[3], p[2], p[3], p.length > 4 && p[4].equals("pay"), r);
            }
            if (p.length == 2 && p[0].equals("notice")) {
                JSONObject n = st.find("notices", "serverMsgId", p[1]);
                return n == null ? missing() : page(n.getString("title"),
                        "<p class=t>" + esc(n.getString("createTime")) + "</p><p>" + esc(n.getString("description")) + "</p>");
            }
            if (p.length == 2 && p[1].equals("registerAgreement")) return agreement(st, p[0]);
            if (p.length == 2 && p[1].equals("privacyPolicy")) return privacy(st, p[0]);
            if (p.length == 2 && p[1].equals("help")) return help(st);
            if (p.length == 3 && p[1].equals("sales")) return rewardPlan(st, p[2]);
            return missing();
        });

        s.route("/img/", r -> new Raw("image/bmp", bmp(r.path.hashCode())));

        s.route("/download/", r -> new Raw("application/vnd.android.package-archive",
                "stand-in: no installable package is served here (version " + st.data.getJSONObject("version").getString("version") + ")"));
    }

    private static Raw recharge(State st, String title, String base, String appId, String phone, boolean pay,
                                StandInServer.Request r) {
        JSONObject u = st.find("users", "phone", phone);
        if (u == null) return page(title, "<p>号码 " + esc(phone) + " 未注册，无法充值。</p>");
        if (pay) {
            int amount = r.getInt("amount", 0);
            if (!st.data.getJSONObject("recharge").getJSONArray("amounts").contains(amount)) {
                return page(title, "<p>充值金额无效。</p><p><a href='" + esc(base) + "'>返回</a></p>");
            }
            JSONObject order = new JSONObject(true);
            order.put("id", st.newId());
            order.put("kind", title);
            order.put("appId", appId);
            order.put("phone", phone);
            order.put("amount", amount);
            order.put("status", "未支付");
            order.put("time", State.now());
            st.list("payOrders").add(order);
            return page(title, "<p>订单号：" + order.getString("id") + "</p><p>充值号码：" + esc(phone) + "</p>"
                    + "<p>金额：" + amount + " 元</p><p class=w>支付结果：未支付</p>"
                    + "<p class=t>没有可用的支付通道，订单未支付，余额未变。</p><p><a href='" + esc(base) + "'>返回</a></p>");
        }
        StringBuilder b = new StringBuilder();
        b.append("<p>充值号码：").append(esc(phone)).append("</p><p>当前余额：").append(AccountApi.balance(st, u.getString("id")).toPlainString()).append(" 元</p>");
        b.append("<form method=post action='").append(esc(base)).append("/pay'>");
        boolean first = true;
        for (Object a : st.data.getJSONObject("recharge").getJSONArray("amounts")) {
            b.append("<label class=a><input type=radio name=amount value=").append(a).append(first ? " checked" : "")
                    .append("> ").append(a).append(" 元</label>");
            first = false;
        }
        b.append("<p><button type=submit>立即支付</button></p></form>");
        return page(title, b.toString());
    }

    private static Raw agreement(State st, String oemId) {
        String app = appName(st, oemId);
        return page("用户协议", "<p>欢迎使用" + app + "。注册或登录即表示您同意本协议。</p>"
                + "<p>1. 您应使用本人手机号码注册，并妥善保管账号和密码。</p>"
                + "<p>2. 通话费用按账户余额和资费扣除，充值卡一经使用不予退还。</p>"
                + "<p>3. 不得利用" + app + "从事违法活动，否则我们有权停止服务。</p>");
    }

    private static Raw privacy(State st, String oemId) {
        String app = appName(st, oemId);
        return page("隐私政策", "<p>" + app + "重视您的隐私。</p>"
                + "<p>1. 我们收集您的手机号码用于登录、回拨和找回密码。</p>"
                + "<p>2. 通讯录仅在本机用于拨号搜索，经您同意后才会上传。</p>"
                + "<p>3. 我们不会向第三方出售您的个人信息。</p>");
    }

    private static Raw help(State st) {
        JSONObject init = st.data.getJSONObject("init");
        return page("使用帮助", "<p><b>直拨</b>：通过网络直接呼出，适合 Wi-Fi 环境。</p>"
                + "<p><b>回拨</b>：提交号码后，系统先呼叫您的手机，接听后再接通对方。</p>"
                + "<p><b>智能拨打</b>：Wi-Fi 下直拨，其他网络下回拨。</p>"
                + "<p><b>资费</b>：" + st.data.getJSONObject("recharge").getString("callRate") + " 元/分钟，可用充值卡或在线充值。</p>"
                + "<p><b>客服电话</b>：" + esc(init.getString("service_phone")) + "</p>");
    }

    private static Raw rewardPlan(State st, String userId) {
        JSONObject u = st.find("users", "id", userId);
        if (u == null) return page("奖励方案", "<p>用户不存在。</p>");
        String name = u.getString("nick") == null || u.getString("nick").isEmpty() ? u.getString("phone") : u.getString("nick");
        StringBuilder b = new StringBuilder("<p>推广人：" + esc(name) + "</p>");
        b.append("<table><tr><th>级别</th><th>奖励</th><th>说明</th></tr>");
        for (Object o : st.data.getJSONArray("rewardPlan")) {
            JSONObject l = (JSONObject) o;
            b.append("<tr><td>").append(esc(l.getString("level"))).append("</td><td>").append(esc(l.getString("rate")))
                    .append("</td><td>").append(esc(l.getString("desc"))).append("</td></tr>");
        }
        return page("奖励方案", b.append("</table>").toString());
    }

    private static String appName(State st, String oemId) {
        JSONObject a = st.find("agents", "oemId", oemId);
        return a == null ? "本应用" : esc(a.getString("agentName"));
    }

    private static Raw missing() {
        return page("页面不存在", "<p>您访问的页面不存在。</p>");
    }

    static Raw page(String title, String body) {
        return new Raw("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width,initial-scale=1'><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;padding:12px;color:#333}.t{color:#999}.w{color:#d33;font-weight:bold}"
                + ".a{display:block;margin:8px 0}table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 8px}"
                + "button{padding:8px 24px}</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    static String esc(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    /**
     * An 8x2 solid-colour 24-bit BMP, colour taken from seed. Every byte stays below 0x80, so the
     * image passes unchanged through the server's text reply.
     */
    static String bmp(int seed) {
        int[] head = {'B', 'M', 102, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
                40, 0, 0, 0, 8, 0, 0, 0, 2, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 48, 0, 0, 0,
                0x13, 0x0B, 0, 0, 0x13, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        StringBuilder b = new StringBuilder();
        for (int h : head) b.append((char) h);
        for (int i = 0; i < 16; i++) {
            b.append((char) (seed & 0x7F)).append((char) ((seed >> 8) & 0x7F)).append((char) ((seed >> 16) & 0x7F));
        }
        return b.toString();
    }
}
