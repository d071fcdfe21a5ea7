/*
 * Singleton that provides the app's IDialCall implementation. The holder class builds the instance
 * on the first getInstance call. The constructor replaces the EmptyDialCall default with a
 * LinphoneDialCall, so callers receive that.
 */
package com.tormeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeria.module.IDialCall;

import org.linphone.LinphoneDialCall;

public class ModuleManager {

    /**
     * The field initializer runs before the constructor body, so this EmptyDialCall is created and
     * then overwritten.
     */
    private IDialCall dialCall = new EmptyDialCall();

    private ModuleManager() {
		this.dialCall = new LinphoneDialCall();
    }

    public static ModuleManager getInstance(){
        return InstanceHolder.instance;
    }

    public IDialCall getDialCall() {
        return dialCall;
    }

    /**
     * Class initialization by the JVM creates the instance exactly once, thread-safely, on first
     * access.
     */
    private static final class InstanceHolder {
        public static ModuleManager instance = new ModuleManager();
    }

    /**
     * Every IDialCall method is an empty body, so calls on it do nothing.
     */
    public static class EmptyDialCall implements IDialCall {
        @Override
        public void init(Context context, Class<? extends Activity> main) {

        }

        @Override
        public void refreshRegisterInfo(String host, Integer expires, Boolean enabled) {

        }

        @Override
        public void login(Context context, String userName, String pass, String domain, String proxy, Integer expires, Boolean enabled) {

        }

        @Override
        public void exit() {

        }

        @Override
        public void removeAccount(Context context) {

        }

        @Override
        public void doCall(Context context, String number, String name) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState, Activity activity) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    }
}
