package com.tormeria.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ContactsReceiver extends BroadcastReceiver {
	/**
	 * Action string for broadcasts aimed at this receiver; onReceive only logs.
	 */
	public static final String RECEIVER = "com.contacts_end.receiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("123", "哈哈哈哈哈哈 我完成啦啦啦啦");
	}

}
