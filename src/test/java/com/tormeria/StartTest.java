package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormeria.activity.LoginActivity;
import com.tormeria.activity.SplashActivity;

import org.junit.Test;

/** J1: the app starts and the splash hands on. */
public class StartTest extends StandInTest {

    @Test
    public void splashGoesToLoginWithoutAccount() {
        start(SplashActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
