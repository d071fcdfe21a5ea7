/*
 * Holds the calling module as a process-wide singleton. The JVM initialises InstanceHolder once,
 * on the first getInstance call, and that runs the private constructor. Callers obtain the
 * IDialCall through getDialCall.
 */
package com.tormeria.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.linphone.LinphoneDialCall;

public class ModuleManager {

    /**
     * The no-op default is always replaced by the constructor, so getDialCall returns the
     * LinphoneDialCall.
     */
    private IDialCall dialCall = new EmptyDialCall();

    private ModuleManager() {
        dialCall = new LinphoneDialCall();
    }

    public static ModuleManager getInstance() {
        return InstanceHolder.instance;
    }

    public IDialCall getDialCall() {
        return dialCall;
    }

    /**
     * Implements every IDialCall method as a no-op, so calls through it do nothing.
     */
    private class EmptyDialCall implements IDialCall{
        @Override
        public void init(Context mContext, Class<? extends Activity> mCallActivity) {

        }

        @Override
        public void refreshRegisterInfo(String domain, Integer expires, Boolean enabled) {

        }

        @Override
        public void login(Context mContext, String username, String userpwd, String userdomain, String proxy, Integer loginExpires, Boolean enabled) {

        }

        @Override
        public void exit() {

        }

        @Override
        public void removeAccount(Context mContext) {

        }

        @Override
        public void doCall(Context mContext, String toPhone, String toPhoneName) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState, Activity mActivity) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    }

    /**
     * Holds the instance so it is not built until getInstance first loads this class.
     */
    private static final class InstanceHolder {
        public static ModuleManager instance = new ModuleManager();
    }

}
