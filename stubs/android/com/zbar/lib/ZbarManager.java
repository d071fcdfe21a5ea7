// Stand-in for the ZBar scanner library (com.zbar.lib): the decoder's setup; it only keeps the
// application context, as there is no native decoder here.
package com.zbar.lib;

import android.content.Context;

public class ZbarManager {
    private static Context appContext;

    public static void initContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
