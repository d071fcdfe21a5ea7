/*
 * Defines the contract for a calling module. It covers setup with the activity class used for
 * calls, account login, registration refresh and removal, and exit. It also covers placing a call
 * and passing activity lifecycle events. ModuleManager supplies the implementation.
 */
package com.tormeria.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IDialCall {
    void init(Context mContext, Class<? extends Activity> mCallActivity);
    void refreshRegisterInfo(String domain, Integer expires, Boolean enabled);
    void login(Context mContext, String username, String userpwd, String userdomain, String proxy, Integer loginExpires, Boolean enabled);
    void exit();
    void removeAccount(Context mContext);
    void doCall(Context mContext, String toPhone, String toPhoneName);
    void onCreate(Bundle savedInstanceState, Activity mActivity);
    void onResume();
    void onNewIntent(Intent intent);
}
