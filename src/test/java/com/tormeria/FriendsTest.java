/*
 * Drives the friend screens under Robolectric against the test server, with each test first
 * signing in. AddContactActivity is checked for its recommended list, its phone search and its
 * friend request prompt, whose reason ends up in EMClient's sent requests. UserProfileActivity is
 * checked for what it shows of your own profile, other users and unknown users. The last test
 * fills FakePhone with contacts and checks which of them MatchFrientData keeps after login. The
 * helpers at the end open a profile, build list rows, run a search and answer the request prompt.
 */
package com.tormeria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.ui.AddContactActivity;
import com.hyphenate.chat.ui.ChatActivity;
import com.hyphenate.chat.ui.UserProfileActivity;
import com.tormeria.data.cache.MatchFrientData;
import com.tormeria.service.T9Service;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** AddContactActivity, the chat version's UserProfileActivity and the contact upload after login. */
public class FriendsTest extends StandInTest {

    @Test
    public void addContactListsRecommendedSendsRequestAndOpensProfile() {
        signIn();
        AddContactActivity add = start(AddContactActivity.class);
        TextView prompt = add.findViewById(R.id.tv_text);
        assertEquals("以下是推荐好友", prompt.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        ListView list = add.findViewById(R.id.searchContact);
        // every other user, those next to 10001 in the sales team (10003, 20001 below him) first
        assertEquals(server.state.list("users").size() - 1, list.getCount());
        assertEquals("阿美", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        View row = row(list, 1);
        assertEquals("大伟", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("添加", ((TextView) row.findViewById(R.id.indicator)).getText().toString());

        // The indicator opens the request prompt, while a click on the row itself opens the
        // profile instead.
        row.findViewById(R.id.indicator).performClick();
        sendRequest("你好，我是小拓");
        // getSentRequests maps the target's username to the reason that was typed in.
        assertEquals("你好，我是小拓", EMClient.getInstance().contactManager().getSentRequests().get("20001"));

        row.performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("20001", profile.getStringExtra(UserProfileActivity.KEY_USERNAME));
    }

    @Test
    public void searchByPhoneEmptyUnknownAndYourself() {
        signIn();
        AddContactActivity add = start(AddContactActivity.class);
        TextView prompt = add.findViewById(R.id.tv_text);
        ListView list = add.findViewById(R.id.searchContact);

        // An empty number only shows a dialog, and the recommended list stays as it was.
        search(add, "");
        assertEquals("请输入手机号码", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(server.state.list("users").size() - 1, list.getCount());

        search(add, "13800000003");
        assertEquals("以下查询结果", prompt.getText().toString());
        assertEquals(1, list.getCount());
        assertEquals("阿美", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        search(add, "13800000002");
        // no nickname: the row shows the phone number
        assertEquals("13800000002", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        // A number with no user gives a toast and hides the prompt text.
        search(add, "13812345678");
        assertEquals("没找到联系人", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, prompt.getVisibility());

        // Your own number still appears in the results, but adding it is refused.
        search(add, "13800000001");
        row(list, 0).findViewById(R.id.indicator).performClick();
        assertEquals("不能添加自己", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void profileShowsUserAndSendsRequest() {
        signIn();
        UserProfileActivity p = profile("10003");
        assertEquals("阿美", text(p, R.id.nick));
        // The phone number is masked with its fourth to seventh digits replaced, so 13800000003
        // becomes 138****0003.
        assertEquals("138****0003", text(p, R.id.acct));
        assertEquals("1995-09-12", text(p, R.id.birthday));
        assertEquals("北京", text(p, R.id.area));
        // For another user the chat button is hidden and the add button shown; your own profile
        // below is the reverse.
        assertEquals(View.GONE, p.findViewById(R.id.chat).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.addUser).getVisibility());

        click(p, R.id.addUser);
        sendRequest("加个好友");
        assertEquals("加个好友", EMClient.getInstance().contactManager().getSentRequests().get("10003"));
    }

    @Test
    public void ownProfileChatsAndUnknownOrUnnamedUsers() {
        signIn();
        UserProfileActivity own = profile("10001");
        assertEquals("小拓", text(own, R.id.nick));
        assertEquals(View.GONE, own.findViewById(R.id.addUser).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.chat).getVisibility());
        click(own, R.id.chat);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra("userId"));
        // The intent the profile built must be enough to start the chat screen.
        ChatActivity screen = start(ChatActivity.class, chat);
        assertNotNull(screen);

        // no nickname: the masked phone stands in for it
        assertEquals("138****0002", text(profile("10002"), R.id.nick));

        UserProfileActivity unknown = profile("99999");
        assertEquals("服务器没有此用户", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(unknown, R.id.nick));

        // a success that carries no data reads the same way
        answerWithoutData("/api/friend/queryFriendInfo");
        // Clears the toast left by the 99999 lookup, so the check below sees one raised by this
        // profile.
        ShadowToast.reset();
        assertEquals("", text(profile("10003"), R.id.nick));
        assertEquals("服务器没有此用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginUploadsContactsAndKeepsTheMatches() {
        // Granted so the app may read the contacts FakePhone holds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakePhone.install();
        // Spaced and dashed numbers still match, since the keys checked below are the bare digits.
        // The third number has no user, which leaves two matches.
        FakePhone.addContact("阿美", "138 0000 0003");
        FakePhone.addContact("大伟", "139-0000-0011");
        FakePhone.addContact("陌生人", "13712345678");
        // the phone's contacts as the app reads them at start (SplashActivity), no matches kept yet
        T9Service.getInstance().queryContact();
        // Emptied so that the count reflects only what this login stores.
        MatchFrientData.getInstance().removeAll();
        signIn();
        Map<String, ?> matched = MatchFrientData.getInstance().getAll();
        assertEquals(2, matched.size());
        // Each kept value is a JSON string of the matched user, with nick and imId among its
        // fields.
        assertEquals("阿美", JSON.parseObject((String) matched.get("13800000003")).getString("nick"));
        assertEquals("20001", JSON.parseObject((String) matched.get("13900000011")).getString("imId"));
    }

    private static UserProfileActivity profile(String username) {
        return start(UserProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra(UserProfileActivity.KEY_USERNAME, username));
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Types the number and clicks the search button, which is taken as the edit field's second
     * sibling, so this depends on that layout order. settle then lets the result land before the
     * asserts.
     */
    private static void search(AddContactActivity add, String phone) {
        EditText edit = add.findViewById(R.id.edit_note);
        edit.setText(phone);
        ((ViewGroup) edit.getParent()).getChildAt(1).performClick();
        settle();
    }

    /** Types the reason into the request prompt, confirms it and waits for the outcome's toast. */
    private static void sendRequest(String reason) {
        // The prompt's custom view is the EditText for the reason.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(reason);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for up to five seconds, settling each round, until the success toast appears. If
        // it never does, the assert after the loop fails with whatever toast was shown last.
        long end = System.currentTimeMillis() + 5000;
        while (!"发送请求成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            settle();
        }
        assertEquals("发送请求成功，等待对方验证", ShadowToast.getTextOfLatestToast());
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

}
