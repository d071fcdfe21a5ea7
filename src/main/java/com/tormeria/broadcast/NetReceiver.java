package com.tormeria.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tormeria.util.NetWorkUtils;

public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("net", "NetReceiver");
        // Any failure while refreshing the connection state is swallowed, so this broadcast cannot
        // crash the process.
        try {
            NetWorkUtils.updateConnectState(context);
        } catch (Exception exception) {
            return;
        }
    }

}
