// Plain stand-in for the Linphone SIP engine: the hooks the app's main screen forwards its
// lifecycle to, so that the app's code runs; with no SIP stack there is nothing for them to do.
package org.linphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LinphoneActivity {

    public static void onCreate(Bundle savedInstanceState, Activity root) {
    }

    public static void onResume() {
    }

    public static void onNewIntent(Intent intent) {
    }
}
