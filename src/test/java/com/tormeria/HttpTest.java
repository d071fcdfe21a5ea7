/*
 * Tests the app's HttpRequest.post end to end against the test server, and for two cases the
 * screens that use it. Each post goes through Got, which keeps the HttpResult handed to onBack.
 * The local post helper then settles and asserts that a result arrived. The cases cover code 1
 * parsing data into the bean or a list of it, other codes leaving data as raw JSON, an HTML page,
 * an unknown path and a port with no server. The last test runs registration followed by a login
 * that leads on to validation.
 */
package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.activity.LoginActivity;
import com.tormeria.activity.RegisterActivity;
import com.tormeria.activity.ValidateActivity;
import com.tormeria.activity.WalletActivity;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.bean.VersionInfo;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.standin.State;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The HTTP layer (HttpRequest, the base params EcallApp installs, HttpCallBackListener) against the stand-in. */
public class HttpTest extends StandInTest {

    /** Keeps what onBack got; subclass it anonymously with the bean as T, as the screens do. */
    private abstract static class Got<T> extends HttpCallBackListener<T> {
        /**
         * Stays null until onBack runs.
         */
        HttpResult<T> res;

        @Override
        public void onBack(HttpResult<T> r) {
            res = r;
        }
    }

    /** Posts through the app's HttpRequest and returns what onBack got. */
    private static <T> HttpResult<T> post(String path, Map<String, String> ps, Got<T> l) {
        HttpRequest.getInstance().post(path, ps, l);
        settle();
        // Fails here, rather than with a null pointer later, when settle did not deliver a reply.
        assertNotNull("no reply reached onBack", l.res);
        return l.res;
    }

    /** The data as parsed, whatever T says. */
    private static Object data(HttpResult<?> r) {
        // Reads data as Object. w.data is typed WalletInfo but holds a List, so reading it through
        // the typed field would insert a cast and throw.
        return r.data;
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> ps = new HashMap<>();
        // Arguments come as key, value pairs: an odd count throws ArrayIndexOutOfBoundsException,
        // and no arguments give an empty map.
        for (int i = 0; i < kv.length; i += 2) ps.put(kv[i], kv[i + 1]);
        return ps;
    }

    @Test
    public void codeOneParsesDataIntoTheBeanOrAListOfIt() {
        // The empty anonymous subclass keeps VersionInfo in its generic superclass, which a plain
        // instance would erase.
        HttpResult<VersionInfo> v = post("/api/version/info", params("oemId", "1001"),
                new Got<VersionInfo>() {
                });
        assertEquals(1, v.code);
        assertEquals(1, v.data.version);
        assertEquals("0", v.data.forced);
        assertEquals(server.baseUrl() + "/download/tormeria.apk", v.data.downloadUrl);
        // text keeps the raw body.
        assertTrue(v.text, v.text.startsWith("{") && v.text.contains("downloadUrl"));

        HttpResult<WalletActivity.WalletInfo> w = post("/api/wallet", params("userId", "10001"),
                new Got<WalletActivity.WalletInfo>() {
                });
        assertEquals(1, w.code);
        // Wallet data comes back as a list of WalletInfo even though T is a single WalletInfo, and
        // the three balances sum to 65.5.
        List<?> rows = (List<?>) data(w);
        assertEquals(3, rows.size());
        float sum = 0;
        for (Object o : rows) sum += ((WalletActivity.WalletInfo) o).balance;
        assertEquals(65.5f, sum, 0.001f);
    }

    @Test
    public void otherCodeKeepsDataAndMsgAsSent() {
        // 13800000002 has not verified its phone, so the reply is code 2 and data stays an
        // unparsed JSONObject holding the user.
        HttpResult<UserLoginInfo> r = post("/api/login", params("user", "13800000002", "pwd", State.pwdHash("123456")),
                new Got<UserLoginInfo>() {
                });
        assertEquals(2, r.code);
        assertEquals("请先验证您的手机号码", r.msg);
        assertTrue(data(r) instanceof JSONObject);
        assertEquals("10002", ((JSONObject) data(r)).getJSONObject("user").getString("id"));

        // A wrong password gives code 0 with no data.
        HttpResult<Object> bad = post("/api/login", params("user", "13800000001", "pwd", State.pwdHash("000000")),
                new Got<Object>() {
                });
        assertEquals(0, bad.code);
        assertEquals("账号或密码错误", bad.msg);
        assertNull(bad.data);
    }

    @Test
    public void bodyThatIsNotJsonOrA404OrNoServer() throws Exception {
        // An HTML page is not JSON, so the result is code 0 with no data, and text keeps the page.
        HttpResult<Object> page = post("/app/1001/help", params(), new Got<Object>() {
        });
        assertEquals(0, page.code);
        assertNull(page.data);
        assertTrue(page.text, page.text.startsWith("<!DOCTYPE html>") && page.text.contains("使用帮助"));

        // A path the server lacks comes back as code 10011.
        HttpResult<Object> missing = post("/api/nothing/here", params(), new Got<Object>() {
        });
        assertEquals(10011, missing.code);
        assertEquals("访问接口不存在.", missing.msg);

        int closed;
        // Port 0 takes a free port, and closing the socket leaves it with no listener, so
        // connecting is refused while nothing else takes it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // With the host preference pointing there, the posts below, including the login screen's,
        // reach no server.
        PrefersUtil.getSingle().setValue("host", "http://127.0.0.1:" + closed);
        HttpResult<Object> down = post("/api/init", params(), new Got<Object>() {
        });
        assertEquals(10007, down.code);
        assertEquals("网络请求异常, 请检测网络.", down.msg);

        // What a person sees: the login screen shows the same message.
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editName)).setText("13800000001");
        ((EditText) login.findViewById(R.id.editPassword)).setText("123456");
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        // The login screen shows the same 10007 message as a toast and starts no other screen.
        click(login, R.id.bt_login);
        assertEquals("网络请求异常, 请检测网络.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void registerThenLoginGoesOnToValidation() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.free_regist);
        Intent next = nextStarted();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity reg = start(RegisterActivity.class, next);
        ((EditText) reg.findViewById(R.id.regist_editname)).setText("13700000009");
        ((EditText) reg.findViewById(R.id.regist_pwd)).setText("abc12345");
        click(reg, R.id.submit);

        JSONObject u;
        // Reads while holding server.state's monitor, so the lookup does not interleave with code
        // that holds the same lock.
        synchronized (server.state) {
            u = server.state.find("users", "phone", "13700000009");
        }
        assertNotNull(u);
        assertEquals(State.pwdHash("abc12345"), u.getString("pwd"));
        // A new account starts unbound, which matches the login below being sent on to
        // ValidateActivity.
        assertEquals(false, u.getBooleanValue("isBinded"));

        // This is the registration success dialog, and its positive button leads back to
        // LoginActivity.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        login = start(LoginActivity.class, next);
        ((EditText) login.findViewById(R.id.editName)).setText("13700000009");
        ((EditText) login.findViewById(R.id.editPassword)).setText("abc12345");
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        click(login, R.id.bt_login);
        next = nextStarted();
        assertEquals(ValidateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13700000009", next.getStringExtra("phone"));
        assertEquals(u.getString("id"), next.getStringExtra("userId"));
        // The login screen finishes itself once it hands over to validation.
        assertTrue(login.isFinishing());

        // the same number cannot register twice
        reg = start(RegisterActivity.class);
        ((EditText) reg.findViewById(R.id.regist_editname)).setText("13700000009");
        ((EditText) reg.findViewById(R.id.regist_pwd)).setText("abc12345");
        // Registering the same number again gives a toast instead.
        click(reg, R.id.submit);
        assertEquals("该号码已注册，请直接登录", ShadowToast.getTextOfLatestToast());
    }
}
