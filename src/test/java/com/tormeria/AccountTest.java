/*
 * Robolectric tests that drive the account screens from a cold start: each test passes through
 * SplashActivity and LoginActivity, fills fields and clicks buttons through the StandInTest
 * helpers, then checks toasts, the next started Intent, the UserDataCache singleton and the
 * records in server.state. The app talks over HTTP to the server at server.baseUrl(), so reading
 * server.state after a click shows whether a request reached it and what it stored. The tests rely
 * on records already held there, such as users 10001 to 10003, wallet 501 and recharge cards
 * 80000001 to 80000003. The private helpers at the end build on each other: loginFromStart waits
 * out the splash, logIn fills the credentials and ticks the agreement box, mainFromStart and
 * settingsFromStart go further into the app, and assertPage with fetch checks web pages by loading
 * them over OkHttp.
 */
package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.activity.AboutMeActivity;
import com.tormeria.activity.CallSettingActivity;
import com.tormeria.activity.ForgetPasswordActivity;
import com.tormeria.activity.ForgetPwdSumbmitActivity;
import com.tormeria.activity.LoginActivity;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.ModifyPasswordActivity;
import com.tormeria.activity.RechargeActivity;
import com.tormeria.activity.RegisterActivity;
import com.tormeria.activity.SelectServerActivity;
import com.tormeria.activity.SettingActivity;
import com.tormeria.activity.SplashActivity;
import com.tormeria.activity.ValidateActivity;
import com.tormeria.activity.WalletActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.sales.SaleActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.standin.State;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Login, register, phone binding, passwords, server selection, settings, recharge card, wallet, web pages. */
public class AccountTest extends StandInTest {

    // ---- login ----

    @Test
    public void loginOpensPoliciesAndGoesToMainWithSip() throws Exception {
        // Starts at the splash as a real launch does; the policy line under the login form carries
        // the agreement and privacy links.
        LoginActivity login = loginFromStart();
        TextView policy = (TextView) login.findViewById(R.id.login_text_policy);
        // The policy text is a Spanned, and its clickable links are URLSpans collected over the
        // whole text length; exactly two are expected, in agreement-then-privacy order.
        URLSpan[] spans = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(policy);
        // A click on a span starts an intent, and assertPage accepts it whether it targets
        // WebViewActivity or carries the URL as data, then fetches the page to find its title.
        assertPage(nextStarted(), "/app/1001/registerAgreement", "用户协议");
        spans[1].onClick(policy);
        assertPage(nextStarted(), "/app/1001/privacyPolicy", "隐私政策");

        // The SIP account count is read before login so that success can be checked as exactly one
        // more, whatever earlier tests left in the Linphone preferences.
        int accounts = org.linphone.LinphonePreferences.instance().getAccountCount();
        fill(login, R.id.editName, "13800000001");
        fill(login, R.id.editPassword, "123456");
        click(login, R.id.bt_login);
        // While the agreement box is unticked the login is refused locally with a toast, and no
        // screen is started.
        assertEquals("您需要阅读并同意用户协议.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        click(login, R.id.bt_login);
        // On success the account phone and user id 10001 are cached, and one SIP account is
        // registered for the call features.
        MainActivity main = follow(MainActivity.class);
        assertEquals("13800000001", UserDataCache.getInstance().getAccount());
        assertEquals("10001", UserDataCache.getInstance().getUserInfo().user.id);
        assertEquals(accounts + 1, org.linphone.LinphonePreferences.instance().getAccountCount());
        // The more tab shows the logged-in account as the name.
        click(main, R.id.more);
        assertEquals("13800000001", text(main, R.id.nameTV));
    }

    @Test
    public void loginChecksFieldsAndPassword() {
        // The box is ticked first so that the agreement check cannot hide the field checks that
        // follow.
        LoginActivity login = loginFromStart();
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        // Seven digits fail the phone check, which runs before the password is looked at.
        fill(login, R.id.editName, "1380000");
        click(login, R.id.bt_login);
        assertEquals("请输入一个正确的手机号码.", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.editName, "13800000001");
        // An empty password fails the 6-12 length rule before any request is sent.
        fill(login, R.id.editPassword, "");
        click(login, R.id.bt_login);
        assertEquals("请输入6-12位密码.", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.editPassword, "654321");
        click(login, R.id.bt_login);
        // 654321 is not the password of 13800000001 (123456 logs it in elsewhere), so only the
        // server can reject it, and its message is shown as the toast.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login starts no activity and leaves the cached account as the empty string.
        assertNull(nextStarted());
        assertEquals("", UserDataCache.getInstance().getAccount());
    }

    // ---- bind phone (login answers code 2) ----

    @Test
    public void unboundPhoneIsVerifiedThenLogsIn() {
        // User 10002 exists but its phone is unbound, so the login goes to ValidateActivity
        // instead of MainActivity, with the phone field pre-filled.
        logIn(loginFromStart(), "13800000002", "123456");
        ValidateActivity validate = follow(ValidateActivity.class);
        assertEquals("13800000002", text(validate, R.id.edit_phone));
        // Submitting without a code is caught on the screen itself.
        click(validate, R.id.submit);
        assertEquals("请输入验证码。", ShadowToast.getTextOfLatestToast());
        // Requesting a code shows the number it went to and starts the resend countdown, whose
        // first visible value is 59.
        click(validate, R.id.relayCode);
        assertEquals("验证码已发送至 13800000002", text(validate, R.id.err_lable));
        assertEquals("重新获取(59)", text(validate, R.id.relayCode));
        // smsCode reads the code the server recorded for this phone, so the test types exactly
        // what was sent.
        fill(validate, R.id.edit_validate, smsCode("13800000002"));
        click(validate, R.id.submit);
        // The server marks user 10002 bound before the app moves on to the main screen with the
        // account cached.
        assertTrue(server.state.find("users", "id", "10002").getBooleanValue("isBinded"));
        follow(MainActivity.class);
        assertEquals("13800000002", UserDataCache.getInstance().getAccount());
    }

    @Test
    public void editedNumberIsTheOneBound() {
        // The phone field stays editable after login; whichever number is sent a code and
        // submitted replaces the user's phone on the server and becomes the cached account.
        logIn(loginFromStart(), "13800000002", "123456");
        ValidateActivity validate = follow(ValidateActivity.class);
        fill(validate, R.id.edit_phone, "13800000009");
        click(validate, R.id.relayCode);
        fill(validate, R.id.edit_validate, smsCode("13800000009"));
        click(validate, R.id.submit);
        assertEquals("13800000009", server.state.find("users", "id", "10002").getString("phone"));
        follow(MainActivity.class);
        assertEquals("13800000009", UserDataCache.getInstance().getAccount());
    }

    // ---- register ----

    @Test
    public void registerThenLoginAsksToVerify() {
        LoginActivity login = loginFromStart();
        click(login, R.id.free_regist);
        RegisterActivity reg = follow(RegisterActivity.class);
        fill(reg, R.id.regist_editname, "13700000007");
        // Five characters fail the 6-20 rule of the register form, which is stricter at the low
        // end than nothing and looser at the top than login's 6-12.
        fill(reg, R.id.regist_pwd, "12345");
        click(reg, R.id.submit);
        assertEquals("请填写6-20位的密码。", ShadowToast.getTextOfLatestToast());
        fill(reg, R.id.regist_pwd, "abc123");
        click(reg, R.id.submit);
        JSONObject u = server.state.find("users", "phone", "13700000007");
        // The server keeps the password as State.pwdHash of it, not the plain text, and files the
        // user under app id 1001.
        assertEquals(State.pwdHash("abc123"), u.getString("pwd"));
        assertEquals("1001", u.getString("oemId"));
        // Accepting the success alert returns to LoginActivity; the register screen is still at
        // hand, and submitting the same form again meets the server's duplicate-number check.
        confirm("恭喜你注册成功，现在就去登录?");
        login = follow(LoginActivity.class);
        click(reg, R.id.submit);
        assertEquals("该号码已注册，请直接登录", ShadowToast.getTextOfLatestToast());

        // A newly registered number is not bound, so its first login also asks to verify.
        logIn(login, "13700000007", "abc123");
        follow(ValidateActivity.class);
    }

    // ---- forgotten password ----

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        LoginActivity login = loginFromStart();
        click(login, R.id.forgetPassword);
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        // Next is refused while the phone is empty.
        click(forget, R.id.bt_next);
        assertEquals("请先填写手机号码。", ShadowToast.getTextOfLatestToast());
        fill(forget, R.id.phone, "13800000003");
        click(forget, R.id.bt_next);
        Intent next = nextStarted();
        // The boolean extra code tells the submit screen to show the SMS code field; the test
        // starts that screen itself with the very intent.
        assertTrue(next.getBooleanExtra("code", false));
        ForgetPwdSumbmitActivity submit = start(ForgetPwdSumbmitActivity.class, next);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.code).getVisibility());
        fill(submit, R.id.code, smsCode("13800000003"));
        fill(submit, R.id.pwd1, "newpass1");
        fill(submit, R.id.pwd2, "newpass2");
        click(submit, R.id.btSubmit);
        // Unequal new passwords are caught before any request.
        assertEquals("两次输入密码不相等。", ShadowToast.getTextOfLatestToast());
        fill(submit, R.id.pwd2, "newpass1");
        click(submit, R.id.btSubmit);
        assertEquals("密码已经重置请登录.", ShadowToast.getTextOfLatestToast());
        // User 10003's stored hash now matches the new password, and logging in with it reaches
        // the main screen.
        assertEquals(State.pwdHash("newpass1"), server.state.find("users", "id", "10003").getString("pwd"));
        logIn(follow(LoginActivity.class), "13800000003", "newpass1");
        follow(MainActivity.class);
        assertEquals("13800000003", UserDataCache.getInstance().getAccount());
    }

    // ---- change password ----

    @Test
    public void changePasswordFromSettingsLogsOut() {
        // settingsFromStart logs in as 13800000001 with 123456, so 000000 is a wrong old password
        // and the server refuses the change.
        SettingActivity setting = settingsFromStart();
        click(setting, R.id.modifyPwd);
        ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
        fill(modify, R.id.oldPwd, "000000");
        fill(modify, R.id.newPwd, "abcdef");
        click(modify, R.id.submit);
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        fill(modify, R.id.oldPwd, "123456");
        click(modify, R.id.submit);
        // A successful change ends the session: the hash on user 10001 is replaced, the app
        // returns to login and the cached account is cleared.
        assertEquals("密码修改成功,请重新登录.", ShadowToast.getTextOfLatestToast());
        assertEquals(State.pwdHash("abcdef"), server.state.find("users", "id", "10001").getString("pwd"));
        follow(LoginActivity.class);
        assertEquals("", UserDataCache.getInstance().getAccount());
    }

    // ---- select server ----

    @Test
    public void selectServerStoresAgentAndClearRestores() {
        // The host URL bundled in resources is read first, so that clearing the selection can be
        // compared with it.
        String shipped = RuntimeEnvironment.getApplication().getString(R.string.host);
        LoginActivity login = loginFromStart();
        click(login, R.id.selectService);
        SelectServerActivity select = follow(SelectServerActivity.class);
        click(select, R.id.submit);
        // Submitting an empty ID is refused locally; 9999 is unknown to the server; 8002 resolves
        // to app 1002.
        assertEquals("请输入认证ID", ShadowToast.getTextOfLatestToast());
        fill(select, R.id.text, "9999");
        click(select, R.id.submit);
        assertEquals("认证ID不存在", ShadowToast.getTextOfLatestToast());
        fill(select, R.id.text, "8002");
        click(select, R.id.submit);
        assertEquals("选服成功", ShadowToast.getTextOfLatestToast());
        // On success the screen finishes itself, and AppInfoUtil holds the selected app's id,
        // name, key and this server's base URL as host.
        assertTrue(select.isFinishing());
        AppInfoUtil info = AppInfoUtil.getInstance();
        assertEquals("1002", info.getAppId());
        assertEquals("拓美通华南", info.getAppName());
        assertEquals("tormeria-app-key-1002", info.getAppKey());
        assertEquals(server.baseUrl(), info.getHostUrl());
        // A fresh login screen shows the selected app name in its title.
        login = start(LoginActivity.class);
        assertEquals("登录 - 拓美通华南", text(login, R.id.textView));

        select = start(SelectServerActivity.class);
        // Clearing goes back to the bundled host, app id 1001 and the default name, and empties
        // the stored appKey preference.
        click(select, R.id.clearSelect);
        assertEquals(shipped, info.getHostUrl());
        assertEquals("1001", info.getAppId());
        assertEquals("拓美通", info.getAppName());
        assertEquals("", PrefersUtil.getSingle().getStrValue("appKey"));
    }

    // ---- settings ----

    @Test
    public void settingsEntriesHotlineAndLogout() {
        SettingActivity setting = settingsFromStart();
        click(setting, R.id.callSet);
        follow(CallSettingActivity.class);
        // Bind phone passes the current account's phone and user id to ValidateActivity as extras.
        click(setting, R.id.bindPhone);
        Intent bind = nextStarted();
        assertEquals(ValidateActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("13800000001", bind.getStringExtra("phone"));
        assertEquals("10001", bind.getStringExtra("userId"));
        click(setting, R.id.aboutMe);
        AboutMeActivity about = follow(AboutMeActivity.class);
        assertEquals("拓美通", text(about, R.id.appName));
        // The version depends on the build, so only the prefix is checked.
        assertTrue(text(about, R.id.appVersion).startsWith("版本号：V"));

        click(setting, R.id.servicePhone);
        // The hotline alert shows the number from the server; its positive button asks for
        // CALL_PHONE first, and Robolectric records that request both as the last requested
        // permission and as a started intent.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("服务热线:4008001234", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String[] asked = shadowOf(setting).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.CALL_PHONE, asked[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // The grant and the result callback are fed in by hand, since nothing answers the
        // permission request; only then is ACTION_CALL started on the hotline number.
        setting.onRequestPermissionsResult(shadowOf(setting).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        // The SIP service instance is taken before logout because logout stops it.
        org.linphone.LinphoneService sip = org.linphone.LinphoneService.instance();
        click(setting, R.id.logout);
        Intent out = nextStarted();
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        // Logout starts login with FLAG_ACTIVITY_CLEAR_TASK so no screen of the session stays
        // behind, clears the cached account and user id, and leaves zero SIP accounts.
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", UserDataCache.getInstance().getAccount());
        assertEquals("", UserDataCache.getInstance().getUserInfo().user.id);
        assertEquals(0, org.linphone.LinphonePreferences.instance().getAccountCount());
        assertTrue(shadowOf(sip).isStoppedBySelf());
    }

    // ---- recharge card ----

    @Test
    public void rechargeCardCreditsWalletOnce() {
        LoginActivity login = loginFromStart();
        click(login, R.id.card_recharge);
        RechargeActivity recharge = follow(RechargeActivity.class);
        fill(recharge, R.id.card_phone, "13800000001");
        fill(recharge, R.id.card_number, "80000001");
        click(recharge, R.id.bt_card_pay);
        // With the card password empty the form is refused before any request.
        assertEquals("请先填写手机号码、充值卡卡号、充值卡密码。", ShadowToast.getTextOfLatestToast());
        fill(recharge, R.id.card_password, "999999");
        click(recharge, R.id.bt_card_pay);
        // 999999 is the wrong password for card 80000001.
        assertEquals("充值卡卡号或密码错误", ShadowToast.getTextOfLatestToast());
        fill(recharge, R.id.card_password, "112233");
        click(recharge, R.id.bt_card_pay);
        // Wallet 501 held 25.5 (as the wallet and online recharge tests show) and the card adds
        // 50, so 25.5 + 50 = 75.5, which the success alert repeats.
        assertEquals("75.5", server.state.find("wallets", "id", "501").getBigDecimal("balance").toPlainString());
        confirm("充值成功，到账50元，余额75.5元");
        follow(LoginActivity.class);
        // The same card submitted again is refused and the balance stays 75.5, so a card credits
        // only once.
        click(recharge, R.id.bt_card_pay);
        assertEquals("该充值卡已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals("75.5", server.state.find("wallets", "id", "501").getBigDecimal("balance").toPlainString());
    }

    @Test
    public void rechargeCardOpensAccountOrAsksToVerify() {
        LoginActivity login = loginFromStart();
        click(login, R.id.card_recharge);
        RechargeActivity recharge = follow(RechargeActivity.class);
        // 13700000008 has no account: the card opens one whose password hash is that of the card
        // password, with a wallet of 100, and offers to log in.
        fill(recharge, R.id.card_phone, "13700000008");
        fill(recharge, R.id.card_number, "80000002");
        fill(recharge, R.id.card_password, "223344");
        click(recharge, R.id.bt_card_pay);
        JSONObject opened = server.state.find("users", "phone", "13700000008");
        assertEquals(State.pwdHash("223344"), opened.getString("pwd"));
        assertEquals("100", server.state.find("wallets", "userId", opened.getString("id")).getString("balance"));
        confirm("恭喜您充值成功，是否直接登入");
        follow(LoginActivity.class);

        // 13800000002 exists but is unbound: the card credits 30, then the app sends user 10002 to
        // ValidateActivity.
        fill(recharge, R.id.card_phone, "13800000002");
        fill(recharge, R.id.card_number, "80000003");
        fill(recharge, R.id.card_password, "334455");
        click(recharge, R.id.bt_card_pay);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("充值成功，到账30元"));
        Intent verify = nextStarted();
        assertEquals(ValidateActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("10002", verify.getStringExtra("userId"));
    }

    // ---- wallet ----

    @Test
    public void walletListsRowsAndRefreshes() throws Exception {
        MainActivity main = mainFromStart("13800000001", "123456");
        click(main, R.id.more);
        click(main, R.id.balance);
        WalletActivity wallet = follow(WalletActivity.class);
        ListView list = (ListView) wallet.findViewById(R.id.listView);
        // User 13800000001 has three wallet rows, and row 0 is wallet 501 with its balance,
        // minutes, expiry and a title.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("充值金额", text(row, R.id.title));
        assertEquals("￥25.5", text(row, R.id.money));
        assertEquals("约170分钟", text(row, R.id.time));
        assertEquals("2027-12-10 到期", text(row, R.id.expired));
        // The third row's time reads as unlimited rather than a minute count.
        assertEquals("无限制", text(list.getAdapter().getView(2, null, list), R.id.time));

        // The server balance is changed before the swipe, so the new 40.5 on row 0 shows that
        // refreshing reloads from the server.
        server.state.find("wallets", "id", "501").put("balance", 40.5);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) wallet.findViewById(R.id.swipeRefresh);
        assertFalse(swipe.isRefreshing());
        swipeRefresh(swipe);
        assertEquals("￥40.5", text(list.getAdapter().getView(0, null, list), R.id.money));
        assertEquals(View.GONE, wallet.findViewById(R.id.emptyView).getVisibility());

        // a refused refresh stops the spinner too
        server.state.list("users").remove(server.state.find("users", "id", "10001"));
        // With user 10001 removed the server answers with an error; the spinner is turned on first
        // so that its being off afterwards comes from the error path.
        swipe.setRefreshing(true);
        swipeRefresh(swipe);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void walletWithoutRowsShowsEmptyView() {
        // User 13800000003 has no wallet rows: the empty view shows and the adapter count is 0.
        MainActivity main = mainFromStart("13800000003", "654321");
        click(main, R.id.more);
        click(main, R.id.balance);
        WalletActivity wallet = follow(WalletActivity.class);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, ((ListView) wallet.findViewById(R.id.listView)).getAdapter().getCount());
    }

    // ---- web pages ----

    @Test
    public void onlineRechargePageAnswersUnpaid() throws Exception {
        MainActivity main = mainFromStart("13800000001", "123456");
        click(main, R.id.more);
        click(main, R.id.acctRecharge);
        Intent next = nextStarted();
        assertEquals("在线充值", next.getStringExtra("title"));
        // The page path carries app id and phone, and the page shows the balance of 65.5 and a pay
        // button.
        String page = assertPage(next, "/app/recharge/1001/13800000001", "当前余额：65.5 元");
        assertTrue(page.contains("立即支付"));
        // Posting amount 50 to the page's pay path records an unpaid order, and wallet 501 keeps
        // 25.5 because nothing was paid.
        String paid = fetch(next.getStringExtra("url") + "/pay", new FormBody.Builder().add("amount", "50").build());
        assertTrue(paid.contains("支付结果：未支付"));
        assertEquals("未支付", server.state.list("payOrders").getJSONObject(0).getString("status"));
        assertEquals("25.5", server.state.find("wallets", "id", "501").getBigDecimal("balance").toPlainString());
    }

    @Test
    public void salesPagesOpenInWebView() throws Exception {
        // The sales screen's recharge button opens its page with the title in the intent extra.
        MainActivity main = mainFromStart("13800000001", "123456");
        click(main, R.id.more);
        click(main, R.id.system_sales);
        SaleActivity sale = follow(SaleActivity.class);
        click(sale, R.id.recharge);
        Intent next = nextStarted();
        assertEquals("分销充值", next.getStringExtra("title"));
        assertPage(next, "/app/sale/recharge/1001/13800000001", "分销充值");
        AdapterView<?> grid = (AdapterView<?>) sale.findViewById(R.id.gridView);
        // Grid position 5 opens the reward plan page for user 10001.
        grid.performItemClick(null, 5, 5);
        next = nextStarted();
        assertEquals("奖励方案", next.getStringExtra("title"));
        assertPage(next, "/app/1001/sales/10001", "推广人：小拓");
    }

    // ---- helpers ----

    /** Splash with no account hands on to the login screen. */
    private static LoginActivity loginFromStart() {
        // The splash moves on after a delay on the main looper; idling 4 seconds of fake time
        // passes it before the login screen is taken.
        start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
        return follow(LoginActivity.class);
    }

    private static MainActivity mainFromStart(String phone, String pwd) {
        // Only for accounts whose login goes straight to MainActivity, that is bound ones such as
        // 10001 and 10003.
        logIn(loginFromStart(), phone, pwd);
        return follow(MainActivity.class);
    }

    private static void logIn(LoginActivity login, String phone, String pwd) {
        // Ticks the agreement box so that only phone and password decide the result; the started
        // screen is left for the caller to follow.
        fill(login, R.id.editName, phone);
        fill(login, R.id.editPassword, pwd);
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        click(login, R.id.bt_login);
    }

    private static SettingActivity settingsFromStart() {
        // Logs in as 13800000001 with 123456 and opens settings from the more tab.
        MainActivity main = mainFromStart("13800000001", "123456");
        click(main, R.id.more);
        click(main, R.id.setting);
        return follow(SettingActivity.class);
    }

    /** The intent opens the stand-in's page at path (in WebViewActivity when explicit); returns the page. */
    private static String assertPage(Intent intent, String path, String expected) throws Exception {
        // An explicit intent gives the URL in its url extra for WebViewActivity; an implicit one
        // gives it as its data.
        String url = intent.getComponent() == null ? intent.getDataString() : intent.getStringExtra("url");
        assertEquals(server.baseUrl() + path, url);
        if (intent.getComponent() != null) {
            // For an explicit intent, WebViewActivity is started to check that its WebView loads
            // exactly that URL.
            WebViewActivity web = start(WebViewActivity.class, intent);
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        // The page is fetched over HTTP and must contain expected; on failure the page body is the
        // assertion message.
        String page = fetch(url, null);
        assertTrue(page, page.contains(expected));
        return page;
    }

    private static String fetch(String url, RequestBody form) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (form != null) b.post(form);
        // try-with-resources closes the response; any status but 200 fails the test, and with no
        // form the request is a GET.
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    /** The code the stand-in "texted" to phone. */
    private static String smsCode(String phone) {
        JSONObject c = server.state.find("smsCodes", "phone", phone);
        // Fails with the phone in the message when no code was recorded for it.
        assertNotNull("no code sent to " + phone, c);
        return c.getString("code");
    }

    /** The alert showing message is up; presses its positive button. */
    private static void confirm(String message) {
        // Checks the latest dialog, so it must be called right after the action that raised the
        // alert.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

}
