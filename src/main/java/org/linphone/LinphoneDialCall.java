/*
 * Connects the linphone SIP stack to the IDialCall interface. It starts the background
 * LinphoneService, records which Activity opens on incoming calls, adds and removes SIP accounts
 * through LinphonePreferences, places outgoing calls, and forwards Activity lifecycle callbacks to
 * LinphoneActivity. When init finds the service not yet ready, a polling thread waits for it and
 * then finishes setup on the main thread.
 */
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tormeria.module.IDialCall;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.Log;

public class LinphoneDialCall implements IDialCall {

    /**
     * Holds the waiting thread while init's wait is pending; the thread sets it back to null
     * itself once it has posted its callback.
     */
    private static ServiceWaitThread mThread;

    @Override
    public void init(Context context,Class<? extends Activity> clazz){
        LinphoneService.setIncomingReceivedActivity(clazz);
        // startService is asynchronous, so LinphoneService.instance() cannot be used until isReady
        // turns true; only an already running service is configured directly here.
        if (LinphoneService.isReady()) {
            onServiceReady(clazz);
        } else {
            // start linphone as background
            context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, LinphoneService.class));
            mThread = new ServiceWaitThread(context, clazz);
            mThread.start();
        }
    }

    private static void onServiceReady(Class<? extends Activity> clazz) {
        LinphoneService.instance().setActivityToLaunchOnIncomingReceived(clazz);
    }

    @Override
    public void refreshRegisterInfo(String server,Integer expires,Boolean enabled){
        // With no accounts nothing changes. Only the first account (index 0) is updated, and a
        // null argument leaves that setting as it is.
        if(LinphonePreferences.instance().getAccountCount() != 0){
            if (expires != null) {
                LinphonePreferences.instance().setExpires(0,String.valueOf(expires));
            }
            if(enabled != null) {
                LinphonePreferences.instance().setAccountEnabled(0, enabled);
            }
        }
    }

    @Override
    public void login(Context context,String username,String password,String sipServer,String server,Integer expires,Boolean enabled){
        // getIdentifier returns 0 when the package has no string resource named appid, so login
        // fails before any account is built.
        int appIdRes = context.getResources().getIdentifier("appid","string",context.getPackageName());
        if(appIdRes == 0){
            throw new RuntimeException("Res appid not exist!");
        }
        String appId = context.getString(appIdRes);

        // The display name joins the app id and the MD5 hex of username+password; an app id of "x"
        // gives "x_" followed by 32 hex characters.
        LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
                .setUsername(username)
                .setDomain(sipServer)//sip_host
                .setPassword(password)
                .setDisplayName(appId + "_" + md5Encode(username + password))//appid
                .setEnabled(enabled)
                .setExpires(String.valueOf(expires))
                .setProxy(server)
                .setTransport(LinphoneAddress.TransportType.LinphoneTransportUdp)
                .setOutboundProxyEnabled(true)
                .setAvpfRRInterval(5);

        // A LinphoneCoreException from saving is only printed, so login returns normally either
        // way.
        try {
            builder.saveNewAccount();
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit() {
        LinphoneService.instance().stopSelf();

    }

    @Override
    public void removeAccount(Context context){

        // Index 0 is deleted and the count is read again on each pass, so the loop runs until the
        // preferences report no accounts.
        while(LinphonePreferences.instance().getAccountCount() != 0) {
            LinphonePreferences.instance().deleteAccount(0);
            Log.i("account"," accountCount = " + LinphonePreferences.instance().getAccountCount());
        }


    }

    @Override
    public void doCall(Context context,String number,String name){

        // A new call starts only when no call exists, but InCallActivity is opened in both cases,
        // with video off.
        if (LinphoneManager.getLc().getCallsNb() == 0) {
            LinphoneManager.getInstance().newOutgoingCall(number,name );
        }

        Intent intent = new Intent(context, InCallActivity.class);
        intent.putExtra("VideoEnabled",false);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity root){
        LinphoneActivity.onCreate(savedInstanceState,root);
    }

    @Override
    public void onResume(){
        LinphoneActivity.onResume();
    }

    @Override
    public void onNewIntent(Intent intent){
        LinphoneActivity.onNewIntent(intent);
    }

    /**
     * Polls isReady every 30 ms off the main thread, then posts onServiceReady through a Handler
     * on the main looper so that the callback runs on the main thread.
     */
    private static class ServiceWaitThread extends Thread {
        private Handler handler;
        private Context context;
        private Class<? extends Activity> activityClass;

        ServiceWaitThread(Context context, Class<? extends Activity> clazz) {
            this.context = context;
            this.activityClass = clazz;
            handler = new Handler(context.getMainLooper());
        }

        @Override
        public void run() {
                while (!LinphoneService.isReady()) {
                    try {
                        sleep(30);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread with this exception, and the ready callback
                        // is never posted.
                        throw new RuntimeException("waiting thread sleep() has been interrupted");
                    }
                }

            handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onServiceReady(activityClass);
                    }
                });
                // This is cleared right after posting, possibly before the posted callback has
                // run.
                mThread = null;
        }
    }

    /**
     * Returns the MD5 of the text's bytes, using the default charset, as 32 lowercase hex
     * characters, or null if MD5 is unavailable. Masking comes before shifting so that negative
     * bytes give valid indexes: 0xA3 (-93) & 240 = 160, and 160 >> 4 = 10 gives 'a', while -93 &
     * 15 = 3 gives '3'.
     */
    private static String md5Encode(String inputText)
    {
        char[] hexDigits= {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuffer sb = new StringBuffer();
            byte[] digest = md.digest(inputText.getBytes());
            for(byte bt : digest ){
                // mask out the higher 4 bits and shift them by 4 positions to the right
                // to convert them into hex
                sb.append(hexDigits[(bt & 240) >> 4]);
                // retrieve the lower 4 bits
                sb.append(hexDigits[bt & 15]);
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
