// Plain stand-in for the Linphone SIP engine: its logger so that the app's code runs; it joins the
// given parts and hands them on to android.util.Log.
package org.linphone.mediastream;

public class Log {
    private static final String TAG = "Linphone";

    public static void i(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o);
        }
        android.util.Log.i(TAG, sb.toString());
    }
}
