package com.tormeria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: creates EcallApp and starts SplashActivity as Android would, with the stand-in server
 * running, follows each screen the app hands on to, and writes a PNG of each to target/screens/.
 * Run it with the README's start command (the normal test run skips it). With -Dphone=... and
 * -Dpassword=... it signs in on the login screen and goes on to the main screen and its tabs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    private final File dir = new File(System.getProperty("shot.dir", "."), "target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Activity screen = start(com.tormeria.activity.SplashActivity.class);
        shoot(screen);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            settle();
            Intent next = nextStarted();
            if (next == null) break;
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            settle();
            shoot(screen);
            if (screen instanceof com.tormeria.activity.LoginActivity && System.getProperty("phone") != null) {
                signIn(screen);
            } else if (screen instanceof com.tormeria.activity.MainActivity) {
                tabs((com.tormeria.activity.MainActivity) screen);
                break;
            }
        }
        System.out.println("screens written to " + dir);
    }

    private void signIn(Activity login) {
        ((android.widget.EditText) login.findViewById(R.id.editName)).setText(System.getProperty("phone"));
        ((android.widget.EditText) login.findViewById(R.id.editPassword)).setText(System.getProperty("password"));
        ((android.widget.CheckBox) login.findViewById(R.id.login_checkbox)).setChecked(true);
        click(login, R.id.bt_login);
    }

    private void tabs(com.tormeria.activity.MainActivity main) throws Exception {
        for (int id : new int[]{R.id.call_log, R.id.contacts, R.id.find, R.id.more}) {
            click(main, id);
            shoot(main);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private void shoot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        PixelCopy.request(a.getWindow(), bitmap, r -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        File f = new File(dir, String.format("%02d-%s.png", ++count, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + f);
    }
}
