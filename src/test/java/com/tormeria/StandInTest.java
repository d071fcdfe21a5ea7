package com.tormeria;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeria.standin.StandInServer;
import com.tormeria.standin.State;
import com.tormeria.util.PrefersUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;

/**
 * Base of the tests: the app under Robolectric, created as Android would (EcallApp), talking to a
 * stand-in server on a free loopback port with fresh seed state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    /** Singletons of the app that hold a context or state and outlive Robolectric's per-test application. */
    private static final String[] SINGLETONS = {
            "com.tormeria.data.cache.UserDataCache", "com.tormeria.data.cache.DataCache",
            "com.tormeria.data.cache.AppCache", "com.tormeria.data.cache.CallBackCache",
            "com.tormeria.broadcast.PhoneReceiver"};

    protected static StandInServer server;
    /** A test changed the server's routes: the next test gets a new server. */
    private static boolean routesChanged;

    static {
        // Libraries such as Bugly call their own hosts: send all but loopback to a closed local port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return "127.0.0.1".equals(uri.getHost()) ? Collections.singletonList(Proxy.NO_PROXY)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (server != null && routesChanged) {
            server.stop();
            server = null;
        }
        if (server == null) {
            server = new StandInServer(0, State.fromSeed()).start();
            routesChanged = false;
        }
        server.state.reset();
        for (String name : SINGLETONS) {
            resetStatics(Class.forName(name));
        }
        PrefersUtil.getSingle().setValue("host", server.baseUrl());
        PrefersUtil.getSingle().setValue("shop_domain", server.baseUrl());
        PrefersUtil.getSingle().setValue("agent_url", server.baseUrl() + "/ecall/comm/agent/");
    }

    @After
    public void settleAfter() {
        settle();
    }

    /** Drops the singleton: static fields of the class's own type become null. */
    protected static void resetStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            if (f.getType() == c) {
                f.set(null, null);
            }
        }
    }

    /** For the rest of this test the server answers path with success and no data. */
    protected static void answerWithoutData(String path) {
        server.route(path, r -> null);
        routesChanged = true;
    }

    /** Runs the main looper until no HTTP call is under way and nothing is left to run now. */
    protected static void settle() {
        Dispatcher d = OkHttpUtils.getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            if (d.runningCallsCount() + d.queuedCallsCount() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates the services that the app started, as Android would. */
    @SuppressWarnings("unchecked")
    private static void startServices() {
        Intent s;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
                Robolectric.buildService(c, s).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        settle();
        return ctl.get();
    }

    /** The activity that the app started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs in on the login screen as a person would; the seed's first user by default. */
    protected static void signIn(String phone, String password) {
        Activity login = start(com.tormeria.activity.LoginActivity.class);
        ((EditText) login.findViewById(R.id.editName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        click(login, R.id.bt_login);
        while (nextStarted() != null) {
            // the screens login opened are not wanted here
        }
    }

    protected static void signIn() {
        signIn("13800000001", "123456");
    }

    /** The next screen of class c that the app started (others started before it are passed over). */
    protected static <T extends Activity> T follow(Class<T> c) {
        Intent next = nextStarted();
        assertNotNull("no screen started", next);
        while (next.getComponent() == null || !c.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
            assertNotNull(c.getSimpleName() + " not started", next);
        }
        return start(c, next);
    }

    protected static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String title(Activity a) {
        return String.valueOf(((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Pull to refresh: Robolectric never ends the spinner's animation that a swipe starts, which is
     * where SwipeRefreshLayout calls its listener, so the listener is called as that end would.
     */
    protected static void swipeRefresh(SwipeRefreshLayout layout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }
}
