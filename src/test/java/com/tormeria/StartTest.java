/*
 * Runs the app's splash screen under Robolectric and checks where it hands on to and what it
 * leaves behind: the login or main screen, the main screen's tabs, the cached welcome image,
 * update prompts, stored taoke ids and the uploaded location. Tests change the JSON held in
 * server.state.data, under that object's lock, before starting a splash, so the app's requests get
 * the changed answers. splash() idles the main looper so the splash's delayed hand-on runs, and
 * nextStarted() then gives the screen it started, or null when none was.
 */
package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormeria.activity.CallFragment;
import com.tormeria.activity.ContactListFragment;
import com.tormeria.activity.HistoryListFragment;
import com.tormeria.activity.LoginActivity;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.MoreFragment;
import com.tormeria.activity.SplashActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.TbkShopFragment;
import com.tormeria.data.cache.AppCache;
import com.tormeria.util.LocationUtil;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/** The app starts and the splash hands on. */
public class StartTest extends StandInTest {

    /** Starts the splash and lets its delay pass; returns it. */
    private static SplashActivity splash() {
        SplashActivity s = start(SplashActivity.class);
        // Simulated time only: idleFor runs the tasks posted to the main looper that fall due
        // within the four seconds, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return s;
    }

    private static String nextName() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The tab fragment the main screen shows now. */
    private static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        // Only fragments in the tab container that are added and not hidden count. A second one
        // fails the test at once, and null comes back when no tab is shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragmentContainer && f.isAdded() && !f.isHidden()) {
                assertNull("two tabs shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void setVersion(int version, String forced) {
        synchronized (server.state) {
            JSONObject v = server.state.data.getJSONObject("version");
            v.put("version", version);
            v.put("forced", forced);
        }
    }

    @Test
    public void splashGoesToLoginWithoutAccount() {
        splash();
        assertEquals(LoginActivity.class.getName(), nextName());
    }

    @Test
    public void splashGoesToMainWithAccountAndEveryTabShows() {
        signIn();
        SplashActivity s = splash();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(s.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        assertTrue(shownTab(main) instanceof CallFragment);
        // Paired by index: clicking tabs[i] must show an instance of shows[i]. R.id.main comes
        // last, so the run ends back on CallFragment, the tab shown at start.
        int[] tabs = {R.id.call_log, R.id.contacts, R.id.find, R.id.more, R.id.main};
        Class<?>[] shows = {HistoryListFragment.class, ContactListFragment.class, TbkShopFragment.class,
                MoreFragment.class, CallFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            Fragment f = shownTab(main);
            assertTrue("tab " + i + ": " + f, shows[i].isInstance(f));
            assertNotNull(f.getView());
        }
    }

    @Test
    public void welcomeImageFromInitShowsOnceCached() throws Exception {
        // The first splash loads the config from the server's init data, which names the welcome
        // image by a path under the server's base URL.
        splash();
        assertEquals(LoginActivity.class.getName(), nextName());
        String img = AppCache.getInstance().getAppConfigInfo().ad_config.welcome.get(0).img;
        assertEquals(server.baseUrl() + "/img/welcome-1.bmp", img);
        // Polls for up to fifteen seconds of real time until the image reaches ImageLoader's disk
        // cache. Running out of time fails nothing here; only the skip-button check below can
        // fail.
        long end = System.currentTimeMillis() + 15000;
        while (!ImageLoader.getInstance().getDiskCache().get(img).exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        SplashActivity s = start(SplashActivity.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.tomain).getVisibility());
        click(s, R.id.iv_welcome);
        Intent ad = nextStarted();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/app/notice/3", ad.getStringExtra("url"));
        // the skip button goes on at once
        click(s, R.id.tomain);
        // Only 200 ms is idled, well under the four seconds used by splash(), so reaching login
        // proves skip didn't wait out the splash's own delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), nextName());
    }

    @Test
    public void welcomeImageNotOnDiskLeavesSkipHidden() {
        // The first welcome entry now names a path that never lands in the disk cache, so no
        // splash here has an image.
        synchronized (server.state) {
            server.state.data.getJSONObject("init").getJSONObject("ad_config").getJSONArray("welcome")
                    .getJSONObject(0).put("img", "/missing/welcome.bmp");
        }
        splash();
        assertEquals(LoginActivity.class.getName(), nextName());

        // Second run, after the first has stored the config: with no image on disk, skip stays
        // GONE and the splash still goes on to login by itself.
        SplashActivity s = splash();
        assertEquals(View.GONE, s.findViewById(R.id.tomain).getVisibility());
        assertEquals(LoginActivity.class.getName(), nextName());
    }

    @Test
    public void forcedUpdateHoldsTheSplashAndDownloads() throws Exception {
        // forced "1" makes the update compulsory: the splash starts nothing, stays open and shows
        // the prompt with the server's change notes.
        setVersion(2, "1");
        SplashActivity s = splash();
        assertNull(nextStarted());
        assertFalse(s.isFinishing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("1. 提升通话质量\n2. 修复已知问题",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        // The positive button starts the download. The loop polls for up to fifteen seconds of
        // real time, idling the main looper each round so callbacks posted from the download run.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        long end = System.currentTimeMillis() + 15000;
        while (install == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = nextStarted();
        }
        assertNotNull("no installer started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(s.isFinishing());
    }

    @Test
    public void optionalUpdateDoesNotHoldTheSplash() {
        // forced "0" makes the same update optional: the splash goes on to login with no dialog
        // left showing, and the new version number is still cached.
        setVersion(2, "0");
        splash();
        assertEquals(LoginActivity.class.getName(), nextName());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
        assertEquals(2, AppCache.getInstance().getVersionInfo().version);
    }

    @Test
    public void taokeParamsKeptOnlyWhenAllThreeComeBack() {
        synchronized (server.state) {
            // With adzoneid empty the answer is incomplete, so none of the three taoke values is
            // stored.
            server.state.data.getJSONObject("taoke").put("adzoneid", "");
        }
        splash();
        assertEquals("", PrefersUtil.getSingle().getStrValue("tk_pid", ""));
        assertEquals("", PrefersUtil.getSingle().getStrValue("tk_Appkey", ""));
        assertEquals("", PrefersUtil.getSingle().getStrValue("tk_adzoneid", ""));

        synchronized (server.state) {
            server.state.data.getJSONObject("taoke").put("adzoneid", "3000");
        }
        splash();
        assertEquals("mm_1000_2000_3000", PrefersUtil.getSingle().getStrValue("tk_pid", ""));
        assertEquals("24000001", PrefersUtil.getSingle().getStrValue("tk_Appkey", ""));
        assertEquals("3000", PrefersUtil.getSingle().getStrValue("tk_adzoneid", ""));

        synchronized (server.state) {
            // Dropping adzoneid again leaves the values kept from the last complete answer in
            // place rather than clearing them.
            server.state.data.getJSONObject("taoke").remove("adzoneid");
        }
        splash();
        assertEquals("3000", PrefersUtil.getSingle().getStrValue("tk_adzoneid", ""));
    }

    @Test
    public void recreatedMainScreenShowsOneTabAtATime() {
        signIn();
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(ctl.get(), R.id.contacts);
        // recreate() destroys and rebuilds the activity with its saved state. The rebuilt screen
        // must show the contacts tab alone, and it must still switch to one other tab.
        ctl.recreate();
        settle();
        assertTrue(shownTab(ctl.get()) instanceof ContactListFragment);
        click(ctl.get(), R.id.more);
        assertTrue(shownTab(ctl.get()) instanceof MoreFragment);
    }

    @Test
    public void locationIsSentWithADecimalPointInAnyLocale() {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, so formatting that follows the default
        // locale would give 39,9151 and break the comma-separated pair.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Location reaches the app only with fine location permission and an enabled provider,
            // so both are set up before the fix is simulated.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.915119);
            fix.setLongitude(116.403963);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            LocationUtil.getInstance().uploadLocation();
            settle();
            // 39.915119 rounded to four places gives 39.9151, and 116.403963 gives 116.4040 with
            // the trailing zero kept; the two are joined by a comma.
            assertEquals("39.9151,116.4040", LocationUtil.getInstance().getLocation());
        } finally {
            Locale.setDefault(before);
        }
    }
}
