/*
 * Robolectric tests drive the More tab and the screens it reaches, and check what each screen
 * shows and what reaches the server's state. Each test starts from moreTab(), which replays the
 * app's start and sign-in before any assertion runs. A test acts through clicks, touch events or
 * lifecycle calls and then calls settle(), so that queued work has run before it reads views,
 * toasts or server.state. Started screens are read back with nextStarted() and then launched with
 * start(), which keeps the navigation between screens under the test's control. Several tests
 * change server.state before a screen loads, to show that the screen reads the server rather than
 * the Intent.
 */
package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormeria.activity.EditPersonInfoActivity;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.SettingActivity;
import com.tormeria.activity.SplashActivity;
import com.tormeria.activity.UserProfileActivity;
import com.tormeria.activity.WalletActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.sales.SaleActivity;
import com.tormeria.activity.share.ShareActivity;
import com.tormeria.activity.share.WXEntryActivity;
import com.tormeria.data.bean.MessageInfo;
import com.tormeria.push.MessageActivity;
import com.tormeria.push.PushDetailAcitivty;
import com.tormeria.push.PushMsgListActivity;
import com.zbar.zxing.QrCodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The More tab, system messages, the message centre, the profile, WeChat share. */
public class MoreTest extends StandInTest {

    /** From the app's start: splash, login, main screen, then the More tab. */
    private static MainActivity moreTab() {
        // The splash must run first, because it prefetches the share image that
        // shareSendsTheCachedImageOrStartsItsDownload expects in the disk cache.
        start(SplashActivity.class);
        // Advances the main looper's clock by four seconds, so that the splash's delayed steps run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
        signIn();
        // A main screen started directly and not through the splash's Intent, so that its set-up
        // runs after signIn().
        MainActivity main = start(MainActivity.class);
        // Drains every Intent the main screen started, so that the next nextStarted() in a test
        // returns the screen its own click opened and not one left from start-up.
        while (nextStarted() != null) {
            // the start-up notice and the like are not wanted here
        }
        click(main, R.id.more);
        return main;
    }

    /** Clicks a More entry and starts the screen it opened, as Android would. */
    private static Activity open(Activity from, int id, Class<? extends Activity> expected) {
        click(from, id);
        // Assumes the click started something; a null here fails on the next line with a
        // NullPointerException, not with a failed assertion.
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The screen is started from the captured Intent, so its extras reach it just as a click
        // would deliver them.
        return start(expected, next);
    }

    /**
     * Simulates losing the network: the connectivity service then reports no active network, and
     * the app's check before loading fails.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is what makes the list screen show its network toast instead
        // of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A finger drags the list by dy (down > 0 from its top, up < 0 from its bottom). */
    private static void pull(PullToRefreshListView v, float dy) {
        // Each event carries the same down time t, with event times 10 ms apart, so that the view
        // reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        // A downward pull starts 20 px below the top and an upward one 20 px above the bottom; for
        // dy = 300 the finger goes 20, 95, 170, 245, 320 and is lifted at 320.
        float y = dy > 0 ? 20 : v.getHeight() - 20;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Four moves in equal steps of dy/4 rather than one jump, so that the pull is tracked as a
        // drag past its threshold.
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y + dy, 0));
        // Lets the refresh or load-more request that the release triggers finish before the caller
        // reads the list.
        settle();
    }

    private static JSONObject message(String id, String title) {
        // The true argument keeps the keys in insertion order.
        JSONObject m = new JSONObject(true);
        m.put("id", id);
        m.put("userId", "10001");
        m.put("title", title);
        // Each generated message gets a distinct subtitle built from its id;
        // messageCentreRowsDeleteAndRefresh overwrites it with an empty one.
        m.put("sub_title", "内容" + id);
        // created is kept as a string of seconds, in the same form as the seeded messages.
        m.put("created", "1797000000");
        m.put("sender_pic", "");
        // New messages start unread.
        m.put("isread", "0");
        return m;
    }

    /** Adapter rows of the message list (its first list row is the pull header). */
    private static String messageTitles(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // getCount() counts the header rows too, so they are subtracted; with one header and three
        // messages the loop runs for i = 0, 1, 2.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
            // Position i + 1 skips the pull header at position 0; the result ends with a comma,
            // such as "a,b," for two rows.
            sb.append(((MessageInfo) lv.getItemAtPosition(i + 1)).title).append(',');
        }
        return sb.toString();
    }

    @Test
    public void moreTabShowsTheUserAndOpensEachEntry() {
        MainActivity main = moreTab();
        assertEquals("13800000001", text(main.getWindow().getDecorView(), R.id.nameTV));
        assertEquals("10001", text(main.getWindow().getDecorView(), R.id.balanceTV));
        // ShareSDK's stand-in reports AppId "wx_standin" (not "0"): the sales centre shows, share is hidden
        assertEquals(View.VISIBLE, main.findViewById(R.id.system_sales).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.share).getVisibility());

        open(main, R.id.ll_user_profile, EditPersonInfoActivity.class);
        open(main, R.id.system_msg, PushMsgListActivity.class);
        open(main, R.id.system_sales, SaleActivity.class);
        open(main, R.id.balance, WalletActivity.class);
        click(main, R.id.acctRecharge);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("在线充值", web.getStringExtra("title"));
        // The recharge URL carries the server base URL, a 1001 segment and the signed-in account.
        assertEquals(server.baseUrl() + "/app/recharge/1001/13800000001", web.getStringExtra("url"));
        Activity qr = open(main, R.id.shop, QrCodeActivity.class);
        assertEquals("此设备没有可用的摄像头，无法扫描二维码",
                ((TextView) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0)).getText());
        open(main, R.id.setting, SettingActivity.class);
    }

    @Test
    public void shareSendsTheCachedImageOrStartsItsDownload() throws InterruptedException {
        MainActivity main = moreTab();
        String img = server.baseUrl() + "/img/share.bmp";
        // the entry is hidden under ShareSDK's stand-in (it shows for AppId "0"): the click runs its code.
        // The splash prefetched the share image: it is copied and sent with the text
        click(main, R.id.share);
        // The share goes out through the system chooser; the actual ACTION_SEND Intent is the
        // chooser's EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("拓美通", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("拓美通网络电话，打电话更省钱 \n" + server.baseUrl() + "/app/1001/help",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream URI points at a file copy of the image; its length must equal the cached
        // file's length.
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(ImageLoader.getInstance().getDiskCache().get(img).length(), copy.length());

        // not cached (and no earlier copy): the text goes alone and the download starts
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().getDiskCache().remove(img);
        assertTrue(copy.delete());
        click(main, R.id.share);
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Polls for at most 100 × 50 ms = 5 s for the download to land in the disk cache, because
        // settle() does not wait for those threads.
        for (int i = 0; i < 100 && ImageLoader.getInstance().getDiskCache().get(img) == null; i++) {
            Thread.sleep(50); // the download runs on the image loader's own threads
        }
        assertNotNull(ImageLoader.getInstance().getDiskCache().get(img));
    }

    @Test
    public void systemMessagesListAndDetail() {
        MainActivity main = moreTab();
        Activity list = open(main, R.id.system_msg, PushMsgListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.pushMsgList);
        // Three notices are seeded, and all three rows are laid out as children.
        assertEquals(3, lv.getChildCount());
        assertEquals("春季充值优惠", text(lv.getChildAt(0), R.id.title));
        assertEquals("回拨线路已完成升级，接通更快。", text(lv.getChildAt(1), R.id.des));
        assertEquals("2026-10-01 08:00", text(lv.getChildAt(2), R.id.time));

        // Row 1 is the notice whose serverMsgId is "2"; its detail is looked up when the detail
        // screen starts.
        shadowOf(lv).performItemClick(1);
        Intent next = nextStarted();
        assertEquals(PushDetailAcitivty.class.getName(), next.getComponent().getClassName());
        // the detail shows what the server holds now
        server.state.find("notices", "serverMsgId", "2").put("description", "回拨线路已升级完毕。");
        Activity detail = start(PushDetailAcitivty.class, next);
        assertEquals("回拨线路升级", text(detail.getWindow().getDecorView(), R.id.title));
        assertEquals("回拨线路已升级完毕。", text(detail.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void noNetworkOrNoNoticesShowNothing() {
        MainActivity main = moreTab();
        // Emptied before the list opens, so the first request returns no notices and the list has
        // no rows.
        server.state.list("notices").clear();
        Activity list = open(main, R.id.system_msg, PushMsgListActivity.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.pushMsgList)).getCount());

        offline();
        // Clears earlier toasts, so that the latest toast must come from the offline attempt.
        ShadowToast.reset();
        list = open(main, R.id.system_msg, PushMsgListActivity.class);
        assertEquals("网络不可用，请检查网络。", ShadowToast.getTextOfLatestToast());
        // Offline the list gets no adapter at all, not an empty one.
        assertNull(((ListView) list.findViewById(R.id.pushMsgList)).getAdapter());
    }

    @Test
    public void messageCentreRowsDeleteAndRefresh() {
        moreTab();
        // nothing in the app starts the message centre: it is opened by an explicit Intent
        MessageActivity msg = start(MessageActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) msg.findViewById(R.id.message_listview);
        ListView lv = ptr.getRefreshableView();
        assertEquals("充值到账,赠送时长,注册成功,", messageTitles(lv));
        // Child 0 is the pull header, so child 1 is the first message row and child 2 the second.
        View first = lv.getChildAt(1);
        assertEquals("您的账户已到账25.5元", text(first, R.id.item_msg_desc));
        // Formatted with the default time zone, as the row does, so the check holds in any zone
        // the tests run in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1796896800000L)),
                text(first, R.id.item_msg_time));
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_msg_img).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.item_msg_img).getVisibility());
        // Opening the list marks message 102 as read on the server.
        assertEquals("1", server.state.find("messages", "id", "102").getString("isread"));

        // long press on the second row, confirm: /api/cleanmsg removes it
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条消息吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button sends the delete request; settle() lets its answer and the list
        // update arrive.
        settle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("充值到账,注册成功,", messageTitles(lv));
        assertNull(server.state.find("messages", "id", "102"));

        // a new message arrives; pulling down from the top reloads the first page
        JSONObject fresh = message("105", "新消息");
        fresh.put("sub_title", "");
        server.state.list("messages").add(fresh);
        // Pull down from the top by 300 px reloads the first page, newest first.
        pull(ptr, 300);
        assertEquals("新消息,充值到账,注册成功,", messageTitles(lv));
        // its row, reused from one with a text, shows none
        assertEquals("", text(lv.getChildAt(1), R.id.item_msg_desc));
        assertFalse(msg.isFinishing());
    }

    @Test
    public void emptyMessageListAndPaging() {
        moreTab();
        // a user without messages gets an empty list
        JSONArray seed = (JSONArray) server.state.list("messages").clone();
        server.state.list("messages").clear();
        MessageActivity msg = start(MessageActivity.class);
        assertEquals("", messageTitles(((PullToRefreshListView) msg.findViewById(R.id.message_listview)).getRefreshableView()));

        // 3 seeded plus 22 generated messages make 25 on the server.
        server.state.list("messages").addAll(seed);
        for (int i = 201; i <= 222; i++) {
            server.state.list("messages").add(message(String.valueOf(i), "消息" + i));
        }
        msg = start(MessageActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) msg.findViewById(R.id.message_listview);
        ListView lv = ptr.getRefreshableView();
        // The first page runs from message 222 down to message 203, which is 20 rows, newest
        // first.
        assertTrue(messageTitles(lv).startsWith("消息222,消息221,"));
        assertTrue(messageTitles(lv).endsWith(",消息203,"));

        // a full page: at the bottom, pulling up loads the next page (maxid = the last row's id)
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(ptr, -300);
        // getCount() includes the header; 20 + 5 loaded rows = 25.
        assertEquals(25, lv.getCount() - 1);
        // The second page holds the two messages left from the generated ones and the three seeded
        // ones, after the first page.
        assertTrue(messageTitles(lv).endsWith(",消息203,消息202,消息201,充值到账,赠送时长,注册成功,"));

        // the last page was short: pulling up does nothing more
        server.state.list("messages").add(message("99", "旧消息"));
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(ptr, -300);
        // The count stays at 25, so no further page was requested.
        assertEquals(25, lv.getCount() - 1);
    }

    @Test
    public void editProfileSavesAndTheProfileShowsIt() {
        MainActivity main = moreTab();
        Activity edit = open(main, R.id.ll_user_profile, EditPersonInfoActivity.class);
        EditText nick = (EditText) edit.findViewById(R.id.nick);
        // The form opens filled in with the user's saved nick, gender and area.
        assertEquals("小拓", nick.getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.male)).isChecked());
        assertEquals("广东 深圳", ((EditText) edit.findViewById(R.id.area)).getText().toString());

        nick.setText("阿拓");
        ((RadioButton) edit.findViewById(R.id.female)).setChecked(true);
        ((EditText) edit.findViewById(R.id.area)).setText("浙江 杭州");
        ((EditText) edit.findViewById(R.id.userSign)).setText("新签名");
        // Saving sends every field; the server record is then checked field by field.
        click(edit, R.id.save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JSONObject u = server.state.find("users", "id", "10001");
        assertEquals("阿拓", u.getString("nick"));
        // Choosing female is stored as gender "2".
        assertEquals("2", u.getString("gender"));
        assertEquals("浙江 杭州", u.getString("area"));
        assertEquals("新签名", u.getString("userSign"));
        // The birthday was not edited and keeps its saved value.
        assertEquals("1990-05-01", u.getString("birthday"));

        // the profile (opened from the sales lists by an explicit Intent) shows the saved fields
        View p = start(UserProfileActivity.class).getWindow().getDecorView();
        assertEquals("阿拓", text(p, R.id.nick));
        assertEquals("浙江 杭州", text(p, R.id.area));
        assertEquals("新签名", text(p, R.id.sign));
        // The account is shown masked, with its middle four digits replaced by stars.
        assertEquals("138****0001", text(p, R.id.acct));
        // and so does the form when opened again
        edit = open(main, R.id.ll_user_profile, EditPersonInfoActivity.class);
        assertEquals("阿拓", ((EditText) edit.findViewById(R.id.nick)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.female)).isChecked());
    }

    @Test
    public void wechatShareWithoutWechat() {
        moreTab();
        // The title and URL extras the share screen reads.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_title", "拓美通").putExtra("share_url", server.baseUrl() + "/app/1001/help");
        Activity share = start(ShareActivity.class, i);
        // WeChat is not installed: both targets send the person to the market page of WeChat
        click(share, R.id.lytWeixinFriend);
        // Without the WeChat package installed, each target opens its market page instead of
        // sharing.
        assertEquals(Uri.parse("market://details?id=com.tencent.mm"), nextStarted().getData());
        click(share, R.id.lytPengyouquan);
        assertEquals(Uri.parse("market://details?id=com.tencent.mm"), nextStarted().getData());
        click(share, R.id.share_cancel);
        assertTrue(share.isFinishing());

        // WeChat's callback screen opens without a result to report and waits
        Activity wx = start(WXEntryActivity.class);
        assertNotNull(wx);
        assertFalse(wx.isFinishing());
        assertNull(nextStarted());
    }
}
