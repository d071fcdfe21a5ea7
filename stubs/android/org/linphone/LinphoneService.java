// Plain stand-in for the Linphone SIP engine: its background service so that the app's code runs;
// it is "ready" while Android has it created, runs no SIP stack, and so never sees an incoming call.
package org.linphone;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {
    private static LinphoneService instance;
    private static Class<? extends Activity> incomingReceivedActivity;

    public static boolean isReady() {
        return instance != null;
    }

    public static LinphoneService instance() {
        if (instance == null) {
            throw new RuntimeException("LinphoneService not instantiated yet");
        }
        return instance;
    }

    /** The screen an incoming call would open; kept only, since no call comes in. */
    public static void setIncomingReceivedActivity(Class<? extends Activity> activity) {
        incomingReceivedActivity = activity;
    }

    public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
        incomingReceivedActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
