// Plain stand-in for the Linphone SIP engine: its manager and core so that the app's code runs;
// it keeps the one outgoing call in progress (number and name) for InCallActivity and sends nothing.
package org.linphone;

import org.linphone.core.LinphoneCore;

public class LinphoneManager {
    private static final LinphoneManager instance = new LinphoneManager();
    private String callNumber, callName;

    private final LinphoneCore lc = new LinphoneCore() {
        @Override
        public int getCallsNb() {
            return callNumber == null ? 0 : 1;
        }
    };

    public static LinphoneManager getInstance() {
        return instance;
    }

    public static LinphoneCore getLc() {
        return instance.lc;
    }

    public void newOutgoingCall(String number, String displayName) {
        callNumber = number;
        callName = displayName;
    }

    String getCallNumber() {
        return callNumber;
    }

    String getCallName() {
        return callName;
    }

    void terminateCall() {
        callNumber = null;
        callName = null;
    }
}
