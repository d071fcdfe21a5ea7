/*
 * Robolectric tests of the main screen, keypad, dial modes, call history and contacts, run against
 * FakePhone, which holds two contacts and three logged calls, and against the server behind
 * server.state. Each test reaches MainActivity through home, dials by clicking keypad grid
 * positions and reads results by flattening view trees into "|"-joined text with texts. A call
 * ends in one of four places the tests tell apart: Linphone's InCallActivity, CallBackActivity
 * after a callback request to the server, a system ACTION_CALL intent, or no call at all. The
 * callback tests then drive the telephony call state to check that the ringing call is answered
 * with headset-button broadcasts and that the overlay and cache are cleared once the call ends.
 */
package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.activity.CallBackActivity;
import com.tormeria.activity.CallFragment;
import com.tormeria.activity.CallSettingActivity;
import com.tormeria.activity.ContactDetailActivity;
import com.tormeria.activity.ContactListFragment;
import com.tormeria.activity.HistoryDetailActivity;
import com.tormeria.activity.HistoryListFragment;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.SplashActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.data.cache.CallBackCache;
import com.tormeria.service.T9Service;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.PhoneLocalUtil;
import com.tormeria.util.PrefersUtil;

import org.junit.Before;
import org.junit.Test;
import org.linphone.InCallActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Main screen, dial pad, placing calls, call history, contacts. */
public class DialTest extends StandInTest {

    @Before
    public void phone() throws Exception {
        // Runs before each test, so every screen reads the same phone data and has all the
        // contact, call-log, call and phone-state permissions granted.
        FakePhone.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // The first contact has two numbers, so T9 and the contact detail list two rows for it.
        FakePhone.addContact("张三", "13910001234", "13816005678");
        FakePhone.addContact("李四", "13902001111");
        // The durations 65 and 30 seconds come back in the history detail as 1分5秒 and 30秒; the
        // last call is missed, nameless and from a landline.
        FakePhone.addCall("13910001234", "张三", CallLog.Calls.INCOMING_TYPE, 1, 65);
        FakePhone.addCall("13910001234", "张三", CallLog.Calls.OUTGOING_TYPE, 2, 30);
        FakePhone.addCall("075512345678", null, CallLog.Calls.MISSED_TYPE, 3, 0);
    }



    /**
     * Logs in with signIn, then starts MainActivity itself; the loop drains every intent started
     * so far, so the test's first nextStarted sees only what the test causes.
     */
    private static MainActivity home(String phone, String pwd) {
        start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
        signIn(phone, pwd);
        MainActivity main = start(MainActivity.class);
        while (nextStarted() != null) {
            // nothing else is wanted here
        }
        return main;
    }

    /** Splash, login, main screen, as from the app's start; the notice shown at start is closed. */
    private static MainActivity home() {
        // The notice shown at start is the latest dialog, and closing it lets later
        // getLatestDialog calls return the dialogs the test raises.
        MainActivity main = home("13800000001", "123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        return main;
    }

    /** Every text in the view tree, each followed by "|". */
    private static String texts(View v) {
        // Walks depth first, parent before children, so texts come out in layout order; TextView
        // subclasses such as buttons count too.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static String row(AdapterView<?> list, int i) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // that are off screen or not laid out can be read.
        return texts(list.getAdapter().getView(i, null, list));
    }

    private static void tap(AdapterView<?> list, int i) {
        // Passes the built row view with position and id both equal to i to the item-click
        // listener, then settles what the click posts.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Loading happens off the main thread, so the condition is retried for up to 100 settle
        // rounds and then asserted; a condition never met fails instead of hanging.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View tab(MainActivity main, Class<? extends Fragment> c) {
        // Returns the view of the first attached fragment of that class and fails with the class
        // name when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f.getView();
        }
        throw new AssertionError(c.getName());
    }

    /** Types the number on the keypad and presses call. */
    private static void dial(MainActivity main, String number) {
        GridView keys = (GridView) main.findViewById(R.id.gv_dia);
        for (char c : number.toCharArray()) {
            // Keypad positions: '1' to '9' sit at 0 to 8 and '0' at 10, e.g. '5' is 4; position 9
            // is the settings key used by mode.
            int key = c == '0' ? 10 : c - '1';
            keys.performItemClick(null, key, key);
        }
        click(main, R.id.bt_call);
    }

    /** The keypad's settings key opens the dial settings, where the mode is picked. */
    private static void mode(MainActivity main, int radio) {
        ((GridView) main.findViewById(R.id.gv_dia)).performItemClick(null, 9, 9);
        // Clicking the radio sets the dial mode used by later dials; the settings screen is
        // finished so the main screen takes the next dial.
        CallSettingActivity settings = follow(CallSettingActivity.class);
        settings.findViewById(radio).performClick();
        settings.finish();
    }

    /** The in-call screen the last call opened: its texts; then hangs up. */
    private static String inCall() {
        InCallActivity a = follow(InCallActivity.class);
        // The whole window's decor view is read, so the title, name and number on the call screen
        // are all included.
        String t = texts(a.getWindow().getDecorView());
        a.onBackPressed();
        return t;
    }

    private static void pick(int option) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet offers direct network call, callback and cancel; clicking an option must close
        // it.
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("直拨（网络电话）|回拨（来电接听）|取消|"));
        sheet.findViewById(option).performClick();
        settle();
        assertFalse(sheet.isShowing());
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static int icon(Activity a, int id) {
        // Compares the resource the drawable was created from, so the test checks which icon is
        // set, not its pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int backcallNumbers() {
        // Counts phone rows under the callback contact's name; the cursor is closed by
        // try-with-resources.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "display_name=?", new String[]{"拓美通回拨"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void mainScreen() {
        MainActivity main = home("13800000001", "123456");
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice comes from the server, and closing it stores its id 3 in notifyMsgId.
        assertEquals("春季充值优惠|即日起使用充值卡充值100元，额外赠送20元通话费。|确定|",
                texts(notice.getWindow().getDecorView()));
        notice.findViewById(R.id.dialogOk).performClick();
        assertFalse(notice.isShowing());
        assertEquals("3", PrefersUtil.getSingle().getStrValue("notifyMsgId"));

        // The footer has five tabs; the dial tab starts selected with its up icon and primary
        // colour while the others are grey, and selecting contacts swaps icons and colours.
        assertEquals("拨号|通话记录|联系人|优惠券|更多|", texts(main.findViewById(R.id.footer)));
        assertEquals(R.drawable.ic_keybord_up, icon(main, R.id.main_img));
        assertEquals(R.drawable.ic_contact_normal, icon(main, R.id.contacts_img));
        assertEquals(color(R.color.colorPrimary), ((TextView) main.findViewById(R.id.main_txt)).getCurrentTextColor());
        assertEquals(color(R.color.font_grey), ((TextView) main.findViewById(R.id.more_txt)).getCurrentTextColor());
        click(main, R.id.contacts);
        assertEquals(R.drawable.ic_keybord_normal, icon(main, R.id.main_img));
        assertEquals(R.drawable.ic_contact_pressed, icon(main, R.id.contacts_img));
        assertEquals(color(R.color.colorPrimary), ((TextView) main.findViewById(R.id.contacts_txt)).getCurrentTextColor());
        assertEquals(color(R.color.font_grey), ((TextView) main.findViewById(R.id.main_txt)).getCurrentTextColor());
        assertTrue(tab(main, ContactListFragment.class).isShown());

        // the numbers the server calls back from become one contact on the phone
        waitFor(() -> T9Service.getInstance().getContactList().size() == 3);
        // With the contacts loaded, the server's callback numbers make up two phone rows.
        assertEquals(2, backcallNumbers());
        // when they change, that contact is replaced; the user's own contact of the same name stays
        FakePhone.addContact("拓美通回拨", "13911112222");
        // A user contact of the same name is added, then a third number on the server; after
        // another start the count is 3 server numbers + 1 user row = 4.
        server.state.data.getJSONObject("backcall").getJSONArray("phone_list").add("075583001002");
        start(MainActivity.class);
        waitFor(() -> backcallNumbers() == 4);
        // Switching tabs away and back shows the updated list, with a server number under the
        // letter T.
        click(main, R.id.call_log);
        click(main, R.id.contacts);
        assertTrue(texts(tab(main, ContactListFragment.class)).contains("T|拓美通回拨|075583001000|"));
    }

    @Test
    public void updatePromptAndNoticeOnlyOnce() {
        // With the server's version raised to 2 the start also shows an update prompt with its
        // notes.
        server.state.data.getJSONObject("version").put("version", 2);
        home("13800000001", "123456");
        int shown = ShadowDialog.getShownDialogs().size();
        boolean prompt = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            prompt |= texts(d.getWindow().getDecorView()).contains("发现新版本|1. 提升通话质量\n2. 修复已知问题|");
        }
        assertTrue(prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
        start(MainActivity.class);
        // A second start of MainActivity must raise no dialog, so the count of shown dialogs is
        // unchanged.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dialPad() {
        MainActivity main = home();
        GridView keys = (GridView) main.findViewById(R.id.gv_dia);
        // Twelve keys; position 1 is the 2 key with its letters.
        assertEquals(12, keys.getCount());
        assertEquals("2|ABC|", row(keys, 1));
        assertEquals("欢迎使用拓美通，充值卡充值送通话时长", ((TextView) main.findViewById(R.id.ledTextView)).getText().toString());
        // The banner pager is the first child of ad_view; its first page opens notice 3 in
        // WebViewActivity.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/notice/3", web.getStringExtra("url"));

        // tapping the dial tab again swaps the keypad for the call history
        click(main, R.id.main);
        // Tapping the selected dial tab relabels it and shows the history list, where the three
        // logged calls make two rows, the named contact first.
        assertEquals("通话记录", ((TextView) main.findViewById(R.id.main_txt)).getText().toString());
        ListView history = (ListView) tab(main, CallFragment.class).findViewById(R.id.history_list);
        assertTrue(history.isShown());
        assertEquals(2, history.getCount());
        assertTrue(row(history, 0).startsWith("张三|13910001234|"));
        tap(history, 1);
        assertEquals(HistoryDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main, R.id.main);
        assertTrue(keys.isShown());

        // T9: the keys of the name's pinyin (ZHang -> 94), then of the number
        keys.performItemClick(null, 8, 8);
        // Positions 8 and 3 are keys 9 and 4; both numbers of the matching contact are listed.
        keys.performItemClick(null, 3, 3);
        ListView matches = (ListView) main.findViewById(R.id.lv_call_contacts);
        waitFor(() -> matches.getCount() == 2);
        assertEquals("张三|13910001234|", row(matches, 0));
        assertEquals("张三|13816005678|", row(matches, 1));
        // Long-pressing delete clears the input; positions 0, 2, 8 and 10 type 1390, which only
        // 13902001111 starts with.
        main.findViewById(R.id.bt_delete).performLongClick();
        for (int key : new int[]{0, 2, 8, 10}) keys.performItemClick(null, key, key);
        waitFor(() -> matches.getCount() == 1);
        assertEquals("李四|13902001111|", row(matches, 0));

        // a match is dialled in the mode set at login (choice)
        tap(matches, 0);
        // The login's mode asks each time, so the sheet appears; after a direct call the typed
        // input is cleared.
        pick(R.id.direct_call);
        assertTrue(inCall().contains("李四|213902001111|"));
        assertEquals("", text(main, R.id.edite_text));
    }

    @Test
    public void directCall() {
        MainActivity main = home();
        mode(main, R.id.radio_default_direct);
        dial(main, "13816005678");
        // Direct mode warns that mobile data is used and the call screen names the contact that
        // owns the number.
        assertEquals("正在使用流量拨打电话.", ShadowToast.getTextOfLatestToast());
        assertTrue(inCall().contains("正在呼叫|张三|213816005678|"));
        // the call goes into the phone's call log
        assertEquals(3, CallLogHelper.getInstance().callLogInfoList().size());
        // Entry 0 of the call log is the number just dialled.
        assertEquals("13816005678", CallLogHelper.getInstance().callLogInfoList().get(0).number);
    }

    @Test
    public void callbackCall() {
        MainActivity main = home();
        mode(main, R.id.radio_default_callback);
        dial(main, "13910001234");
        // Callback mode sends caller and callee to the server, which records them in callbacks,
        // and caches the callee with the time of the request.
        CallBackActivity screen = follow(CallBackActivity.class);
        assertEquals("13910001234|回拨成功，请注意接听来电|关闭|", texts(screen.findViewById(android.R.id.content)));
        JSONObject request = server.state.list("callbacks").getJSONObject(0);
        assertEquals("13800000001", request.getString("caller"));
        assertEquals("13910001234", request.getString("callee"));
        assertEquals("13910001234", CallBackCache.getInstance().getPhone());
        // The cached time must fall within the last 60 seconds.
        assertTrue(System.currentTimeMillis() - CallBackCache.getInstance().getTime() < 60000);

        // PhoneReceiver's overlay, with the call ad
        View overlay = overlay();
        // The overlay shows the contact, the number and the callback status; its ad opens notice
        // 2.
        assertTrue(texts(overlay).startsWith("张三|13910001234|正在为您回拨，请注意接听来电|"));
        overlay.findViewById(R.id.adpng).performClick();
        assertEquals(server.baseUrl() + "/app/notice/2", nextStarted().getStringExtra("url"));

        // the server's call rings: the app answers it, then shows the call until it ends
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE));
        // The ringing number is one of the server's callback numbers; the app answers with
        // headset-hook broadcasts.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "075583001000");
        settle();
        assertTrue(answers() > 0);
        // Off-hook turns the close button into end call and shows the timer.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        settle();
        assertEquals("结束通话", ((TextView) overlay.findViewById(R.id.buttonClose)).getText().toString());
        assertTrue(overlay.findViewById(R.id.timer).isShown());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After idle, 3 seconds of looper time let the overlay detach, the cache clear and the
        // callback screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", CallBackCache.getInstance().getPhone());
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unansweredCallbackLeavesTheNextAnswered() {
        MainActivity main = home();
        mode(main, R.id.radio_default_callback);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
        // Two rounds: the second ring must also be answered, so a callback that rang unanswered
        // and went idle must not block the next one.
        for (int call = 0; call < 2; call++) {
            dial(main, "13910001234");
            follow(CallBackActivity.class);
            // Taken before ringing, because broadcasts pile up across rounds.
            int answers = answers();
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "075583001000");
            settle();
            assertTrue(answers() > answers);
            // it rang and stopped, never taken
            phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
            settle();
            assertEquals("", CallBackCache.getInstance().getPhone());
        }
    }

    /** How many headset-button presses the app has sent to answer a ringing call. */
    private static int answers() {
        // Counts every broadcast so far that carries a headset-hook key event; other broadcasts
        // are skipped.
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            KeyEvent key = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (key != null && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) n++;
        }
        return n;
    }

    private static View overlay() {
        // Of the views added to the WindowManager, the overlay is the one containing adpng.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.adpng) != null) return v;
        }
        throw new AssertionError("no overlay");
    }

    @Test
    public void callbackRefusedByServer() {
        MainActivity main = home("13800000003", "654321");
        // For this account dialling goes straight to CallBackActivity; the server refuses for low
        // balance, records no callback and nothing is cached.
        dial(main, "13910001234");
        CallBackActivity screen = follow(CallBackActivity.class);
        assertEquals("余额不足，请先充值", ((TextView) screen.findViewById(R.id.callBackStatus)).getText().toString());
        assertEquals(0, server.state.list("callbacks").size());
        assertEquals("", CallBackCache.getInstance().getPhone());
    }

    @Test
    public void smartModeAndNoNetwork() {
        MainActivity main = home();
        mode(main, R.id.radio_smart_dial);
        dial(main, "13910001234");
        // Before the network is changed the dial goes to callback; on connected Wi-Fi it is a
        // direct call; with no active network it falls back to the system ACTION_CALL.
        assertEquals(CallBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dial(main, "13910001234");
        assertTrue(inCall().contains("张三|213910001234|"));
        shadowOf(cm).setActiveNetworkInfo(null);
        dial(main, "13910001234");
        Intent system = nextStarted();
        assertEquals(Intent.ACTION_CALL, system.getAction());
        assertEquals("tel:13910001234", system.getDataString());
    }

    @Test
    public void emptyLocalAndServiceNumbers() {
        MainActivity main = home();
        // Call with nothing typed gives a toast.
        click(main, R.id.bt_call);
        assertEquals("请输入拨打的电话号码", ShadowToast.getTextOfLatestToast());
        // a local number needs the area code, which is unknown: no call
        dial(main, "88881234");
        // The notice is raised instead, nothing is started and the server records no callback.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示|无法获取您所在地区的区号，拨打固定电话请在号码前加拨区号。|确定|",
                texts(ask.getWindow().getDecorView()));
        assertNull(nextStarted());
        assertEquals(0, server.state.list("callbacks").size());
        ask.findViewById(R.id.dialogOk).performClick();
        // a service number is dialled as it is
        dial(main, "10086");
        // 10086 reaches CallBackActivity's phone extra unchanged.
        pick(R.id.callback);
        assertEquals("10086", follow(CallBackActivity.class).getIntent().getStringExtra("phone"));
    }

    @Test
    public void historyTabAndDetail() throws Exception {
        MainActivity main = home();
        click(main, R.id.call_log);
        ListView list = (ListView) tab(main, HistoryListFragment.class).findViewById(R.id.history_list);
        assertEquals(2, list.getCount());
        // The history tab lists the same two rows as on the dial tab.
        assertTrue(row(list, 0).startsWith("张三|13910001234|"));
        // as on a fresh install, the first lookup waits for the number-location database to be unpacked
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "call").delete());
        // Deleting the cached file named call and resetting PhoneLocalUtil's statics make row 1
        // wait for the lookup data before showing the landline's city.
        resetStatics(PhoneLocalUtil.class);
        assertTrue(row(list, 1).startsWith("075512345678|广东深圳|"));
        // a row last showing a call in or out shows no direction for a missed call
        View recycled = list.getAdapter().getView(0, null, list);
        // Rebinding row 0's view to the missed call checks that the adapter clears the icon
        // instead of keeping the old direction.
        list.getAdapter().getView(1, recycled, list);
        assertNull(((ImageView) recycled.findViewById(R.id.icon)).getDrawable());

        tap(list, 1);
        HistoryDetailActivity unnamed = follow(HistoryDetailActivity.class);
        // The nameless call's detail shows number, location and an empty name; its one call reads
        // missed, 0 seconds.
        assertEquals("075512345678|广东深圳||", texts((View) unnamed.findViewById(R.id.name).getParent()));
        assertTrue(row((ListView) unnamed.findViewById(R.id.listView), 0).endsWith("未接|0秒|"));

        tap(list, 0);
        HistoryDetailActivity detail = follow(HistoryDetailActivity.class);
        assertEquals("张三|13910001234|北京|", texts((View) detail.findViewById(R.id.name).getParent()));
        ListView calls = (ListView) detail.findViewById(R.id.listView);
        // Durations are formatted in minutes and seconds: 65 seconds as 1分5秒, 30 as 30秒.
        assertTrue(row(calls, 0).endsWith("呼入|1分5秒|"));
        assertTrue(row(calls, 1).endsWith("呼出|30秒|"));
        // Calling from the detail goes through the sheet, and callback carries the number on.
        click(detail, R.id.call);
        pick(R.id.callback);
        assertEquals("13910001234", follow(CallBackActivity.class).getIntent().getStringExtra("phone"));
    }

    @Test
    public void contactsTabAndDetail() {
        MainActivity main = home();
        // Waits for T9Service to load the contacts before the tab is opened.
        waitFor(() -> T9Service.getInstance().getContactList().size() == 3);
        click(main, R.id.contacts);
        ListView list = (ListView) tab(main, ContactListFragment.class).findViewById(R.id.contactList);
        assertEquals(3, list.getCount());
        assertEquals("L|李四|13902001111|", row(list, 0));
        // Rows are grouped under their initial letter, with 李四 first under L and 张三 at position 2
        // under Z.
        assertEquals("Z|张三|13910001234|", row(list, 2));
        tap(list, 2);
        ContactDetailActivity detail = follow(ContactDetailActivity.class);
        assertEquals("张三", detail.getSupportActionBar().getTitle().toString());
        ListView numbers = (ListView) detail.findViewById(R.id.listView);
        // The detail lists each number with its location.
        assertEquals("13910001234|北京|", row(numbers, 0));
        assertEquals("13816005678|上海|", row(numbers, 1));
        // Each number row has its own call button; the second number is dialled directly after
        // choosing from the sheet.
        numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.call).performClick();
        pick(R.id.direct_call);
        assertTrue(inCall().contains("张三|213816005678|"));
    }
}
