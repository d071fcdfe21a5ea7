// Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony: only the two
// calls the app makes on the object it gets from TelephonyManager.getITelephony() by reflection.
// Under Robolectric the sandbox loads android-all's own ITelephony instead (it lacks both methods,
// so a call there throws NoSuchMethodError); this file lets the app compile.
package com.android.internal.telephony;

public interface ITelephony {
    void answerRingingCall();

    boolean endCall();
}
