/*
 * Robolectric tests walk the sales centre, which is opened from the More tab, and the payout
 * account, withdrawal, earnings and team screens behind it. Each test signs in and opens the hub
 * through openSales(), then opens the screen it tests from the Intent that a grid tap or button
 * click started. The helpers below the tests follow one pattern: act, call settle() so that
 * requests and UI updates finish, then read visible rows or toasts and compare server.state.
 * Screens that ask for a payout password show a dialog that the tests find among the shown dialogs
 * and fill in before anything else works. Lifecycle calls on an ActivityController stand for
 * coming back to a screen, which makes it reload its data.
 */
package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.UserProfileActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.sales.AlipayEditActivity;
import com.tormeria.activity.sales.BankEditActivity;
import com.tormeria.activity.sales.FxShareActivity;
import com.tormeria.activity.sales.MySalesLowerActivity;
import com.tormeria.activity.sales.MyWithdrawalActivity;
import com.tormeria.activity.sales.RecomdSetActivity;
import com.tormeria.activity.sales.SaleActivity;
import com.tormeria.activity.sales.SalesLogActivity;
import com.tormeria.activity.sales.WeixinEditActivity;
import com.tormeria.activity.sales.WithdrawalActivity;
import com.tormeria.activity.sales.WithdrawalLogActivity;
import com.tormeria.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The sales centre, reached from More -> 分销中心. */
public class SalesTest extends StandInTest {

    /**
     * Grid labels in display order; their indices are the i passed to feature(), so index 0 opens
     * the payout accounts and 4 the promotion screen.
     */
    private static final String[] FEATURES = {"银行卡管理", "收益流水", "提现记录", "我的团队", "我要推广", "奖励方案"};

    @Test
    public void hubShowsRevenueBalanceTeamAndOpensItsFeatures() {
        // The hub shows the user's name, rank, total revenue, withdrawable balance and team size.
        SaleActivity sale = openSales();
        assertEquals("小拓", text(sale, R.id.nameTV));
        assertEquals("金牌代理", text(sale, R.id.text));
        assertEquals("38.5", text(sale, R.id.Income));
        assertEquals("28.5", text(sale, R.id.canCarry));
        assertEquals("6个", text(sale, R.id.lowAgent));

        Class<?>[] opens = {RecomdSetActivity.class, SalesLogActivity.class, WithdrawalLogActivity.class,
                MySalesLowerActivity.class, FxShareActivity.class, WebViewActivity.class};
        // The grid's children are its six cells, laid out in FEATURES order.
        AdapterView<?> grid = sale.findViewById(R.id.gridView);
        Intent next = null;
        for (int i = 0; i < FEATURES.length; i++) {
            assertEquals(FEATURES[i], ((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText().toString());
            // Each tap starts a screen, and the Intent is checked against opens[i], the class at
            // the same index.
            next = feature(sale, i);
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
        // After the loop next is the Intent of the last feature, which opens a web page with a
        // title and a URL.
        assertEquals("奖励方案", next.getStringExtra("title"));
        // The URL is matched as a regex with one word segment left free, ending in the user's id.
        assertTrue(next.getStringExtra("url").matches(server.baseUrl() + "/app/\\w+/sales/10001"));
        click(sale, R.id.recharge);
        next = nextStarted();
        assertEquals("分销充值", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("url").matches(server.baseUrl() + "/app/sale/recharge/\\w+/13800000001"));
        click(sale, R.id.advance);
        assertEquals(WithdrawalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A phone-sized screen, so that the logo in the QR code's middle leaves it readable. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void promoteShowsQrCodeAndCopiesSharesAndSaves() throws Exception {
        // The promotion screen is tapped at grid index 4 and opened from its Intent.
        FxShareActivity share = open(FxShareActivity.class, feature(openSales(), 4)).get();
        String url = server.baseUrl() + "/app/invite/10001";
        assertEquals(url, text(share, R.id.shareUrl));
        assertEquals("通话清晰，资费实惠。扫码注册，推荐人：小拓", text(share, R.id.des));
        // The QR image is read back as the bitmap in the image view's drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the ARGB pixels row by row so that ZXing can read the bitmap.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // Decoding the QR code must give back exactly the invite URL that the screen shows.
        assertEquals(url, new QRCodeReader().decode(scanned).getText());

        click(share, R.id.fx_copy);
        assertEquals("复制成功。", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the invite URL as the first item of the primary clip.
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(share, R.id.fx_share);
        // The share goes through a chooser, whose EXTRA_INTENT is the ACTION_SEND.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("小拓邀请您一起打电话", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("推荐人：小拓 " + url));

        click(share, R.id.fx_save);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names the saved file's path after the fixed prefix, and that path must end in
        // share.jpg.
        assertTrue(toast, toast.startsWith("已保存到") && toast.endsWith("share.jpg"));
        // The path is cut from the toast and must point at a non-empty file.
        assertTrue(new File(toast.substring("已保存到".length())).length() > 0);
    }

    @Test
    public void payoutAccountsAreAddedListedAndEdited() {
        ActivityController<RecomdSetActivity> ctl = open(RecomdSetActivity.class, feature(openSales(), 0));
        RecomdSetActivity cards = ctl.get();
        // Opening the payout accounts screen shows a password dialog first; the list loads only
        // after the right password.
        Dialog check = passwordDialog();
        enterPassword(check, "123456");
        // The right password closes the dialog.
        assertFalse(onScreen(check));
        assertEquals(list("支付宝 13800000001"), rows(cards, R.id.lv_account, R.id.tv_bankname, R.id.tv_account));
        // The one seeded account is of the first kind, so its add row is hidden while the add row
        // for the second kind still shows.
        assertEquals(View.GONE, cards.findViewById(R.id.rl_add_alipay).getVisibility());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.rl_add_weixin).getVisibility());

        click(cards, R.id.rl_add_weixin);
        WeixinEditActivity weixin = open(WeixinEditActivity.class, nextStarted()).get();
        fill(weixin, R.id.et_alipay_account, "wx_xiaotuo");
        fill(weixin, R.id.et_real_name, "张明");
        click(weixin, R.id.submit);
        assertEquals("添加成功。", ShadowToast.getTextOfLatestToast());
        assertTrue(weixin.isFinishing());

        click(cards, R.id.rl_add_bank);
        BankEditActivity bank = open(BankEditActivity.class, nextStarted()).get();
        fill(bank, R.id.et_bank_num, "6222020200112233");
        fill(bank, R.id.et_bank_username, "张明");
        fill(bank, R.id.et_bank, "工商银行");
        fill(bank, R.id.et_branch_bank, "广州天河支行");
        click(bank, R.id.submit);
        assertTrue(bank.isFinishing());

        // Pausing and resuming the screen makes it reload the accounts that the edit screens
        // added.
        ctl.pause().resume();
        settle();
        assertEquals(list("支付宝 13800000001", "微信 wx_xiaotuo", "银行卡 6222020200112233"),
                rows(cards, R.id.lv_account, R.id.tv_bankname, R.id.tv_account));
        // With one account of each kind, each of the three add rows is hidden.
        for (int id : new int[]{R.id.rl_add_alipay, R.id.rl_add_weixin, R.id.rl_add_bank}) {
            assertEquals(View.GONE, cards.findViewById(id).getVisibility());
        }
        JSONObject bankCard = server.state.find("payoutCards", "cardNo", "6222020200112233");
        assertEquals("银行卡", bankCard.getString("cardType"));
        assertEquals("工商银行", bankCard.getString("cardBank"));

        // each row opens its own kind of editor, filled in; saving updates that card
        clickRow(cards, R.id.lv_account, 2);
        assertEquals(BankEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickRow(cards, R.id.lv_account, 1);
        weixin = open(WeixinEditActivity.class, nextStarted()).get();
        assertEquals("wx_xiaotuo", text(weixin, R.id.et_alipay_account));
        fill(weixin, R.id.et_alipay_account, "wx_tuo2");
        click(weixin, R.id.submit);
        // After the edit the card is found under its new number and keeps its type.
        assertEquals("微信", server.state.find("payoutCards", "cardNo", "wx_tuo2").getString("cardType"));
        clickRow(cards, R.id.lv_account, 0);
        AlipayEditActivity alipay = open(AlipayEditActivity.class, nextStarted()).get();
        assertEquals("张明", text(alipay, R.id.et_real_name));
        fill(alipay, R.id.et_real_name, "张小明");
        click(alipay, R.id.submit);
        JSONObject alipayCard = server.state.find("payoutCards", "id", "701");
        assertEquals("张小明 支付宝", alipayCard.getString("cardPossessor") + " " + alipayCard.getString("cardType"));
        // Editing updates cards in place: one seeded card plus the two added ones make 3.
        assertEquals(3, server.state.list("payoutCards").size());
    }

    @Test
    public void payoutAccountMistakesAreRefused() {
        RecomdSetActivity cards = open(RecomdSetActivity.class, feature(openSales(), 0)).get();
        Dialog check = passwordDialog();
        // A wrong password shows a toast and leaves the dialog open for another try.
        enterPassword(check, "111111");
        assertEquals("密码验证失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(onScreen(check));
        enterPassword(check, "123456");
        assertFalse(onScreen(check));

        click(cards, R.id.rl_add_weixin);
        WeixinEditActivity weixin = open(WeixinEditActivity.class, nextStarted()).get();
        fill(weixin, R.id.et_alipay_account, "wx_xiaotuo");
        click(weixin, R.id.submit);
        // A WeChat account without the name on the account is refused and the form stays open.
        assertEquals("请填写微信账号认证姓名。", ShadowToast.getTextOfLatestToast());
        assertFalse(weixin.isFinishing());

        click(cards, R.id.rl_add_bank);
        BankEditActivity bank = open(BankEditActivity.class, nextStarted()).get();
        // Only 15 digits, so the number is refused even with the other fields filled.
        fill(bank, R.id.et_bank_num, "622202020011223");
        fill(bank, R.id.et_bank_username, "张明");
        fill(bank, R.id.et_bank, "工商银行");
        click(bank, R.id.submit);
        assertEquals("请填写(16或19)位的银行卡卡号。", ShadowToast.getTextOfLatestToast());
        assertFalse(bank.isFinishing());
        // Neither refused form reached the server; only the seeded card exists.
        assertEquals(1, server.state.list("payoutCards").size());

        ActivityController<RecomdSetActivity> again = open(RecomdSetActivity.class, feature(openSales(), 0));
        // Cancelling the password dialog closes the accounts screen.
        passwordDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void withdrawalIsAppliedAndKeptPending() {
        ActivityController<WithdrawalActivity> ctl = open(WithdrawalActivity.class, advance(openSales()));
        WithdrawalActivity w = ctl.get();
        // The amounts are shown with two decimals; remaining = 38.50 − 10.00 withdrawn − 0.00
        // pending = 28.50.
        assertEquals("38.50", text(w, R.id.totalEarnings));
        assertEquals("10.00", text(w, R.id.acquireMoney));
        assertEquals("0.00", text(w, R.id.getBackInMoney));
        assertEquals("剩余可以提现金额（元）28.50", text(w, R.id.retrievableMoney));

        click(w, R.id.btWithdrawal);
        MyWithdrawalActivity my = open(MyWithdrawalActivity.class, nextStarted()).get();
        // The withdrawal form asks for the same password before it lists the accounts.
        enterPassword(passwordDialog(), "123456");
        assertEquals(list("张明 13800000001"), rows(my, R.id.lv_account, R.id.tv_bankname, R.id.tv_account));
        ImageView icon = ((ListView) my.findViewById(R.id.lv_account)).getChildAt(0).findViewById(R.id.iv_bank_image);
        // Compares the icon by the drawable resource it was created from, since the drawable
        // itself cannot be compared.
        assertEquals(R.drawable.ic_alipay_image, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A row must be chosen before an amount is accepted.
        clickRow(my, R.id.lv_account, 0);
        fill(my, R.id.etMoney, "20");
        click(my, R.id.btSubmit);
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(my.isFinishing());
        JSONObject applied = server.state.find("withdrawals", "status", "审核中");
        // The amount "20" is stored with two decimals.
        assertEquals("20.00", applied.getBigDecimal("money").toPlainString());
        assertEquals("701", applied.getString("cardId"));

        ctl.pause().resume();
        settle();
        // Back on the summary, the pending amount is 20.00 and remaining is 28.50 − 20.00 = 8.50.
        assertEquals("20.00", text(w, R.id.getBackInMoney));
        assertEquals("剩余可以提现金额（元）8.50", text(w, R.id.retrievableMoney));
    }

    @Test
    public void withdrawalMistakesAreRefused() {
        WithdrawalActivity w = open(WithdrawalActivity.class, advance(openSales())).get();
        click(w, R.id.btWithdrawal);
        MyWithdrawalActivity my = open(MyWithdrawalActivity.class, nextStarted()).get();
        Dialog check = passwordDialog();
        enterPassword(check, "654321");
        assertEquals("密码验证失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(onScreen(check));
        enterPassword(check, "123456");
        assertFalse(onScreen(check));

        // Checks run in order: first the account, then a missing amount, then the limit.
        click(my, R.id.btSubmit);
        assertEquals("请选择提现账户。", ShadowToast.getTextOfLatestToast());
        clickRow(my, R.id.lv_account, 0);
        click(my, R.id.btSubmit);
        assertEquals("请输入提现金额（元）。", ShadowToast.getTextOfLatestToast());
        // One cent over the 28.50 limit, so it is refused with the limit in the message.
        fill(my, R.id.etMoney, "28.51");
        click(my, R.id.btSubmit);
        assertEquals("提现金额超出可提现余额（28.50元）", ShadowToast.getTextOfLatestToast());
        // A lone dot is not a number and is refused as if no amount were entered.
        fill(my, R.id.etMoney, ".");
        click(my, R.id.btSubmit);
        assertEquals("请输入提现金额（元）。", ShadowToast.getTextOfLatestToast());
        assertFalse(my.isFinishing());
        // Two seeded withdrawals and no new one, so none of the refused submissions reached the
        // server.
        assertEquals(2, server.state.list("withdrawals").size());

        // with no payout account, 提现 sends the user to add one
        server.state.list("payoutCards").clear();
        click(w, R.id.btWithdrawal);
        assertEquals(RecomdSetActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("您需要先添加银行卡。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalLogListsRefreshesAndLoadsMore() throws Exception {
        WithdrawalLogActivity log = open(WithdrawalLogActivity.class, feature(openSales(), 2)).get();
        // Two seeded withdrawals, newest first, each with type, amount and status.
        assertEquals(list("支付宝 50.00 已驳回", "支付宝 10.00 已到账"),
                rows(log, R.id.listFx, R.id.tvBankType, R.id.tvMoney, R.id.tvStatus));
        clickRow(log, R.id.listFx, 0);
        // Tapping a row shows its details in a toast, including the reason for a rejection.
        assertEquals("提现 50.00 元到支付宝 13800000001，超出可提现余额，已驳回", ShadowToast.getTextOfLatestToast());
        clickRow(log, R.id.listFx, 1);
        assertEquals("提现 10.00 元到支付宝 13800000001，已于 2026-11-26 到账", ShadowToast.getTextOfLatestToast());

        // Adds 15 more withdrawals of 1 each, 17 in all, with applyTime days 01 to 15 of one
        // month.
        for (int i = 0; i < 15; i++) {
            JSONObject w = new JSONObject();
            w.put("id", 850 + i);
            w.put("userId", "10001");
            w.put("cardType", "支付宝");
            w.put("money", 1);
            w.put("applyTime", String.format("2026-10-%02d 10:00:00", i + 1));
            w.put("status", "已到账");
            server.state.list("withdrawals").add(w);
        }
        RefreshLayout refresh = log.findViewById(R.id.swipeRefresh);
        swipeRefresh(refresh);
        ListView listView = log.findViewById(R.id.listFx);
        // The refresh reloads the first page, which holds 14 of the 17.
        assertEquals(14, listView.getAdapter().getCount());

        listView.setSelection(13);
        settle();
        // Calls the scroll listener directly at the last row, which starts loading the next page.
        refresh.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // The second page adds the last 3, for 17 in all.
        assertEquals(17, listView.getAdapter().getCount());
        listView.setSelection(16);
        settle();
        // The last row is the entry with i = 0, which has the earliest applyTime.
        assertEquals("2026-10-01 10:00:00", text(listView.getChildAt(listView.getChildCount() - 1), R.id.tvTime));

        // a success without data empties the list, with no error shown
        answerWithoutData("/api/withdrawe");
        ShadowToast.reset();
        swipeRefresh(refresh);
        assertEquals(0, listView.getAdapter().getCount());
        // Such an answer is not an error, so no toast shows.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void salesLogListsEarnings() {
        SalesLogActivity log = open(SalesLogActivity.class, feature(openSales(), 1)).get();
        // Seven earnings rows are seeded.
        assertEquals(7, ((ListView) log.findViewById(R.id.listView)).getCount());
        // Each row joins name, product, date, level and amount with spaces.
        List<String> rows = rows(log, R.id.listView, R.id.name, R.id.vip_rank, R.id.time, R.id.earnings_rank, R.id.earnings_money);
        assertEquals("老陈 购买 充值30元 2026-12-12 获得2级收益 +1.50", rows.get(0));
        assertEquals("大伟 购买 充值50元 2026-12-08 获得1级收益 +5.00", rows.get(1));
        clickRow(log, R.id.listView, 0);
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A row opens the buyer's profile with the buyer's account as the username extra.
        assertEquals("20003", profile.getStringExtra("username"));
    }

    @Test
    public void teamShowsThreeLevels() {
        MySalesLowerActivity team = open(MySalesLowerActivity.class, feature(openSales(), 3)).get();
        // Each tab label holds its level's member count: 2, 3 and 1.
        assertEquals("一级代理(2)", text(team, R.id.level1));
        assertEquals("二级代理(3)", text(team, R.id.level2));
        assertEquals("三级代理(1)", text(team, R.id.level3));
        assertEquals("我的1层下级", title(team));
        assertEquals(list("大伟 银牌代理 2026-09-02", "阿美 银牌代理 2026-08-15"),
                rows(team, R.id.listView, R.id.name, R.id.vip_rank, R.id.time));

        // Tapping on row 1 of level one shows that member's members as level two.
        lowerOf(team, 1);
        assertEquals("我的2层下级", title(team));
        assertEquals(list("老陈 普通会员 2026-10-08", "小芳 普通会员 2026-09-20"),
                rows(team, R.id.listView, R.id.name, R.id.vip_rank, R.id.time));
        lowerOf(team, 1);
        assertEquals("我的3层下级", title(team));
        assertEquals(list("阿强 普通会员 2026-11-03"), rows(team, R.id.listView, R.id.name, R.id.vip_rank, R.id.time));
        // From level three, going one level deeper is refused with a toast.
        lowerOf(team, 0);
        assertEquals("当前只能查看三层下级", ShadowToast.getTextOfLatestToast());

        // Back returns one level to level two, with its two rows again.
        team.onBackPressed();
        settle();
        assertEquals("我的2层下级", title(team));
        assertEquals(2, ((ListView) team.findViewById(R.id.listView)).getChildCount());
        clickRow(team, R.id.listView, 1);
        // A row tap opens that member's profile by account.
        assertEquals("20002", nextStarted().getStringExtra("username"));
    }

    // ---- helpers: the way a person goes through the screens

    private static SaleActivity openSales() {
        // Signs in, opens the main screen, goes to More and taps the sales entry.
        signIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.more);
        click(main, R.id.system_sales);
        // The hub is started from the Intent that the sales entry's click started.
        return start(SaleActivity.class, nextStarted());
    }

    /** Taps feature i of the hub's grid; returns the screen it starts. */
    private static Intent feature(SaleActivity sale, int i) {
        AdapterView<?> grid = sale.findViewById(R.id.gridView);
        // The cell's position is passed as both position and id, as a real tap on cell i would.
        grid.performItemClick(grid.getChildAt(i), i, i);
        // Lets the click's work run before the started Intent is read.
        settle();
        return nextStarted();
    }

    private static Intent advance(SaleActivity sale) {
        // Taps the hub's withdrawal button.
        click(sale, R.id.advance);
        return nextStarted();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
        // Fails at once if the Intent does not target c, before building the screen.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, and makes it visible.
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        // Lets the screen's first requests answer before the caller asserts.
        settle();
        return ctl;
    }

    /** The password check dialog shown last. */
    private static AlertDialog passwordDialog() {
        // Goes over all shown dialogs and keeps the last one with the password field, so a dialog
        // shown again is found too.
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.EditText_PROM) != null) found = (AlertDialog) d;
        }
        assertNotNull(found);
        return found;
    }

    /**
     * Sets the password and presses the positive button, then settles so that the check's answer,
     * toast and dismissal are in place.
     */
    private static void enterPassword(Dialog d, String pwd) {
        ((EditText) d.findViewById(R.id.EditText_PROM)).setText(pwd);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Whether the dialog's window is still on the screen. */
    private static boolean onScreen(Dialog d) {
        // A dismissed dialog's decor view is detached from its window, so false means closed.
        return d.getWindow().getDecorView().isAttachedToWindow();
    }

    /** The visible rows of a list, each as its texts joined by spaces. */
    private static List<String> rows(Activity a, int listId, int... ids) {
        // Only the laid-out children are read, not the adapter's full count.
        ListView lv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Texts are joined with single spaces and no leading space, such as "a b c".
            for (int id : ids) row.append(row.length() == 0 ? "" : " ").append(text(lv.getChildAt(i), id));
            out.add(row.toString());
        }
        return out;
    }

    private static void clickRow(Activity a, int listId, int i) {
        ListView lv = a.findViewById(listId);
        // The row's id comes from the adapter, as a real click on that row would pass it.
        lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        settle();
    }

    /** Taps 查看下级 on row i of the team list. */
    private static void lowerOf(Activity team, int i) {
        ((ListView) team.findViewById(R.id.listView)).getChildAt(i).findViewById(R.id.earnings_money).performClick();
        // Lets the request for the next level's members finish.
        settle();
    }

    /**
     * Wraps the expected rows as a List, so they can be compared with rows().
     */
    private static List<String> list(String... s) {
        return java.util.Arrays.asList(s);
    }
}
